/*
 * A variety-type SeriesView that supplies the page's pieces: a meta item, head items,
 * follow-button backgrounds, page type 2 and a download action. The constructor derives the
 * category from the series and logs a page view that records whether the series is followed. The
 * category is also passed to the episode view, which uses it to name play-tracking actions.
 */
package tv.renvalio.android.ocher.view.seriesview;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import tv.renvalio.android.data.Series;
import tv.renvalio.android.misc.SeriesUtils;
import tv.renvalio.android.peach.moviekb.DownloadVarietyActivity;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.peterson.api.ApiCallResponse;

public class SeriesVarietyView extends SeriesView {

    private final static String GA_PREFIX = "series/variety";

    final String category;

    public SeriesVarietyView(final Activity activity, final Series series, final SeriesViewListener listener) {
	super(activity, series, listener);
	// Computed once here and shared with the episode view for its play tracking.
	category = SeriesUtils.getCategory(series);

	if (listener != null) {
	    // For example, category x on a followed series logs "series/variety/x_followed_play".
	    listener.trackPageView(GA_PREFIX + "/" + category + "_"
		    + (series.isFollowed() ? "followed_" : "unfollowed_")
		    + "play");
	}
    }

    @Override
    public String getGAPrefix() {
	return GA_PREFIX;
    }

    @Override
    public void onApiCallFinished(ApiCallResponse<?> resp) {
    }

    @Override
    public int getUnFollowButtonBackgroundResource() {
	return R.drawable.series_unfollow_btn_background;
    }

    @Override
    public int getFollowButtonBackgroundResource() {
	return R.drawable.series_follow_btn_background;
    }

    @Override
    public SeriesViewItem getMetaItem() {
	return new SeriesVarietyMetaView(activity.getApplicationContext(),
		series);
    }

    @Override
    public List<SeriesViewItem> getHeadItems() {
	List<SeriesViewItem> headItems = new ArrayList<SeriesViewItem>();
	// Head items are listed with the episode view first and the stick-topic view second. Both get
	// the same tracking prefix.
	headItems.add(new SeriesVarietyEpisodeView(activity
		.getApplicationContext(), series, listener, GA_PREFIX, category));
	headItems.add(new SeriesStickTopicView(activity.getApplicationContext(), series, listener, GA_PREFIX));
	return headItems;
    }

    @Override
    public int getPageType() {
        return 2;
    }


    @Override
    public void onDestroy() {
	
    }


    @Override
    public void onDownload() {
	// The listener starts the download activity, so with no listener the call does nothing.
	if (listener != null) {
	    Intent intent = new Intent(activity.getApplicationContext(), DownloadVarietyActivity.class);
	    intent.putExtra("series", series);
	    listener.startActivity(intent);
	}
    }

}
