/*
 * Renders a meta block listing the series' compere and area tags. getView inflates the layout and
 * gathers the tag names of each of the two types. When a type has any tags, it shows that type's
 * TextView with a label and the names joined by "、". The event, API and destroy callbacks do
 * nothing.
 */
package tv.renvalio.android.ocher.view.seriesview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.renvalio.android.data.Series;
import tv.renvalio.android.data.Tag;
import tv.renvalio.android.misc.StringUtils;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.peterson.api.ApiCallResponse;

public class SeriesVarietyMetaView implements SeriesViewItem {

    private final Series series;
    
    private final LayoutInflater INFLATER;
    
    private final Context context;
    
    public SeriesVarietyMetaView(Context context, Series series) {
	this.context = context;
	this.series = series;
	INFLATER = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public void onEvent(SeriesViewItemEvent event) {
    }

    @Override
    public void onApiCallFinished(ApiCallResponse<?> resp) {
    }

    @Override
    public View getView() {
	View view = INFLATER.inflate(R.layout.series_variety_meta, null);
	TextView compereTextView = (TextView) view.findViewById(R.id.CompereTextView);
	TextView areaTextView = (TextView) view.findViewById(R.id.AreaTextView);
	List<Tag> compereTags = series.getTagsOfType(Integer.valueOf(Tag.TYPE_SERIES_COMPERE));
	List<Tag> areaTags = series.getTagsOfType(Integer.valueOf(Tag.TYPE_SERIES_AREA));
	
	// With no tags of this type the TextView is left untouched, so it keeps the visibility the
	// layout gives it.
	if (compereTags.size() > 0) {
	    List<String> names = new ArrayList<String>();
	    for (Tag tag : compereTags) {
		names.add(tag.getName());
	    }
	    compereTextView.setVisibility(View.VISIBLE);
	    // For example, compere tags named A and B give the label followed by "A、B".
	    compereTextView.setText("主持人：" + StringUtils.implode(names, "、"));
	}
	
	// Same steps as for comperes, applied to the area tags and their own TextView.
	if (areaTags.size() > 0) {
	    List<String> names = new ArrayList<String>();
	    for (Tag tag : areaTags) {
		names.add(tag.getName());
	    }
	    areaTextView.setVisibility(View.VISIBLE);
	    areaTextView.setText("地区：" + StringUtils.implode(names, "、"));
	}
	
	return view;
    }

    @Override
    public void onDestroy() {
    }

}
