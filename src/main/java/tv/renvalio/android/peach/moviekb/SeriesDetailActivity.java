/*
 * Shows the introduction and metadata of the Series passed in the "series" intent extra. onCreate
 * removes carriage returns from the intro and builds a text block of directors, actors and episode
 * count. It sets each result in its TextView, shows a placeholder when the intro is empty, and
 * hides the metadata view when nothing was built.
 */
package tv.renvalio.android.peach.moviekb;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.data.Series;
import tv.renvalio.android.data.Tag;

public class SeriesDetailActivity extends BaseActivity {
	private Series series;
	private String description;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.series_detail);
		this.series = (Series)this.getIntent().getSerializableExtra("series");
		// A null intro becomes "", so one isEmpty check later covers both null and empty. Removing
		// "\r" turns "\r\n" endings into plain "\n".
		this.description = this.series.getIntro() == null ? "" : this.series.getIntro().replace("\r", "");

        StringBuilder sb = new StringBuilder();
        // 标签类型: 7 为导演, 3 为演员
        List<Tag> directorList = series.getTagsOfType(Tag.TYPE_SERIES_DIRECTOR);
        List<Tag> actorList = series.getTagsOfType(Tag.TYPE_SERIES_ACTOR);
        if(directorList.size() > 0) {
            sb.append("导演: ");
            // Names are joined by ", " with no trailing separator. For directors A and B this
            // gives the label, then "A, B", then a newline.
            for(int i=0;i<directorList.size();i++) {
                sb.append(directorList.get(i).getName());
                if (i != directorList.size() - 1)
                    sb.append(", ");
            }
            sb.append("\n");
        }
        if(actorList.size() > 0) {
            sb.append("演员: ");
            for(int i=0;i<actorList.size();i++) {
                sb.append(actorList.get(i).getName());
                if (i != actorList.size() - 1)
                    sb.append(", ");
            }
            sb.append("\n");
        }
        // The episode count is appended last, so it gets no trailing newline.
        if (this.series.getTotalEpisodeCount() != null) {
        	sb.append("集数: ").append(this.series.getTotalEpisodeCount());
        }

		this.findViewById(R.id.BtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView desc = (TextView) this.findViewById(R.id.Description);
		if (TextUtils.isEmpty(this.description))
			desc.setText("暂无简介");
		else
			desc.setText("剧情简介\n" + this.description);

		TextView metaInfo = (TextView) this.findViewById(R.id.MetaInfo);
		// sb is empty only when there are no directors, no actors and no episode count. In that
		// case the view is removed from the layout.
		if (sb.length() > 0)
			metaInfo.setText(sb.toString());
		else
			metaInfo.setVisibility(View.GONE);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
