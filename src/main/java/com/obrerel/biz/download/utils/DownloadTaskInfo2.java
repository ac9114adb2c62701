/*
 * Holds the state of one download task. The file ID, URL and format are fixed by the constructor
 * because they have no setters, and the total size is final. Priority, local path, downloaded size
 * and the paused and finished flags change through setters.
 */
package com.obrerel.biz.download.utils;

/**
 * @Description 下载任务信息封装类
 */
public class DownloadTaskInfo2 {
    // 文件ID
    private String fileId;
    // 下载URL
    private String url;
    // 文件格式
    private String format;
    // 文件保存路径
    private String localPath;
    // 下载优先级
    private int priority;
    // 文件总大小
    private final long totalSize;
    // 已下载大小
    private long downloadedSize;
    // 是否暂停
    private boolean paused;
    // 是否完成
    private boolean finished;

    /**
     * localPath stays null, downloadedSize stays 0, and paused and finished stay false until their
     * setters run.
     */
    public DownloadTaskInfo2(String fileId, String url, String format, int priority, long totalSize){
        this.fileId = fileId;
        this.url = url;
        this.format = format;
        this.priority = priority;
        this.totalSize = totalSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getUrl() {
        return url;
    }

    public int getPriority() {
        return priority;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public String getFormat() {
        return format;
    }

    public String getFileId() {
        return fileId;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }
}
