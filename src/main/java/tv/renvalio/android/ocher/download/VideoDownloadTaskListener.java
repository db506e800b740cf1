/*
 * Callback interface for the owner of a VideoDownloadTask, which receives the task's completion
 * and status-change notices.
 */
package tv.renvalio.android.ocher.download;

public interface VideoDownloadTaskListener {

    /**
     * 直到下载成功时才调用
     */
    public void onCompleted(VideoDownloadTask task);

    /**
     * 当状态改变时调用
     *
     * @param oldStatus 原状态
     * @param newStatus 新状态
     */
    public void onStatusChanged(VideoDownloadTask task, int oldStatus, int newStatus);

}
