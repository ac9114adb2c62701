/*
 * Wraps one PreDownloadInfo under a data field, which stays null until setData is called.
 */
package com.obrerel.model;

public class PreDownloadInfoEpisode {

    private PreDownloadInfo data;

    public PreDownloadInfo getData() {
        return data;
    }

    public void setData(PreDownloadInfo data) {
        this.data = data;
    }
}
