/*
 * Renders the episode panel of a TV series page: a hint line, a row of selectable video sources
 * and a paged grid of episode buttons, five per row and twenty per page. getView must run first,
 * since it inflates the root that every other method looks up views in. It also fills the parts in
 * order, so the source row exists before any source is selected. The selected source, current page
 * and highlighted episode are shared fields: episode clicks read the source to choose which video
 * ids to play, and a watched-video event moves the highlight and redraws the grid.
 */
package tv.renvalio.android.ocher.view.seriesview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tv.renvalio.android.data.Activity;
import tv.renvalio.android.data.Series;
import tv.renvalio.android.data.Video;
import tv.renvalio.android.misc.StringUtils;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.peterson.api.ApiCallResponse;

public class SeriesTVPlayEpisodeView implements SeriesViewItem {
	private final Context context;
	private final LayoutInflater inflater;
	private View view;
	private final Series series;
	private final SeriesViewListener listener;
	private final String prefix;
	private final String category;
	
	// 当要看的集在视频源处不可用是，我们会考虑切换到其他源。用户的选择视频源行为将被准确
	// ga 统计到不同的 track 用于参考
	private String selectedVideoSource;
	
	// 当前页码，从0开始，翻页后再变化;
	// 每页显示 5 * 4 = 20 集
	private int videoPageNumber = 0;
	
	/**
	 * Episode number drawn with the play background, set to the number after the last watched
	 * video; it stays 0 until a watched video is known, and then episode 1 takes the highlight.
	 */
	private int highlightVideoNumber = 0;
	
	/**
	 * Holds one label per source and is only assigned in showVideoSources, so setSelectedSource
	 * relies on that having run.
	 */
	private LinearLayout videoSourceItemContainer;

