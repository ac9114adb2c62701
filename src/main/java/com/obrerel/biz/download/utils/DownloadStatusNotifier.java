/*
 * Publishes download lifecycle events to subscribers. Each notify method wraps an action string
 * and the DownloadFile in a DownloadStatus and posts it on one LiveEventBus topic. Listeners
 * subscribe to that same topic either bound to a LifecycleOwner or forever; a forever observer has
 * to be removed with unobserve.
 */
package com.obrerel.biz.download.utils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.obrerel.model.DownloadFile;
import com.obrerel.model.DownloadStatus;
import com.jeremyliao.liveeventbus.LiveEventBus;

public class DownloadStatusNotifier {

    /**
     * Publishers and observers share this one key, so every action travels on the same channel.
     */
    private static final String DOWNLOAD_STATUS_TOPIC = "DOWNLOAD_STATUS";

    private static void post(String action,DownloadFile downFile) {
        // Receivers tell events apart only by the action string inside DownloadStatus.
        LiveEventBus.get(DOWNLOAD_STATUS_TOPIC).post(new DownloadStatus(action,downFile));
    }

    /**
     * Broadcast download failure
     *
     * @param downFile DownloadFile
     */
    public static void notifyFail(DownloadFile downFile) {
        post("BROADCAST_DOWNLOAD_FAIL_ACTION",downFile);
    }

    /**
     * Broadcast download pause
     *
     * @param downFile DownloadFile
     */
    public static void notifyPause(DownloadFile downFile) {
        post("BROADCAST_DOWNLOAD_PAUSE_ACTION",downFile);
    }

    /**
     * Broadcast download success
     *
     * @param downFile DownloadFile
     */
    public static void notifyFinish(DownloadFile downFile) {
        post("BROADCAST_DOWNLOAD_FIN_ACTION",downFile);

    }

    /**
     * Broadcast download unlogin
     *
     * @param downFile DownloadFile
     */
    public static void notifyNotLogin(DownloadFile downFile) {
        post("BROADCAST_DOWNLOAD_NOT_LOGIN_ACTION",downFile);
    }

    /**
     * Broadcast download cancellation
     *
     * @param downFile DownloadFile
     */
    public static void notifyCancel(DownloadFile downFile) {
        post("BROADCAST_DOWNLOAD_CANCEL_ACTION",downFile);
    }


    public static void notifyStart(DownloadFile downFile) {
        post("BROADCAST_DOWNLOAD_START_ACTION",downFile);
    }

    public static void notifyAllFailed() {
        // The only event posted without a file, so observers must allow a null DownloadFile.
        post("BROADCAST_DOWNLOAD_ALL_FAILED_ACTION",null);
    }

    public static void notifyAddToQueue(DownloadFile downFile) {
        post("BROADCAST_DOWNLOAD_ADD_QUEUE_ACTION",downFile);
    }


    public static void observe(@NonNull LifecycleOwner owner,  @NonNull Observer<DownloadStatus> observer) {
        // Delivery follows the owner's lifecycle, so no manual removal is needed.
        LiveEventBus.get(DOWNLOAD_STATUS_TOPIC, DownloadStatus.class).observe(owner, observer);
    }

    public static void observeForever(@NonNull Observer<DownloadStatus> observer) {
        // Stays registered regardless of lifecycle until unobserve is called with the same
        // observer.
        LiveEventBus.get(DOWNLOAD_STATUS_TOPIC, DownloadStatus.class).observeForever(observer);
    }

    public static void unobserve(@NonNull Observer<DownloadStatus> observer) {
        LiveEventBus.get(DOWNLOAD_STATUS_TOPIC, DownloadStatus.class).removeObserver(observer);
    }





}
