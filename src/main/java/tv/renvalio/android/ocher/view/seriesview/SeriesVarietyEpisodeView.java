/*
 * Shows a row of video source names with the latest episodes of the chosen source below it, plus a
 * button that opens the full episode list. On the first getView it groups the series' videos by
 * source with SeriesUtils.sortVarietyVideos. It keeps only the sources that appear in the series'
 * source order and have a group, in that order. showVideoSources adds one TextView per source and
 * selects the first. Selecting a source recolors the row, passes the source to the listener and
 * redraws up to seven episodes through showLatestEpisode. Tapping an episode asks the listener to
 * play just that video.
 */
package tv.renvalio.android.ocher.view.seriesview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tv.renvalio.android.data.Series;
import tv.renvalio.android.data.VarietyVideoSet;
import tv.renvalio.android.data.Video;
import tv.renvalio.android.misc.SeriesUtils;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.android.peach.moviekb.SeriesVarietyVideoListActivity;
import tv.renvalio.peterson.api.ApiCallResponse;

public class SeriesVarietyEpisodeView implements SeriesViewItem {
    private final Series series;
    private final SeriesViewListener listener;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Key into videoSetMap. While it is null or names no group, showLatestEpisode draws nothing.
     */
    private String selectedVideoSource;
    private Map<String, VarietyVideoSet> videoSetMap;
    private LinearLayout videoSourceItemContainer;
    private LinearLayout videoContainer;
    /**
     * Filled once, on the first getView. Later calls reuse it, so sources are not appended twice.
     */
    private List<String> videoSources = new ArrayList<String>();
    /**
     * Cap on episodes drawn. A source with 10 videos shows only the first 7 its set returns.
     */
    private static final int MAX_VIDEO_COUNT = 7;
    private final String category;
    private final String prefix;

    public SeriesVarietyEpisodeView(final Context context,
	    final Series series, final SeriesViewListener listener,
	    final String prefix, final String category) {
	this.context = context;
	this.series = series;
	this.listener = listener;
	this.prefix = prefix;
	this.category = category;
	inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView() {
	final View view = inflater.inflate(R.layout.series_variety_episode,
		null);
	// This is assigned before showVideoSources and showLatestEpisode run, because both draw
	// episodes into it.
	videoContainer = (LinearLayout) view
		.findViewById(R.id.VideoContainerLinearLayout);
	// The grouping and source list are built only on the first call. Later views reuse them.
	if (videoSetMap == null) {
	    videoSetMap = SeriesUtils.sortVarietyVideos(series.getVideos());
	    if (series.getVideoSourceOrder() != null) {

		for (int order_i = 0; order_i < series.getVideoSourceOrder()
			.size(); order_i++) {
		    final String orderKey = series.getVideoSourceOrder().get(
			    order_i);
		    // A source named in the order but without videos is skipped. A source with videos that
		    // is missing from the order never gets a button.
		    if (videoSetMap.containsKey(orderKey)) {
			videoSources.add(orderKey);
		    }
		}

	    }
	}
	showVideoSources(view);
	showLatestEpisode();
	view.findViewById(R.id.showAllEpisode).setOnClickListener(
		new View.OnClickListener() {

		    @Override
		    public void onClick(final View v) {
			Intent intent = new Intent(context,
				SeriesVarietyVideoListActivity.class);
			intent.putExtra("series", series);
			if (listener != null) {
			    listener.startActivity(intent);
			}
		    }
		});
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

    /**
     * Highlights by comparing each button's text with the source name. It needs
     * videoSourceItemContainer, which only showVideoSources assigns. The listener hears every
     * selection, including the automatic first one.
     */
    private void setSelectedSource(final String videoSource) {
	selectedVideoSource = videoSource;
	if (listener != null) {
	    listener.setVideoSource(videoSource);
	}

	for (int i = 0; i < videoSourceItemContainer.getChildCount(); i++) {
	    TextView videoSourceItem = (TextView) videoSourceItemContainer
		    .getChildAt(i);
	    int color = Color.parseColor("#e7e7e7");
	    if (videoSourceItem.getText().toString().equals(videoSource)) {
		color = Color.parseColor("#696969");
	    }
	    videoSourceItem.setTextColor(color);
	}
	showLatestEpisode();
    }

    private void showLatestEpisode() {
	// With no group for the selected source, the old episode list is left as it is rather than
	// cleared.
	if (videoSetMap.get(selectedVideoSource) != null) {
	    videoContainer.removeAllViews();
	    List<Video> videos = videoSetMap.get(selectedVideoSource)
		    .getVideos();
	    for (int i = 0; i < videos.size() && i < MAX_VIDEO_COUNT; i++) {
		Video video = videos.get(i);
		View video_item = inflater.inflate(R.layout.variety_video_item,
			null);
		String text = "";
		// Label choice: with a publish time the label is the date as MM-dd, a colon and the name.
		// Without one it is the name, or failing that a label built from the episode number. The
		// time is in seconds, so 86400 becomes 86400000 ms.
		if (video.getPublishedTime() != null) {
		    // published time is given in seconds
		    Date date = new Date((long) video.getPublishedTime() * 1000);
		    SimpleDateFormat theSimpleDateFormat = new SimpleDateFormat(
			    "MM-dd", new Locale("CN"));
		    text = theSimpleDateFormat.format(date) + ": "
			    + video.getName();
		} else if (!TextUtils.isEmpty(video.getName())) {
		    text = video.getName();
		} else {
		    text = "第 " + video.getNumber() + " 期";
		}
		((TextView) video_item.findViewById(R.id.Title)).setText(text);
		// The tag carries the Video, so the one shared click listener can tell which episode was
		// tapped.
		video_item.setTag(video);
		video_item.setOnClickListener(onVideoClickListener);
		videoContainer.addView(video_item);
	    }
	}

    }

    private void showVideoSources(final View view) {
	// With no sources, nothing is selected and the episode list stays empty.
	if (videoSources.size() == 0) {
	    return;
	}
	videoSourceItemContainer = (LinearLayout) view
		.findViewById(R.id.videoSourceItemContainer);
	videoSourceItemContainer.removeAllViews();
	for (int r_i = 0; r_i < videoSources.size(); r_i++) {
	    final String videoSource = videoSources.get(r_i);
	    TextView videoSourceItem = new TextView(context);
	    videoSourceItem.setText(videoSource);
	    videoSourceItem.setTextColor(Color.rgb(204, 204, 204));
	    videoSourceItem.setPadding(5, 0, 5, 0);
	    videoSourceItem.setTextSize(18);
	    videoSourceItem.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
		    setSelectedSource(videoSource);
		    if (listener != null) {
			listener.trackEvent(prefix,
				"play.selection_change.source.to."
					+ videoSource);
		    }
		}
	    });
	    videoSourceItemContainer.addView(videoSourceItem);
	}
	if (videoSources.size() > 0) {
	    // Selecting the first source both notifies the listener and draws its episodes.
	    setSelectedSource(videoSources.get(0));
	}

    }

    /**
     * Plays only the tapped episode, as a one-id list with -1 as the second argument, then logs a
     * play action named from the category.
     */
    private final View.OnClickListener onVideoClickListener = new View.OnClickListener() {

	@Override
	public void onClick(final View v) {
	    Video video = (Video) v.getTag();
	    List<String> videoIds = new ArrayList<String>();
	    videoIds.add(video.getId());
	    if (listener != null) {
		listener.playVideo(videoIds, -1);
		listener.trackEvent(prefix, category + "_play");
	    }
	}
    };
}
