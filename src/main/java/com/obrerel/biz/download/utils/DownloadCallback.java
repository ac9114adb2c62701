package com.obrerel.biz.download.utils;

/**
 * Notified when a refresh starts and when it finishes.
 */
public interface DownloadCallback {

    void onRefreshStarted();

    void onRefreshFinished();
}
