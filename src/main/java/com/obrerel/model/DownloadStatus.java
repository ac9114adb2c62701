package com.obrerel.model;

/**
 * One download event posted by DownloadStatusNotifier: its action name and the file concerned
 * (null for the all-failed event).
 */
public class DownloadStatus {

    private final String action;
    private final DownloadFile downloadFile;

    public DownloadStatus(String action, DownloadFile downloadFile) {
        this.action = action;
        this.downloadFile = downloadFile;
    }

    public String getAction() {
        return action;
    }

    public DownloadFile getDownloadFile() {
        return downloadFile;
    }
}
