/*
 * Callbacks through which series views and items reach their host. They forward item events, track
 * page views and events, show toasts and progress, start activities and play videos. They also
 * report the chosen video source or an added stick topic.
 */
package tv.renvalio.android.ocher.view.seriesview;

import android.content.Intent;

import java.util.List;

import tv.renvalio.android.data.Topic;

public interface SeriesViewListener {
    public void onEvent(SeriesViewItemEvent event);

    public void trackPageView(String pageUrl);

    public void trackEvent(String category, String action);

    public void showToast(String msg, int time);

    public void startActivity(Intent intent);

    /**
     * The shown episode view calls this with a one-id list and -1.
     */
    public void playVideo(List<String> ids, int videoId);

    public void itemInitied(SeriesViewItem item);
    
    public void countEvent(String category, String action);
    
    public void showProgressNotification(String msg);
    
    public void hideProgressNotification();
    
    /**
     * The episode view calls this on every source selection, including the automatic first one.
     */
    public void setVideoSource(String source);
    
    public void stickTopicAdded(Topic topic);
    
}
