/*
 * Serializable state of a single download task: its id, source URL, target path and file name,
 * byte counts, timings, status code, stop and pause flags, and User-Agent. It holds no logic, and
 * each accessor reads or writes one field directly. New instances start not paused, not
 * interrupted, with STATUS_NORMAL and a default User-Agent.
 */
package tv.renvalio.hhdownloadmanager.data;

import java.io.Serializable;

public class HHDownloadTaskInfo implements Serializable {
    /**
     * A fixed serialVersionUID means serialized tasks keep the same stream version even when the
     * class is recompiled.
     */
    private static final long serialVersionUID = 1L;

    /**
     * -1 sits outside the range 0 to 5 used by the other status codes.
     */
    public static final int STATUS_UNKNOWN =-1;
    /**
     * 正常的下载状态
     */
    public static final int STATUS_NORMAL = 0;
    /**
     * 网络错误
     */
    public static final int STATUS_ERROR_NETWORK =1;

    /**
     * 内存不足
     */
    public static final int STATUS_ERROR_NO_MEMORY =2;

    /**
     * Status codes 3 to 5 continue the error numbering after network (1) and memory (2) errors.
     */
    public static final int STATUS_ERROR_FILE_ALREADY_EXIST=3;

    public static final int STATUS_ERROR_TOO_MANY_REDIRECTION=4;

    public static final int STATUS_ERROR_IO_ERROR=5;

    /**
     * 默认的User-Agent
     */
    private static final String DEFAULT_USER_AGENT = "Mozilla/5.0 (Linux; U; Android 4.0.2; en-us; Galaxy Nexus Build/ICL53F) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";

    /**
     * 每个下载的ID
     */
    private String id;
    /**
     * 是否停止
     */
    private boolean interrupt=false;
    /**
     * 是否暂停
     */
    private boolean paused=false;
    /**
     * 下载状态
     */
    private int status=STATUS_NORMAL;
    /**
     * 文件路径
     */
    private String path;
    /**
     * 文件名字
     */
    private String filename;
    /**
     * 文件地址
     */
    private String url;
    /**
     * 文件总大小
     */
    private long totalSize;
    /**
     * 文件下载大小
     */
    private long downloadSize;
    /**
     * 之前下载文件的大小
     */
    private long previousFileSize;
    /**
     * 总共的下载时间
     */
    private long totalTime;
    /**
     * 之前的下载时间
     */
    private long previousTime;
    /**
     * 下载使用的UserAgent
     */
    private String userAgent = DEFAULT_USER_AGENT;

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public boolean isInterrupt() {
        return interrupt;
    }
    public void setInterrupt(boolean interrupt) {
        this.interrupt = interrupt;
    }
    public boolean isPaused() {
        return paused;
    }
    public void setPaused(boolean paused) {
        this.paused = paused;
    }
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public String getPath() {
        return path;
    }
    public void setPath(String path) {
        this.path = path;
    }
    public String getFilename() {
        return filename;
    }
    /**
     * getFileName and getFilename both read the same field; setFileName and setFilename both write
     * it.
     */
    public String getFileName(){
        return filename;
    }
    public void setFilename(String filename) {
        this.filename = filename;
    }
    public void setFileName(String filename){
        this.filename=filename;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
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
    public long getPreviousFileSize() {
        return previousFileSize;
    }
    public void setPreviousFileSize(long previousFileSize) {
        this.previousFileSize = previousFileSize;
    }
    public long getTotalTime() {
        return totalTime;
    }
    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }
    public long getPreviousTime() {
        return previousTime;
    }
    public void setPreviousTime(long previousTime) {
        this.previousTime = previousTime;
    }
    public String getUserAgent() {
        return userAgent;
    }
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }


}
