/*
 * Defines the TV-play variant of the series page: it supplies the head items, meta item, follow
 * button backgrounds and download action to the SeriesView base and reports a page view on
 * construction. It reads the app's UMENG_CHANNEL manifest meta-data to set enableImageTopic, which
 * both chooses the topic section in getHeadItems and changes the tracking prefix.
 */
package tv.renvalio.android.ocher.view.seriesview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import tv.renvalio.android.constant.ProjectSpecificConstants;
import tv.renvalio.android.data.Series;
import tv.renvalio.android.misc.SeriesUtils;
import tv.renvalio.android.peach.moviekb.DownloadSelectionActivity;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.peterson.api.ApiCallResponse;

public class SeriesTVPlayView extends SeriesView {
	private boolean enableImageTopic = false;
	
	public SeriesTVPlayView(Activity mActivity, Series mSeries, SeriesViewListener mListener) {
		super(mActivity, mSeries, mListener);
		// If the package info is not found, image topics stay off; the flag must be set before the
		// page view below, since getGAPrefix reads it.
		try {
			String umengChannel = String.valueOf(activity.getPackageManager().getApplicationInfo(
					activity.getPackageName(), PackageManager.GET_META_DATA).metaData.get("UMENG_CHANNEL"));
			if (!TextUtils.isEmpty(umengChannel) && ProjectSpecificConstants.SERIES_IMAGE_TOPIC_CHANNELS.contains(umengChannel)) {
				enableImageTopic = true;
			}
		} catch (PackageManager.NameNotFoundException e) { }
		if (listener != null) {
			// The page name is the prefix, a slash, the series category and the follow state, e.g.
			// series/tvPlay/TextTopic/<category>_unfollowed_play.
			listener.trackPageView(new StringBuilder(getGAPrefix()).append("/")
					.append(SeriesUtils.getCategory(series)).append("_")
					.append(series.isFollowed() ? "followed_" : "unfollowed_").append("play").toString());
		}
	}

	@Override
	public List<SeriesViewItem> getHeadItems() {
		// Items appear in list order: episodes, experts, one topic section chosen by the flag,
		// then stick topics. They receive GA_PREFIX without the ImageTopic or TextTopic suffix
		// that getGAPrefix adds.
		List<SeriesViewItem> headItems = new ArrayList<SeriesViewItem>();
		headItems.add(new SeriesTVPlayEpisodeView(
				activity.getApplicationContext(), series, listener, GA_PREFIX, SeriesUtils.getCategory(series)));
		headItems.add(new SeriesExpertView(
				activity.getApplicationContext(), series, listener, GA_PREFIX));
		if (enableImageTopic) {
			headItems.add(new SeriesTopicTypeSelectionView(activity.getApplicationContext(), series, listener, GA_PREFIX));
		}
		else {
			headItems.add(new SeriesTopicImageView(activity.getApplicationContext(), series, listener, GA_PREFIX));
		}
		headItems.add(new SeriesStickTopicView(
				activity.getApplicationContext(), series, listener, GA_PREFIX));
		return headItems;
	}

	@Override
	public SeriesViewItem getMetaItem() {
		return new SeriesTVPlayMetaView(
				activity.getApplicationContext(), series);
	}

	@Override
	public int getFollowButtonBackgroundResource() {
		return R.drawable.series_follow_btn_background;
	}

	@Override
	public int getUnFollowButtonBackgroundResource() {
		return R.drawable.series_unfollow_btn_background;
	}

	@Override
	public void onDownload() {
		// Without a listener the download screen is not opened.
		if (listener != null) {
			Intent intent = new Intent(activity.getApplicationContext(), DownloadSelectionActivity.class);
			intent.putExtra("series", series);
			listener.startActivity(intent);
		}
	}

	@Override
	public int getPageType() {
		return 3;
	}
	
	private static final String GA_PREFIX = "series/tvPlay";
	@Override
	public String getGAPrefix() {
		return GA_PREFIX + (enableImageTopic ? "/ImageTopic" : "/TextTopic");
	}

	@Override
	public void onApiCallFinished(ApiCallResponse<?> response) {
	}

	@Override
	public void onDestroy() {
	}

}
