/*
 * Builds a selector row with three options (all, image and video topics) that highlights the
 * chosen option and reports each switch. getView inflates the layout and attaches a click listener
 * to every id in the views table. It then marks the image option as selected. A click on any
 * option other than the current one recolors all options, sends the listener a SeriesViewItemEvent
 * carrying that option's code, and logs a tracking action named from viewNames. Both static tables
 * must hold the same ids, because a click looks up its tracking name by the id it was wired with.
 */
package tv.renvalio.android.ocher.view.seriesview;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import tv.renvalio.android.data.Series;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.peterson.api.ApiCallResponse;

public class SeriesTopicTypeSelectionView implements SeriesViewItem {

    private final Series series;
    private final SeriesViewListener listener;
    private final Context context;
    private final LayoutInflater inflater;
    private final String prefix;

    private View view;

    @SuppressWarnings("serial")
    private static final SparseIntArray views = new SparseIntArray() {
	{
	    put(R.id.ShowAllTopic, 1);
	    put(R.id.ShowImageTopic, 2);
	    put(R.id.ShowVideoTopic, 3);
	}
    };

    @SuppressWarnings("serial")
    private static final SparseArray<String> viewNames = new SparseArray<String>() {
	{
	    put(R.id.ShowAllTopic, "all");
	    put(R.id.ShowImageTopic, "image");
	    put(R.id.ShowVideoTopic, "video");
	}
    };

    /**
     * Holds the resource id of the highlighted option, not its event code. getView resets it to
     * the image option.
     */
    private int currentSelectedView;

    public SeriesTopicTypeSelectionView(final Context context, final Series series, final SeriesViewListener listener,
	    final String prefix) {
	this.context = context;
	this.series = series;
	this.listener = listener;
	this.prefix = prefix;
	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView() {
	view = inflater.inflate(R.layout.series_topic_type_selection_view, null);

	for (int i = 0; i < views.size(); i++) {
	    final int id = views.keyAt(i);
	    final int code = views.get(id);
	    view.findViewById(id).setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
		    // A tap on the option already selected does nothing, so no duplicate event or tracking
		    // call goes out. For example, tapping image right after getView is ignored.
		    if (currentSelectedView != id) {
			currentSelectedView = id;

			for (int i = 0; i < views.size(); i++) {
			    final int id = views.keyAt(i);
			    TextView tv = (TextView) view.findViewById(id);
			    tv.setTextColor(context.getResources().getColor(
				    id == currentSelectedView ? R.color.text_red : R.color.text_333));
			}
			
			if (listener != null) {
			    listener.onEvent(new SeriesViewItemEvent(code));
			    listener.trackEvent(prefix, "switch_topic_type_" + viewNames.get(id));
			}
		    }
		}
	    });
	}

	// image topics are selected by default
	((TextView) view.findViewById(R.id.ShowImageTopic)).setTextColor(context.getResources().getColor(
		R.color.text_red));
	// This must agree with the red text set just above, or the first tap on image would count as a
	// change.
	currentSelectedView = R.id.ShowImageTopic;

	return view;
    }

    @Override
    public void onEvent(final SeriesViewItemEvent event) {

    }

    @Override
    public void onApiCallFinished(final ApiCallResponse<?> resp) {

    }

    @Override
    public void onDestroy() {

    }

}
