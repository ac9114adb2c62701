package com.obrerel.biz.download.utils;

/**
 * Notified when the local music reload and the local video reload finish.
 */
public interface DownloadCallback {

    void onMusicReloaded();

    void onVideosReloaded();
}