	public SeriesTVPlayEpisodeView(Context mContext, Series mSeries, SeriesViewListener mListener, String mPrefix, String mCategory) {
		context = mContext;
		series = mSeries;
		listener = mListener;
		prefix = mPrefix;
		category = mCategory;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView() {
		// Each call inflates a fresh root and rebuilds all three parts; later redraws from paging
		// or events reuse this root.
		view = inflater.inflate(R.layout.series_tvplay_episode, null);
		showHints();
		showVideoSources();
		showEpisodes();
		return view;
	}
	
	private void showHints() {
		List<String> hints = new ArrayList<String>();
		// For a running series with 40 total episodes and latest video 12, the line reads 共40集 /
		// 更新至第12集, plus the series hint if there is one; with no parts at all the text view is
		// removed from the layout.
		if (series.isUpdatingEnded()) {
			if (series.getTotalEpisodeCount() != null) {
				hints.add(series.getTotalEpisodeCount() + "集全");
			}
			else {
				hints.add("已完结");
			}
		}
		else {
			if (series.getTotalEpisodeCount() != null) {
				hints.add("共" + series.getTotalEpisodeCount() + "集");
			}
			Video latestVideo = series.getLatestVideo();
			if (latestVideo != null) {
				hints.add("更新至第" + series.getLatestVideo().getNumber() + "集");
			}
		}
		
		if (!TextUtils.isEmpty(series.getHint())) {
			hints.add(series.getHint());
		}
		
		if (hints.size() > 0) {
			TextView hintTextView = (TextView)view.findViewById(R.id.HintTextView);
			hintTextView.setText(StringUtils.implode(hints, " / "));
		}
		else {
			view.findViewById(R.id.HintTextView).setVisibility(View.GONE);
		}
	}

	@Override
	public void onApiCallFinished(ApiCallResponse<?> response) {
	}

	@Override
	public void onEvent(SeriesViewItemEvent event) {
		switch(event.getCode()) {
		// Code 0 reports a watched video: its id is matched against the series videos and recorded
		// as the follow activity's latest watched video, creating the activity if needed. The grid
		// is redrawn so the highlight moves to the next episode, even when no id matches.
		case 0:
			String videoId = String.valueOf(event.getObject());
			for (Video video : series.getVideos()) {
				if (!video.getId().equals(videoId)) {
					continue;
				}
				if (series.getFollowActivity() == null) {
					series.setFollowActivity(new Activity());
				}
				series.getFollowActivity().setWatchedLatestVideo(video);
				break;
			}
			showEpisodes();
		}
	}

	@Override
	public void onDestroy() {
	}
	
	private void setSelectedSource(String source) {
		selectedVideoSource = source;
		if (listener != null) {
			listener.setVideoSource(source);
		}
		// Marks the chosen source by text: every label whose text equals it gets one color and all
		// others get the other, so this also clears the previous selection.
		int size = videoSourceItemContainer.getChildCount();
		for (int i = 0; i < size; i++) {
			TextView tv = (TextView)videoSourceItemContainer.getChildAt(i);
			int textColor = Color.parseColor("#e7e7e7");
			if (tv.getText().toString().equals(source)) {
				textColor = Color.parseColor("#696969");
			}
			tv.setTextColor(textColor);
		}
	}
	
	/**
	 * Plays the tapped episode, whose number comes from the button tag set in showEpisodes.
	 */
	public class EpisodeOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			int number = (Integer) view.getTag();
			List<String> videoIds = new ArrayList<String>();
			Map<String, String> videoIdsOtherSource = new HashMap<String, String>();
			if (number == highlightVideoNumber && listener != null) {
				// 直接播放高亮集的埋点
				listener.trackEvent(prefix, "play.directly");
			}
			boolean isPreview = false;
			for (Video video : series.getVideos()) {
				if (video == null) {
					continue;
				}
				// preview 也视为 series
				if (video.getT() != Video.TYPE_NORMAL && video.getT() != Video.TYPE_PREVIEW) {
					continue;
				}
				if (video.getNumber() != number) {
					continue;
				}
				// With a source selected, matching videos from other sources are kept aside, one
				// id per source with the last one winning; with none selected, every matching
				// video goes into the play list.
				if (!TextUtils.isEmpty(selectedVideoSource)
						&& !selectedVideoSource.equals(video.getSource())) {
					videoIdsOtherSource.put(video.getSource(), video.getId());
				}
				else {
					videoIds.add(video.getId());
				}
				if (video.getT() == Video.TYPE_PREVIEW) {
					isPreview = true;
				}
			}
			
			if (listener != null) {
				listener.trackEvent(prefix, isPreview ? "play.selection_play.preview" : "play.selection_play.normal");
			}
			
			List<String> playedVideoIds = new ArrayList<String>();
			if (videoIds.size() > 0) {
				playedVideoIds = videoIds;
			}
			// Fallback when the selected source lacks this episode: the first source in the series
			// order that has it is played and becomes the selection. Example: selected A, episode
			// 7 only on B and C, order [C, B] gives C's id, a toast and C marked as selected.
			if (playedVideoIds.size() == 0 && videoIdsOtherSource.size() > 0) {
				for (int i = 0; i < series.getVideoSourceOrder().size(); i++) {
					String source = series.getVideoSourceOrder().get(i);
					if (videoIdsOtherSource.containsKey(source)) {
						if (listener != null) {
							listener.showToast(SeriesTVPlayEpisodeView.this.selectedVideoSource + "无可播放源，已切换到" + source, Toast.LENGTH_LONG);
						}
						playedVideoIds.add(videoIdsOtherSource.get(source));
						setSelectedSource(source);
						break;
					}
				}
			}
			
			// Nothing is played or shown without a listener; an empty result ends in the no-source
			// toast.
			if (listener != null) {
				if (playedVideoIds.size() > 0) {
					listener.playVideo(playedVideoIds, number);
				}
				else {
					listener.showToast("无可用播放源", Toast.LENGTH_SHORT);
				}	
			}
		}
		
	}
	
	private void showEpisodes() {
		// A null list replaces the grid with the no-video tip and leaves the paging controls
		// untouched.
		List<Video> videos = series.getVideosOfType(new int[]{Video.TYPE_NORMAL, Video.TYPE_PREVIEW});
		if (videos == null) {
			view.findViewById(R.id.noVideoTips).setVisibility(View.VISIBLE);
			view.findViewById(R.id.videoContainer).setVisibility(View.GONE);
			return;
		}
		
		// Page p covers episodes 20p+1 to 20p+20, so page 1 is 21 to 40.
		int beginVideoNumber = videoPageNumber * 20 + 1;
		int endVideoNumber = videoPageNumber * 20 + 20;
		
		int maxVideoNumber = 0;
		Set<Integer> videoNumbers = new HashSet<Integer>();
		Set<Integer> previewVideoNumbers = new HashSet<Integer>();
		for (Video video : videos) {
			if (video.getNumber() != null) {
				maxVideoNumber = Math.max(maxVideoNumber, video.getNumber());
			}
			videoNumbers.add(video.getNumber());
			if (video.getT() == Video.TYPE_PREVIEW) {
				previewVideoNumbers.add(video.getNumber());
			}
		}
		
		// Up to 25 episodes fit on one page: for a max of 23, page 0 shows 1 to 23 and no arrows.
		// Above that, pages are cut at the max, so a max of 47 gives 1-20, 21-40 and 41-47.
		if (maxVideoNumber > 20 + 5) {
			endVideoNumber = Math.min(maxVideoNumber, endVideoNumber);
		}
		else {
			endVideoNumber = maxVideoNumber;
		}
		
		LinearLayout videoListLayout = (LinearLayout)view.findViewById(R.id.EpisodeList);
		videoListLayout.removeAllViews();
		
		if (series.getFollowActivity() != null && series.getFollowActivity().getWatchedLatestVideo() != null) {
			// When no watched video is known the value from the previous draw is kept.
			highlightVideoNumber = series.getFollowActivity().getWatchedLatestVideo().getNumber() + 1;
		}
		
		EpisodeOnClickListener onClickListener = new EpisodeOnClickListener();
		int[] buttonIds = {
				R.id.Button1, R.id.Button2, R.id.Button3, R.id.Button4, R.id.Button5
		};
		View line = null;
		// counter is the slot within a row of five; it is incremented at the end of the body and
		// wrapped by the loop update, so every fifth button starts a newly inflated row.
		for (int i = beginVideoNumber, counter = 0; i <= endVideoNumber; i++, counter %= 5) {
			if (counter == 0) {
				line = inflater.inflate(R.layout.tag_5_flat_buttons_line, null);
				videoListLayout.addView(line);
			}
			
			Button button = (Button)line.findViewById(buttonIds[counter]);
			if (videoNumbers.contains(i)) {
				// Numbers without a video stay visible but disabled. The highlighted number, or
				// episode 1 when nothing is highlighted, shows the play background instead of
				// text; preview episodes get their own background.
				if ((i != highlightVideoNumber) && (highlightVideoNumber != 0 || i != 1)) {
					if (previewVideoNumbers.contains(i)) {
						button.setText(String.valueOf(i));
						button.setBackgroundResource(R.drawable.series_preview_play_flat_button_background);
					}
					else {
						button.setText(String.valueOf(i));
					}
				}
				else {
					// 之前最看视频的下一集
					button.setText("");
					button.setBackgroundResource(R.drawable.series_play_flat_button_background);
				}
			}
			else {
				button.setText(String.valueOf(i));
				button.setEnabled(false);
			}
			button.setOnClickListener(onClickListener);
			button.setVisibility(View.VISIBLE);
			button.setTag(Integer.valueOf(i));
			counter++;
		}
		
		TextView lefTextView = ((TextView)view.findViewById(R.id.EpisodeListEndLeft));
		if (videoPageNumber > 0) {
			lefTextView.setVisibility(View.VISIBLE);
			lefTextView.setEnabled(true);
			lefTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					videoPageNumber--;
					showEpisodes();
				}
			});
		}
		else {
			lefTextView.setVisibility(View.INVISIBLE);
			lefTextView.setEnabled(false);
		}
		
		TextView rightTextView = ((TextView)view.findViewById(R.id.EpisodeListEndRight));
		// The right arrow appears while a later page exists: for a max of 47, (47-1)/20 = 2, so
		// pages 0 and 1 show it.
		if (maxVideoNumber > 20 + 5 && videoPageNumber < ((maxVideoNumber - 1) / 20)) {
			rightTextView.setVisibility(View.VISIBLE);
			rightTextView.setEnabled(true);
			rightTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					videoPageNumber++;
					showEpisodes();
				}
			});
		}
		else {
			rightTextView.setVisibility(View.INVISIBLE);
			rightTextView.setEnabled(false);
		}
		
		// With neither arrow shown, the whole footer row is removed.
		if (lefTextView.getVisibility() == View.INVISIBLE && rightTextView.getVisibility() == View.INVISIBLE) {
			view.findViewById(R.id.EpisodeListEnd).setVisibility(View.GONE);
		}
	}
	
	private void showVideoSources() {
		// For a non-null order, the first source becomes the initial selection, and each label
		// click switches the selection and reports the new source.
		List<String> videoSources = series.getVideoSourceOrder();
		if (videoSources != null) {
			videoSourceItemContainer = (LinearLayout)view.findViewById(R.id.videoSourceItemContainer);
			videoSourceItemContainer.removeAllViews();
			for (int i = 0; i < videoSources.size(); i++) {
				final String videoSource = videoSources.get(i);
				TextView tv = new TextView(context);
				tv.setText(videoSource);
				tv.setTextColor(Color.rgb(204, 204, 204));
				tv.setPadding(5, 0, 5, 0);
				tv.setTextSize(18);
				tv.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						setSelectedSource(videoSource);
						if (listener != null) {
							listener.trackEvent(prefix,
									"play.selection_change.source.to." + videoSource);
						}
					}
					
				});
				videoSourceItemContainer.addView(tv);
			}
			if (videoSources.size() > 0) {
				setSelectedSource(videoSources.get(0));
			}
		}
	}
}
