/*
 * Builds the play area of a series page: a row of source names, a main play button for normal
 * videos and up to two clip buttons. getView shows a no-video notice when the series has no
 * videos. Otherwise showVideoSources builds the source row and selects the first source, then the
 * play and clip buttons are wired. selectedVideoSource is shared state, updated through
 * setSelectedSource both by source taps and by the play handler's fallback, which also reports the
 * choice to the listener and recolors the row.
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
import java.util.List;
import java.util.Map;

import tv.renvalio.android.data.Series;
import tv.renvalio.android.data.Video;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.peterson.api.ApiCallResponse;

public class SeriesMovieEpisodeView implements SeriesViewItem {
    private final Context context;
    private final Series series;
    private final SeriesViewListener listener;
    private final String prefix;
    private final String category;

    private final LayoutInflater INFLATER;
    /**
     * Null until a source is selected. It stays null when the series has no source order.
     */
    private String selectedVideoSource;
    /**
     * Set only by showVideoSources, and only when a source order exists. setSelectedSource walks
     * its children.
     */
    private LinearLayout videoSourceItemContainer;

    public SeriesMovieEpisodeView(Context context, Series series, SeriesViewListener listener, String prefix, String category) {
        this.context = context;
        this.series = series;
        this.listener = listener;
        this.prefix = prefix;
        this.category = category;
        INFLATER = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView() {
        View v = INFLATER.inflate(R.layout.series_movie_episode, null);
        // Null and empty are both treated as no videos. The early return skips the source row and
        // all buttons.
        if (series.getVideos() == null || series.getVideos().size() == 0) {
            v.findViewById(R.id.VideoContainer).setVisibility(View.GONE);
            v.findViewById(R.id.noVideoTips).setVisibility(View.VISIBLE);
            return v;
        }

        // Sources come first so the container exists and a source is preselected before any play
        // tap.
        showVideoSources(v);
        handleNormalVideo(v);
        handleClipVideo(v);
        return v;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onEvent(SeriesViewItemEvent event) {

    }

    @Override
    public void onApiCallFinished(ApiCallResponse<?> resp) {

    }

    private void handleClipVideo(View v) {
        List<Video> clipVideoList = series.getVideosOfType(Video.TYPE_CLIP);
        // Clip buttons need a listener because a tap plays through it. Without one, the buttons
        // stay as in the layout.
        if (listener == null || clipVideoList == null || clipVideoList.size() == 0) return;
        List<Button> buttons = new ArrayList<Button>();
        buttons.add((Button) v.findViewById(R.id.ClipEpisodeButton1));
        buttons.add((Button) v.findViewById(R.id.ClipEpisodeButton2));
        // At most two clips get a button. Each tap plays just that clip, as a one-item list
        // starting at index 0.
        for (int i = 0; i < 2; i++) {
            if (i >= clipVideoList.size() || i >= buttons.size()) break;
            buttons.get(i).setVisibility(View.VISIBLE);
            final Video video = clipVideoList.get(i);
            buttons.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<String> videoIds = new ArrayList<String>();
                    videoIds.add(video.getId());
                    listener.playVideo(videoIds, 0);
                }
            });
        }
    }

    private void handleNormalVideo(View v) {
        //Play button
        final View normalPlayButton = v.findViewById(R.id.NormalEpisodeButton);
        // A series that needs payment relabels the play button.
        if (series.isPaymentNeeded()){
            ((TextView)v.findViewById(R.id.BtnPlay)).setText("试  看 ");
        }

        // With no normal videos, the page view name ends in "noplay" and includes the follow
        // state. For example, prefix "p", category "c" and followed gives "p/c_followed_noplay".
        if (series.getVideosOfType(Video.TYPE_NORMAL) == null || series.getVideosOfType(Video.TYPE_NORMAL).size() == 0) {
            //无正片，播放按钮将隐藏
            normalPlayButton.setVisibility(View.GONE);
            if (listener != null){
                listener.trackPageView(prefix + "/" + category + "_"+(series.isFollowed() ? "followed_" : "unfollowed_")+"noplay");
            }
        } else {
            // Without a listener, the button's visibility is left as is and no click handler is
            // set.
            if (listener != null) {
                normalPlayButton.setVisibility(View.VISIBLE);
                listener.trackPageView(prefix + "/" + category + "_"+(series.isFollowed() ? "followed_" : "unfollowed_")+"play");
                normalPlayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<Video> videos = series.getVideosOfType(Video.TYPE_NORMAL);
                        // Groups normal video ids by source, keeping list order within each
                        // source.
                        Map<String, List<String>> sourceVideoIdsMap = new HashMap<String, List<String>>();
                        for (Video video : videos) {
                            if (!sourceVideoIdsMap.containsKey(video.getSource()))
                                sourceVideoIdsMap.put(video.getSource(), new ArrayList<String>());
                            sourceVideoIdsMap.get(video.getSource()).add(video.getId());
                        }
                        String selectedSource = null;
                        List<String> selectedSourceVideoIds = null;
                        List<String> videoIds = null;
                        // This walks sources in series order. It remembers the first source that
                        // has videos as a fallback and stops at the selected one. Example: with
                        // order A, B, C, C selected but empty and A non-empty, A plays, a toast
                        // appears and A becomes selected. With no order there is nothing to walk.
                        for (String source : series.getVideoSourceOrder() != null ? series.getVideoSourceOrder() : new ArrayList<String>()) {
                            if (!sourceVideoIdsMap.containsKey(source) || sourceVideoIdsMap.get(source).size() <= 0)
                                continue;

                            if (selectedSource == null) {
                                selectedSource = source;
                                selectedSourceVideoIds = sourceVideoIdsMap.get(source);
                            }

                            if (selectedVideoSource != null && selectedVideoSource.equals(source)) {
                                videoIds = sourceVideoIdsMap.get(source);
                                break;
                            }
                        }
                        // Fallback to the first source with videos. A toast names it and it
                        // becomes the selected source.
                        if (videoIds == null && !TextUtils.isEmpty(selectedSource)){
                            if (listener != null) {
                                listener.showToast("未找到相关播放源，已切换到" + selectedSource, Toast.LENGTH_SHORT);
                            }
                            // selectedSource comes from a non-null source order, and in that case
                            // showVideoSources has already set the container this call recolors.
                            setSelectedSource(selectedSource);
                            videoIds = selectedSourceVideoIds;
                        }
                        // Still null when no source in the order has videos, including when the
                        // order is null.
                        if (videoIds == null) {
                            if (listener != null) {
                                listener.showToast("非常抱歉，无法播放视频", Toast.LENGTH_SHORT);
                            }
                        } else {
                            if (listener != null) {
                                listener.playVideo(videoIds, 0);
                                listener.trackEvent(prefix, category + "_play");
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Records the choice, reports it to the listener and recolors every entry in the source row.
     */
    private void setSelectedSource(String source) {
        selectedVideoSource = source;
        if (listener != null) {
            listener.setVideoSource(source);
        }
        // Entries are matched by their text. The matching one is darkened and all others are
        // lightened, so two entries with the same name would both be highlighted.
        for (int i = 0; i < videoSourceItemContainer.getChildCount(); ++i) {
            TextView item = (TextView) videoSourceItemContainer.getChildAt(i);
            int color = Color.parseColor("#e7e7e7");
            if (item.getText().toString().equals(source)) {
                color = Color.parseColor("#696969");
            }
            item.setTextColor(color);
        }
    }

    private void showVideoSources(View v) {
        List<String> videoSources = series.getVideoSourceOrder();
        if (videoSources == null) {
            return;
        }

        videoSourceItemContainer = (LinearLayout) v.findViewById(R.id.videoSourceItemContainer);
        // Clears the container's existing children before the source names are added.
        videoSourceItemContainer.removeAllViews();

        for (int i = 0; i < videoSources.size(); ++i) {
            final String videoSource = videoSources.get(i);
            TextView tv = new TextView(context);
            tv.setText(videoSource);
            // This starting color is replaced by setSelectedSource once the first source is
            // preselected below.
            tv.setTextColor(Color.rgb(204, 204, 204));
            tv.setPadding(5, 0, 5, 0);
            tv.setTextSize(18.0f);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSelectedSource(videoSource);

                    if (listener != null) {
                        listener.trackEvent(prefix, "play.selection_change.source.to." + videoSource);
                    }
                }
            });
            videoSourceItemContainer.addView(tv);
        }

        // The first source is preselected. An empty order leaves the selection null.
        if (videoSources.size() > 0) {
            setSelectedSource(videoSources.get(0));
        }
    }
}
