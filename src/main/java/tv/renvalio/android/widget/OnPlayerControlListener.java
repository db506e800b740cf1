/*
 * Callbacks a player control raises for play/pause, next or previous video, seeking, debug info
 * and wheel start.
 */
package tv.renvalio.android.widget;

public interface OnPlayerControlListener {
    void onPlayPause();

    void onRequestForNextVideo();
    void onRequestForPreviousVideo();

    void onSeek(int direction);
    void onSeekTo(long position);

    void onShowInfo(String debugInfo);
    long onWheelStart();
}
