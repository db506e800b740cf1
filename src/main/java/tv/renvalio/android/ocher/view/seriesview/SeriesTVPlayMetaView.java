/*
 * Builds the meta row of a series page, showing the follow count and the topic count, each beside
 * its icon. Each count is hidden together with its icon when it is not positive, and the follow
 * tip appears only when both are zero. The other callbacks do nothing.
 */
package tv.renvalio.android.ocher.view.seriesview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.renvalio.android.data.Series;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.peterson.api.ApiCallResponse;

public class SeriesTVPlayMetaView implements SeriesViewItem {
	private final Context context;
	private final LayoutInflater INFLATER;
	private final Series series;
	
	public SeriesTVPlayMetaView(Context mContext, Series mSeries) {
		context = mContext;
		series = mSeries;
		INFLATER = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView() {
		// A fresh view is inflated on every call, so it reflects the series values at that moment.
		View view = INFLATER.inflate(R.layout.series_topic_meta, null);
		ImageView followedUserIcon = (ImageView)view.findViewById(R.id.FollowedUserIcon);
		TextView followCountTextView = (TextView)view.findViewById(R.id.FollowCountTextView);
		ImageView topicCountIcon = (ImageView)view.findViewById(R.id.TopicCountIcon);
		TextView topicCountTextView = (TextView)view.findViewById(R.id.TopicCountTextView);
		View followTips = view.findViewById(R.id.FollowTips);
		
		int topicCount = 0;
		if (series.getBoard() != null) {
			// Adds board topics and their comments, e.g. 4 topics with 10 comments shows 14;
			// without a board the count stays 0.
			topicCount = series.getBoard().getTopicCount() + series.getBoard().getTopicCommentCount();
		}
		
		if (series.getFollowCount() > 0) {
			followCountTextView.setText(String.valueOf(series.getFollowCount()));
		}
		else {
			followedUserIcon.setVisibility(View.GONE);
			followCountTextView.setVisibility(View.GONE);
		}
		
		if (topicCount > 0) {
			topicCountTextView.setText(String.valueOf(topicCount));
		}
		else {
			topicCountIcon.setVisibility(View.GONE);
			topicCountTextView.setVisibility(View.GONE);
		}
		
		if (series.getFollowCount() == 0 && topicCount == 0) {
			followTips.setVisibility(View.VISIBLE);
		}
		
		return view;
	}

	@Override
	public void onApiCallFinished(ApiCallResponse<?> response) {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onEvent(SeriesViewItemEvent event) {
	}
	
}
