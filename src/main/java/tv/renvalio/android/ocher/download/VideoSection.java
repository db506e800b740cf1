/*
 * Mutable bean for one piece of a video download: its URL, file name, byte counts, completion
 * flag, id and failure count. resumePreviousTaskInfo fills in only no and fileName.
 */
package tv.renvalio.android.ocher.download;

public class VideoSection {
    /**
     * Position within the task. resumePreviousTaskInfo counts it from 0 in file-number order.
     */
    private int no;
    private long totalSize;
    private long totalDownloadSize;
    private long downloadSize;
    private String url;
    /**
     * An absolute path when set by resumePreviousTaskInfo.
     */
    private String fileName;
    private boolean completed;
    private String id;
    /**
     * Starts at 0 and changes only through setFailCount.
     */
    private int failCount;

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getTotalDownloadSize() {
        return totalDownloadSize;
    }

    public void setTotalDownloadSize(long totalDownloadSize) {
        this.totalDownloadSize = totalDownloadSize;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getFailCount() {
        return failCount;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }
}
