/*
 * Queues media downloads and runs them one at a time on a single background worker thread, for
 * music, podcast episodes and videos. Public entry points build a DownloadFile, register it with
 * DownloadManager and wake the worker. The worker takes the next waiting file, marks it state 3,
 * calls processDownload, then blocks on the shared lock until a completion, error, cancel or pause
 * path calls resumeWorker. processDownload either starts the transfer at once or first asks the
 * server for a download address. DownloadCallback turns transfer events into renaming, footers,
 * cache records, notifications and retries, with one retry per file kept in retryCounts.
 */
package com.obrerel.biz.download.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.obrerel.biz.download.msg.MessageDispatcher;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.sub.SubscriptionManager;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.function.DownloadErrorHandler;
import com.obrerel.lib.util.ContentCodec;
import com.obrerel.lib.util.Logger;
import com.obrerel.lib.util.Md5Utils;
import com.obrerel.model.DownloadFile;
import com.obrerel.model.Item;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.PreDownloadInfo;
import com.obrerel.model.PreDownloadInfoEpisode;
import com.obrerel.model.VideoFile;
import com.obrerel.model.podcast.Episode;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.CacheFiles;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.util.ApiRequestHelper;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.DeviceIdentifiers;
import app.cache.FileCrypto;
import app.download.DownloadListener;
import app.download.Downloader;
import app.evl.tracking.EvlTracker;
import app.manager.ActivityStack;
import app.net.ApiClient;
import app.net.HostConfig;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import app.rx.function.ThrowingFunction;
import analytics.AppEventTracker;
import com.google.gson.Gson;
import com.jeremyliao.liveeventbus.LiveEventBus;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Process-wide singleton; per-file state is read from and written to DownloadManager, while this
 * class drives the worker and reacts to what each file's work produces.
 */
public class DownloadTaskManager {

    private final int maxThreads = 1;
    /**
     * Failure count per download ID. A file gets one retry, so any value of 1 or more means the
     * next failure is final; entries are dropped on pause and on success.
     */
    private final Map<String, Integer> retryCounts = new HashMap<>();
    /**
     * Monitor shared by the worker and every resumeWorker caller; the worker waits on it both when
     * idle and while a started download is in flight.
     */
    private final Object lock = new Object();
    /**
     * True only while the worker is idle with nothing to take. wakeWorker checks it so that adding
     * to the queue does not end the wait that covers a running download.
     */
    private volatile boolean waiting;
    /**
     * Set by pauseAll and cleared once the one-shot error flag is reset; while true,
     * notifyDownloadFailed posts nothing.
     */
    private volatile boolean paused;
    private final List<DownloadProgressListener> listeners = new ArrayList<>();

    
    /**
     * The holder class is initialised on the first call, which builds the manager and starts its
     * worker thread.
     */
    public static DownloadTaskManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The worker runs on its own single-thread executor for the life of the process;
     * DownloadWorker extends Thread but is used here only as a Runnable.
     */
    private DownloadTaskManager() {
        worker = new DownloadWorker();
        Executors.newSingleThreadExecutor().execute(worker);
    }

    /**
     * Wakes the worker from either of its waits. Clearing waiting first keeps wakeWorker from
     * sending a second wake for the same pause.
     */
    private void resumeWorker() {
        synchronized (lock) {
            waiting = false;
            lock.notifyAll();
        }
    }

    /**
     * Sorts a failure by type and code. Plain exceptions and codes 2 and -1 are retried, while
     * other ResultException codes cancel this file and may cancel related queued files. The worker
     * is resumed in every branch, since it is waiting on the lock for this file.
     */
    private void handleDownloadError(DownloadFile file, Throwable e) {
        // not a ResultException
        if (!(e instanceof ResultException)) {
            handleRetry(file);
            return;
        }

        ResultException resultEx = (ResultException) e;
        if (resultEx.getCode() == 2 || resultEx.getCode() == -1) {
            handleRetry(file);
            if (resultEx.getCode() == 2) {
                // handleRetry has already counted this failure, so the value read here includes
                // it: on the first code-2 failure handleRetry stores 1, and the alarm is then
                // sent.
                Integer tries = retryCounts.get(file.getDownloadID());
                if ((tries != null ? tries : 0) >= 1) {
                    EvlEventFactory.sendErrorAlarm(2, file.getItemID(), file.getItemType());
                }
            }
            return;
        }

        // Every other code cancels the failing file before the per-code handling below.
        DownloadManager.getInstance().changeState(file, 2);
        DownloadStatusNotifier.notifyCancel(file);

        int code = resultEx.getCode();
        switch (code) {
            case 2005:
            case 2000:
                // These two codes stop the whole queue.
                cancelAll();
                break;
            case 2007:
            case 2012:
                // Cancels every other file that is queued or running (state 3 or 1), can use a
                // subscription and is not a free download; the failing file was already cancelled
                // above.
                for (DownloadFile f : DownloadManager.getInstance().getAllFiles()) {
                    if (f.getDownloadID().equals(file.getDownloadID())) continue;
                    int st = DownloadManager.getInstance().getState(f.getDownloadID());
                    if ((st == 3 || st == 1)) {
                        if (f.isAbleSubsribe() && !f.isAbleFreeDownload()) {
                            cancelFile(f);
                        }
                    }
                }
                LiveEventBus.get("lib_head_list_reset").post("lib_head_list_reset");
                break;
            case 2011:
                // Mirror of the case above, but it cancels the other queued or running files that
                // are free downloads.
                for (DownloadFile f : DownloadManager.getInstance().getAllFiles()) {
                    if (f.getDownloadID().equals(file.getDownloadID())) continue;
                    int st = DownloadManager.getInstance().getState(f.getDownloadID());
                    if ((st == 3 || st == 1)) {
                        if (f.isAbleFreeDownload()) {
                            cancelFile(f);
                        }
                    }
                }
                LiveEventBus.get("lib_head_list_reset").post("lib_head_list_reset");
                break;
            default:
                break;
        }
        Item item = file != null ? file.getItem() : null;
        // Codes 2014 and 2015 are reported with a replaced, localized message, while other codes
        // keep their own description. The top activity is preferred over the application context
        // for reading the strings.
        if (code != 2014 && code != 2015) {
            notifyDownloadFailed(item, resultEx);
        } else if (!DownloadErrorHandler.isEnabled()) {
            // only the first of these errors is reported until the queue drains
            Context context = ActivityStack.getInstance().getTopActivity();
            if (context == null) {
                context = MusicApplication.getInstance();
            }
            if (code == 2015) {
                resultEx.setDesc(context.getResources().getString(com.galviza.obrerel.lite.R.string.subsintdown));
            } else {
                resultEx.setDesc(context.getString(com.galviza.obrerel.lite.R.string.cp_no_free_quota));
            }
            notifyDownloadFailed(item, resultEx);
            DownloadErrorHandler.setEnabled(true);
        }

        // Once no task is active, the one-shot flag and paused are reset, so the next round of
        // these errors is reported again.
        if (DownloadErrorHandler.isEnabled()) {
            if (!DownloadManager.getInstance().hasActiveTasks()) {
                paused = false;
                DownloadErrorHandler.setEnabled(false);
            }
        }
        resumeWorker();
    }

    /**
     * Returns true when the file has a downloading path that Downloader.getStoragePath no longer
     * resolves. The path is then cleared on the typed model, so processDownload restarts the file
     * from zero bytes.
     */
    private boolean clearMissingDownloadPath(DownloadFile file) {
        String path = file.getDownloadingFilePath();
        if (path != null && Downloader.getStoragePath(path) == null) {
            if ("EPISODE".equals(file.getItemType())) {
                file.getEpisode().clearDownloadingFilePath();
            } else if ("MUSIC".equals(file.getItemType())) {
                file.getMusicFile().clearDownloadingFilePath();
            } else if ("VIDEO".equals(file.getItemType())) {
                file.getVideoFile().clearDownloadingFilePath();
            }
            return true;
        }

        return false;
    }

    /**
     * Allows one retry per file. The first failure (count 0) puts the file back into state 1 and
     * stores 1; the second (count 1) moves it to state 5 and reports it. Example: tries null →
     * count 0 → state 1 and the map holds 1; next failure → state 5.
     */
    private void handleRetry(DownloadFile file) {
        Integer tries = retryCounts.get(file.getDownloadID());
        int count = tries != null ? tries : 0;
        if (count >= 1) {
            DownloadManager.getInstance().changeState(file, 5);
            reportFailure(file);
        } else {
            DownloadManager.getInstance().changeState(file, 1);
            retryCounts.put(file.getDownloadID(), count + 1);
        }
        resumeWorker();
    }

    /**
     * Reports either a single failure or, when every file in the queue has used its retry, one
     * combined failure. Files with no entry count as 0. Example: counts {1, 1, 0} stop the scan
     * from the end at once and notifyFail is sent; {1, 1, 1} sends notifyAllFailed.
     */
    private void reportFailure(DownloadFile file) {
        List<DownloadFile> all = DownloadManager.getInstance().getAllFiles();
        if (all == null || all.isEmpty()) return;

        boolean allFailed = true;
        int n = all.size();
        for (int i = n - 1; i >= 0; --i) {
            Integer cnt = retryCounts.get(all.get(i).getDownloadID());
            int tries = cnt != null ? cnt : 0;
            if (tries < 1) {
                allFailed = false;
                break;
            }
        }

        String.valueOf(allFailed);
        if (allFailed) {
            DownloadStatusNotifier.notifyAllFailed();
        } else {
            DownloadStatusNotifier.notifyFail(file);
        }
    }

    /**
     * Failure banners are posted only when the app is in the foreground and not in the paused
     * state set by pauseAll.
     */
    private void notifyDownloadFailed(Item item, ResultException resultEx) {
        if (!paused && MusicApplication.getInstance().isInForeground()) {
            ItemLoadResult itemLoadResult = new ItemLoadResult(item, resultEx);
            LiveEventBus.get("notification_download_failed").post(itemLoadResult);
        }
    }

    /**
     * Downloader.cancelAll is given the first file's URL, and any exception from it is ignored.
     * Every file is then set to state 2 and reported cancelled, whether it was running or waiting.
     */
    public void cancelAll() {
        List<DownloadFile> all = DownloadManager.getInstance().getAllFiles();

        try {
            if (all.size() > 0) {
                Downloader.cancelAll(all.get(0).getDownloadUrl());
            }
        } catch (Exception ignored) {
        }

        for (DownloadFile f : all) {
            DownloadManager.getInstance().changeState(f, 2);
            DownloadStatusNotifier.notifyCancel(f);
        }
        resumeWorker();
        LiveEventBus.get("lib_head_list_reset").post("lib_head_list_reset");
    }

    public void cancelFile(DownloadFile file) {
        cancelDownload(file, true);
    }

    /**
     * Cancels a file found by its key in DownloadManager; a file that is no longer stored is
     * ignored. The Downloader transfer is cancelled only when DownloadManager.isPaused reports the
     * ID, and the worker is woken only when notify is true.
     */
    public void cancelDownload(DownloadFile file, boolean notify) {
        String downloadID = file.getDownloadID();
        FileDownloadKeyBean key = FileDownloadKeyBean.fromDownloadFile(file);
        DownloadFile df = DownloadManager.getInstance().findFileByKey(key);
        if (df == null) return;
        if (DownloadManager.getInstance().isPaused(downloadID)) {
            try {
                Downloader.cancel(df.getDownloadUrl());
            } catch (Exception ignored) {
            }
        }
        DownloadManager.getInstance().changeState(file, 2);
        DownloadStatusNotifier.notifyCancel(df);
        if (notify) {
            resumeWorker();
        }
    }

    /**
     * Puts a stored file back into state 1 and clears its retry count, so a later failure gets a
     * fresh retry; the worker is then woken to pick the next task.
     */
    public void pauseFile(DownloadFile file) {
        FileDownloadKeyBean key = FileDownloadKeyBean.fromDownloadFile(file);
        DownloadFile df = DownloadManager.getInstance().findFileByKey(key);
        if (df == null) return;
        DownloadManager.getInstance().changeState(df, 1);
        retryCounts.remove(df.getDownloadID());
        resumeWorker();
    }

    /**
     * Moves every file not already paused into state 1 and clears its retry count. The argument is
     * stored as paused, so passing true silences failure banners until handleDownloadError clears
     * it.
     */
    public void pauseAll(boolean hasNetwork) {
        List<DownloadFile> list = DownloadManager.getInstance().getAllFiles();
        if (list.size() == 0) return;
        paused = hasNetwork;

        for (DownloadFile f : list) {
            if (DownloadManager.getInstance().isPaused(f.getDownloadID())) continue;
            DownloadManager.getInstance().changeState(f, 1);
            retryCounts.remove(f.getDownloadID());
        }
        resumeWorker();
        LiveEventBus.get("lib_head_list_reset").post("lib_head_list_reset");
    }

    /**
     * Main loop: under the lock it takes the next waiting file when the network is up; otherwise
     * it marks itself waiting and sleeps until resumeWorker. An interrupt during either wait just
     * ends that wait.
     */
    public class DownloadWorker extends Thread {
        @Override
        public void run() {
            while (true) {
                boolean hasNetwork = AppUtils3.isNetworkConnected();
                DownloadFile file;
                // The labelled block yields a file only through break found. Every path that
                // leaves the lock without one returns to the top via continue, so file is always
                // assigned after the block.
                found:
                {
                    synchronized (lock) {
                        if (hasNetwork) {
                            file = DownloadManager.getInstance().getNextWaitingFile();
                            if (file != null) {
                                break found;
                            }
                        }
                        try {
                            waiting = true;
                            lock.wait();
                        } catch (InterruptedException e) {
                        }
                        continue;
                    }
                }
                try {
                    // After starting a file the worker waits again until a completion, error,
                    // cancel or pause path calls resumeWorker, since the file may still be
                    // downloading asynchronously. An exception thrown by processDownload itself
                    // skips that wait and goes to handleDownloadError.
                    DownloadManager.getInstance().changeState(file, 3);
                    DownloadTaskManager.this.processDownload(file);
                    synchronized (lock) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                } catch (Exception e) {
                    handleDownloadError(file, e);
                }
            }

        }


    }

    /**
     * Runs on the worker thread. Prepares the paths for one file, then either starts the transfer
     * when a download URL is already stored or first requests one from the server.
     */
    protected void processDownload(DownloadFile file) {

        // A logged-out user with no stored URL cannot request an address, so the whole queue is
        // cancelled.
        if (TextUtils.isEmpty(UserManager.getInstance().getUser().getUid())
                && TextUtils.isEmpty(file.getDownloadUrl())) {
            cancelAll();
            DownloadStatusNotifier.notifyNotLogin(file);
            return;
        }

        boolean clearTotal = false;
        // The final local name is the downloading path cut at its first ".tmp"; for example,
        // ".../a.mp3.tmp" becomes ".../a.mp3". A path without ".tmp" makes substring throw, which
        // the worker routes to handleDownloadError. Each branch re-reads the path after
        // clearMissingDownloadPath and throws if it is null.
        if ("EPISODE".equals(file.getItemType())) {
            clearTotal = clearMissingDownloadPath(file);
            String path = file.getEpisode().getDownloadingFilePath();
            if (path == null) throw new IllegalStateException("downloading file path is null");
            file.getEpisode().setLocalFile(path.substring(0, path.indexOf(".tmp")));

        } else if ("MUSIC".equals(file.getItemType())) {
            clearTotal = clearMissingDownloadPath(file);
            String path = file.getMusicFile().getDownloadingFilePath();
            if (path == null) throw new IllegalStateException("downloading file path is null");
            file.getMusicFile().setLocalFile(path.substring(0, path.indexOf(".tmp")));

        } else if ("VIDEO".equals(file.getItemType())) {
            clearTotal = clearMissingDownloadPath(file);
            String path = file.getVideoFile().getDownloadingFilePath();
            if (path == null) throw new IllegalStateException("downloading file path is null");
            file.getVideoFile().setLocalPath(path.substring(0, path.indexOf(".tmp")));

        }

        // onSavedInIoThread renames the temp file onto this name and throws if that fails. A leftover file
        // is therefore moved aside under a timestamp suffix and deleted first.
        File toFile = new File(file.getDownloadedFilePath());
        if (toFile.exists()) {
            File newFile = new File(toFile.getAbsolutePath() + System.currentTimeMillis());
            toFile.renameTo(newFile);
            newFile.delete();
        }

        // A path that had to be cleared has no partial data to resume from, so the stored progress
        // is reset.
        if (clearTotal) {
            file.setDownloadedSize(0L);
        }

        // When no URL is stored, episodes use the episode address request and every other type
        // uses the music one.
        if (!TextUtils.isEmpty(file.getDownloadUrl())) {
            startDownload(file);
        } else {
            if ("EPISODE".equals(file.getItemType())) {
                preDownloadEpisode(file);
            } else {
                preDownloadMusic(file);
            }
        }
        // Sent as soon as the transfer or the address request has been started; both finish later.
        DownloadStatusNotifier.notifyStart(file);
    }

    /**
     * Listener for one file's transfer; each instance keeps its own throttle time for progress
     * updates.
     */
    class DownloadCallback implements DownloadListener {

        DownloadFile file;

        /**
         * Time of the last progress notification in milliseconds. It starts at zero, so the first
         * progress event always notifies.
         */
        long lastUpdate;

        public DownloadCallback(DownloadFile file) {
            this.file = file;
        }

        @Override
        public void onSavedInIoThread() throws IOException {
            File srcFile = new File(file.getDownloadingFilePath());
            File toFile = new File(file.getDownloadedFilePath());
            if (!srcFile.exists()) return;

            if (!srcFile.renameTo(toFile)) {
                throw new IOException("downloadedTmpFile.renameTo(to)");
            }
            // A MUSIC file with a non-empty bp suffix gets its music record, stamped with this
            // device's ID and the download quality, written as JSON by
            // FileCrypto.writeWithLengthFooter with that suffix as key. Every other DRM file gets
            // a footer from the item ID and ".bp".
            if (file.isDrm()) {
                if ("MUSIC".equals(file.getItemType())){
                    String key = file.getMusicFile().getBpSuffix();
                    if (!TextUtils.isEmpty(key)){
                        MusicFile musicFile = file.getMusicFile();
                        musicFile.setSharedDeviceid(DeviceIdentifiers.getInstance().getDeviceId2());
                        musicFile.setSharedQuality(file.getQuality());
                        String data = new Gson().toJson(musicFile);
                        FileCrypto.writeWithLengthFooter(toFile,data,key);
                        return;
                    }
                }
                FileCrypto.writeFooter(toFile, file.getItemID(), ".bp");
            }
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(long progress, long total) {
            // Must be read before setSourceSize below changes the value it tests.
            boolean isFirstTotalUpdate = file.getSourceSize() <= 0 && total > 0;
            // Progress lower than the stored value is ignored, and so is any event once the file
            // is in state 4, which onCompleted sets.
            if (file.getDownloadedSize() > progress) return;
            if (DownloadManager.getInstance().getState(file.getDownloadID()) == 4){
                return;
            }
            file.setSourceSize(total);
            file.setDownloadedSize(progress);
            // The file is saved the first time a total is known, so a later resume can pass that
            // size to Downloader.resume.
            if (isFirstTotalUpdate) {
                DownloadManager.getInstance().saveFile(file);
            }
            long milis = System.currentTimeMillis();
            // UI updates are throttled to at most one per 1200 ms; progress and total are cast to
            // int for the notification and the listeners.
            if (milis - lastUpdate > 1200) {
                String title = file.getName();
                DownloadNotificationHelper.showProgressNotification(title, (int) progress, (int) total);
                for (DownloadProgressListener lis : listeners) {
                    lis.onProgress(file, (int) progress, (int) total);
                }
                lastUpdate = System.currentTimeMillis();
            }
        }

        @Override
        public void onCompleted() {
            String type = file.getItemType();
            String path = null;
            boolean isEpisode = "EPISODE".equals(type);
            if (isEpisode) {
                path = file.getEpisode().getFilePath();
            } else if ("MUSIC".equals(type)) {
                path = file.getMusicFile().getFilePath();
                AppEventTracker.reportNdownload(!file.isSubscribeDownload());
            } else if ("VIDEO".equals(type)) {
                path = file.getVideoFile().getFilePath();
            }
            if (path == null) return;

            File destFile = new File(path);
            if (!destFile.exists() || destFile.length() < file.getSourceSize()) {
                return;
            }

            // Sends a finished-download message with the ID, the subscription grade (0 without a
            // subscription), the quality and the item. JSON errors are ignored so they cannot stop
            // completion.
            SubscriptionManager subNew = UserManager.getInstance().getSubscription();
            int subGradeNew = subNew != null ? subNew.getSubGrade() : 0;
            try {
                JSONObject finPayloadNew = new JSONObject();
                finPayloadNew.put("downloadID", file.getDownloadID());
                finPayloadNew.put("subGrade", subGradeNew);
                finPayloadNew.put("quality", file.getQuality());
                finPayloadNew.put("itemID", file.getItemID());
                finPayloadNew.put("itemType", type);
                MessageDispatcher.getInstance()
                        .enqueue(null, "MSG_FIN_DOWNLOAD", finPayloadNew.toString());
            } catch (Exception ignored) {
            }

            // State 4 is set before the cache write, so late onProgress calls are ignored.
            DownloadManager.getInstance().changeState(file, 4);

            switch (type) {
                case "EPISODE":
                    file.getEpisode().clearDownloadingFilePath();
                    break;
                case "MUSIC":
                    file.getMusicFile().clearDownloadingFilePath();
                    break;
                case "VIDEO":
                    file.getVideoFile().clearDownloadingFilePath();
                    break;
                default:
                    com.obrerel.lib.util.Logger.e(" other types");
                    break;

            }

            // The cache record is written on an IO thread. scanMediaFile runs on the main thread
            // only after that write completes, and it is what resumes the worker, so the next file
            // starts after the record is stored.
            io.reactivex.Completable.create(emitter -> saveDownloadItem(type, emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(MainThreadScheduler.mainThread())
                    .subscribe(() -> scanMediaFile((destFile)));
        }

        /**
         * Adds the finished model to DownloadCacheManager by type, then completes the emitter; an
         * unknown type is only logged but still completes.
         */
        private void saveDownloadItem(String type, io.reactivex.CompletableEmitter emitter) throws Exception {
            switch (type) {
                case "EPISODE":
                    DownloadCacheManager.getInstance().addEpisode(file.getEpisode());
                    break;
                case "MUSIC":
                    DownloadCacheManager.getInstance().addMusic(file.getMusicFile());
                    break;
                case "VIDEO":
                    DownloadCacheManager.getInstance().addVideo(file.getVideoFile());
                    break;
                default:
                    Logger.e(" other types");
                    break;
            }
            emitter.onComplete();
        }

        /**
         * Runs on the main thread after the cache write has finished.
         */
        private void scanMediaFile(File destFile) throws Exception {
            // clear failure
            retryCounts.remove(file.getDownloadID());
            // notify download finished
            DownloadNotificationHelper.showDownloadedNotification(file);
            // wake up worker to process next task
            resumeWorker();
            // event for UI
            DownloadStatusNotifier.notifyFinish(file);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // destFile 是要添加到媒体库的文件
            Uri uri = Uri.fromFile(destFile);
            intent.setData(uri);
            // 发送广播通知媒体库更新
            MusicApplication.getInstance().sendBroadcast(intent);
        }

        @Override
        public void onError(Throwable e) {
            if (e != null) {
                e.getMessage();
            }

            String type = file.getItemType();
            String path = null;
            if ("EPISODE".equals(type)) {
                path = file.getEpisode().getDownloadingFilePath();
            } else if ("MUSIC".equals(type)) {
                path = file.getMusicFile().getDownloadingFilePath();
            } else if ("VIDEO".equals(type)) {
                path = file.getVideoFile().getDownloadingFilePath();
            }
            if (path == null) return;
            // The storage root passed to Downloader.checkStorage is the path up to the "Boom
            // Player" directory name; the path must contain that name or substring throws.
            int index = path.indexOf("Boom Player");
            String extraPath = path.substring(0, index);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A file cancelled in the meantime is left alone, because the cancel path has
                    // already woken the worker.
                    if (DownloadManager.getInstance().getState(file.getDownloadID()) == 2){//cancel
                        return;
                    }
                    Integer tries = retryCounts.get(file.getDownloadID());
                    int iTries = tries != null ? tries : 0;
                    // Too little free space for the source size cancels the file instead of
                    // retrying. Otherwise the same one-retry rule as handleRetry applies, with an
                    // alarm sent when the retry is already used.
                    if (!Downloader.checkStorage(extraPath, true, file.getSourceSize())) {
                        cancelFile(file);
                    } else if (iTries >= 1) {
                        EvlEventFactory.sendErrorAlarm(2, file.getItemID(), file.getItemType());
                        DownloadManager.getInstance().changeState(file, 5);
                        reportFailure(file);
                    } else {
                        DownloadManager.getInstance().changeState(file, 1);
                        retryCounts.put(file.getDownloadID(), iTries + 1);
                        DownloadStatusNotifier.notifyStart(file);
                    }
                    resumeWorker();
                }
            }, 3000);
        }

    }

    /**
     * Set once in the constructor.
     */
    DownloadWorker worker;

    /**
     * Ignores a listener that is already registered, so each is called once per progress update.
     */
    public void addListener(DownloadProgressListener progressListener) {
        if (listeners.contains(progressListener)) return;
        listeners.add(progressListener);
    }

    /**
     * Downloads a collection: every song shares one freshly generated collection download ID and
     * gets colId as its collection. Each element is cast to Music, so the list must hold only
     * Music items. Songs already downloaded or queued, or refused by the queue limit, are skipped.
     */
    public void downloadMusicList(List<MusicFile> musicFiles, String colId, int roamingId, SourceEvtData sourceEvtData) {
        DownloadFile downloadFile = null;
        String colDownId = UUID.randomUUID().toString();
        for (Item musicFile : musicFiles) {
            Music m = (Music) musicFile;
            String quality = m.getCurQuality(false);
            downloadFile = createDownloadFile(m, colDownId, colId, roamingId, quality, colId, sourceEvtData);
            if (downloadFile == null) continue;
            downloadFile.setColID(colId);
        }
    }

    /**
     * Works like downloadMusicList but without a collection download ID. The song's own music ID
     * is passed where the collection ID would go, and colId is stored only as the file's colID.
     */
    public void downloadMusicListNoCol(List<MusicFile> musicFiles, String colId, int roamingId, SourceEvtData sourceEvtData) {
        DownloadFile downloadFile = null;
        for (Item musicFile : musicFiles) {
            Music m = (Music) musicFile;
            String quality = m.getCurQuality(false);
            downloadFile = createDownloadFile(m, "", m.getMusicID(), roamingId, quality, colId, sourceEvtData);
        }
    }

    /**
     * Queues one item with no collection download ID; createDownloadFile accepts only MusicFile
     * and Episode here.
     */
    public void downloadItem(Item item, String colId, SourceEvtData sourceEvtData) {
        DownloadFile downloadFile = null;
        String quality = item.getCurQuality(false);
        downloadFile = createDownloadFile(item, "", "", 0, quality, colId, sourceEvtData);
    }


    /**
     * Each episode is queued as a copy made by Episode.newEpisode rather than as the list object.
     */
    public void downloadEpisodes(Activity activity, List<Episode> episodes, String colId, SourceEvtData sourceEvtData) {
        String colDownId = "";
        for (Episode episode : episodes) {
            String quality = episode.getCurQuality(false);
            createDownloadFile(Episode.newEpisode(episode), colDownId, "", 0, quality, colId, sourceEvtData);
        }
    }

    /**
     * Skips a video that is already downloaded, already has a cache record or is already queued.
     * Logged-out users are recorded under "-1_" followed by the host environment.
     */
    public void downloadVideo(VideoFile video) {
        if (DownloadCacheManager.getInstance().isVideoDownloaded(video.getVideoID())) {
            return;
        }
        if (DownloadCacheManager.getInstance().getVideo(video.getVideoID()) != null){
            return;
        }
        if (DownloadManager.getInstance().isInQueue(video.getVideoID(), "VIDEO")) {
            return;
        }

        String fullID = UUID.randomUUID().toString();
        String uid = UserManager.getInstance().isLoggedIn() ? UserManager.getInstance().getCurrentUid() : "-1_" + HostConfig.environment;
        video.addDownload(uid, fullID);
        DownloadFile downloadFile = new DownloadFile(fullID, video);
        enqueueFile(downloadFile);
    }

    /**
     * Shared builder for music and episode downloads. colId goes into the model's download record
     * and the DownloadFile constructor, while colID is set on the DownloadFile afterwards. Returns
     * null when the item is already downloaded, already queued or refused by
     * DownloadManager.addToQueue.
     */
    private DownloadFile createDownloadFile(Item musicItemInfo, String colDownId, String colId, int roamingId, String quality,
                                            String colID, SourceEvtData sourceEvtData) {
        boolean flag1 = musicItemInfo instanceof MusicFile;
        boolean flag2 = musicItemInfo instanceof Episode;
        if (!(flag1 || flag2)) throw new IllegalArgumentException("musicItemInfo  is Episode or MusicFile only");
        String beanType = musicItemInfo.getBeanType(); //已经下载过的歌曲不处理
        DownloadCacheManager fileCacheManager = DownloadCacheManager.getInstance();
        if (fileCacheManager.isDownloaded(musicItemInfo.getItemID(), beanType)) {
            return null;
        }
        if (DownloadManager.getInstance().isInQueue(musicItemInfo.getItemID(), beanType)) {
            return null;
        }

        DownloadFile downloadFile;
        // A random UUID serves as the download ID that links the model's download record to the
        // DownloadFile.
        String fullID = UUID.randomUUID().toString();

        if (flag2) {
            Episode episode = (Episode) musicItemInfo;
            String uid = UserManager.getInstance().isLoggedIn() ? UserManager.getInstance().getCurrentUid() : "-1_" + HostConfig.environment;
            episode.addDownload(uid, fullID);
            downloadFile = new DownloadFile(fullID, episode, quality);
        } else {
            MusicFile musicFile = (MusicFile) musicItemInfo;
            String uid = UserManager.getInstance().isLoggedIn() ? UserManager.getInstance().getCurrentUid() : "-1_" + HostConfig.environment;
            musicFile.addDownload(uid, fullID, colDownId, colId);
            downloadFile = new DownloadFile(fullID, colDownId, colId, roamingId, musicFile, quality);
        }
        downloadFile.setColID(colID);
        downloadFile.setSourceEvtData(sourceEvtData);
        if (!enqueueFile(downloadFile)) {
            return null;
        }
        return downloadFile;
    }

    /**
     * Adds a file to DownloadManager. Only when it is accepted does this update the limit count,
     * wake an idle worker and report the addition. adjustDownloadLimit is called with false here
     * and with true on removal.
     */
    private boolean enqueueFile(DownloadFile file) {
        if(!DownloadManager.getInstance().addToQueue(file)){//check limit
            return false;
        }

        DownloadManager.getInstance().adjustDownloadLimit(file, false);

        new StringBuilder().append(waiting).append("");

        // Wake up worker
        wakeWorker();
        DownloadStatusNotifier.notifyAddToQueue(file);
        AppEventTracker.reportDownload(file.getItemType(), file.getQuality(), UserManager.getInstance().hasSubscription());
        return true;
    }

    /**
     * Wakes the worker only when it is idle, so a running download keeps holding it.
     */
    public void wakeWorker() {
        synchronized (lock) {
            if (waiting) resumeWorker();
        }
    }

    /**
     * Requests the download address for a music file. A file with an album download ID whose album
     * has not been requested yet first sends one "COL" request for the whole album; on success the
     * album is marked and this method runs again, now taking the single-song branch. Example: song
     * of an unrequested album → (albumDownloadID, albumID, "COL") → mark → (albumDownloadID,
     * itemID, itemType).
     */
    private void preDownloadMusic(DownloadFile file) {
        FileDownloadKeyBean key = FileDownloadKeyBean.fromDownloadFile(file);
        // A file removed from the queue while waiting is not requested.
        if (!DownloadManager.getInstance().containsDownloadId(file.getDownloadID())) return;

        String completeColId;
        String completeSongId;
        String completeType;
        String extendColId = null;
        boolean downloadAllSongs = false;
        if (TextUtils.isEmpty(file.getAlbumDownloadID()) || DownloadManager.getInstance().isAlbumPreDownloaded(key)) {
            completeSongId = file.getItemID();
            // Without an album, the file's own download ID stands in as the collection ID.
            completeColId = TextUtils.isEmpty(file.getAlbumDownloadID()) ?
                    file.getDownloadID() : file.getAlbumDownloadID();
            completeType = file.getItemType();
            extendColId = file.getColID();
        } else {
            downloadAllSongs = true;
            completeSongId = file.getAlbumID();
            completeColId = file.getAlbumDownloadID();
            completeType = "COL";
        }

        String quality = file.getQuality();

        String trackPoint = "";
        // The track point records the session, the download source ("Other" when none is stored)
        // and where the file is saved: "Phone" under the app directory, "SDCard" elsewhere. It is
        // encoded with ContentCodec.
        if ("EPISODE".equals(file.getItemType()) || "MUSIC".equals(file.getItemType())) {
            SourceEvtData sourceEvtData = file.getSourceEvtData();
            EvtData evtData = new EvtData();
            evtData.setActSessionId(MusicApplication.getInstance().getSessionId());
            if (sourceEvtData == null) {
                evtData.setDownloadSource("Other");
            } else {
                evtData.setDownloadSource(sourceEvtData.getDownloadSource());
            }
            String filePath = file.getMusicFile().getDownloadingFilePath();
            if (filePath == null || filePath.startsWith(CacheFiles.getBoomPlayerDir())) {
                evtData.setSaveSource("Phone");
            } else {
                evtData.setSaveSource("SDCard");
            }
            trackPoint = ContentCodec.encode(evtData.toJson());
        }

        // The request signature is the MD5 of the collection ID, the song ID and a fixed suffix,
        // in that order.
        String sign = Md5Utils.md5(completeColId + completeSongId + "SIGN_SALT_PLACEHOLDER");
        SubscriptionManager subscription = UserManager.getInstance().getSubscription();
        int subGrade = subscription != null ? subscription.getSubGrade() : 0;
        boolean finalDownloadAllSongs = downloadAllSongs;
        ApiClient.getMainApi().preDownloadInfo(completeColId,
                        completeSongId,
                        completeType,
                        subGrade,
                        "F",
                        sign, quality, extendColId, trackPoint)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map((io.reactivex.functions.Function<PreDownloadInfo, DownloadFile>) downInfo -> {
                    // A positive coin cost with a remaining balance updates the user's coin count.
                    // Both values go through Integer.parseInt, so a non-numeric value fails the
                    // request through onError.
                    int coin = downInfo.coin == null ? 0 : Integer.parseInt(downInfo.coin);
                    if (coin > 0 && downInfo.remainCoin != null) {
                        int remainCoinNew  = Integer.parseInt(downInfo.remainCoin);
                        UserManager.getInstance().setCoin(remainCoinNew);
                    }

                    if (finalDownloadAllSongs) {
                        file.albumPreDownloaded();
                        DownloadManager.getInstance().markAlbumPreDownloaded(file);
                    } else {
                        if (TextUtils.isEmpty(downInfo.downloadAddr))
                            throw new NullPointerException("predownload downloadAddr is empty");
                        // A relative address is turned into a full URL by ItemCache.buildMediaUrl.
                        String downloadAddr = downInfo.downloadAddr.startsWith("http") ? downInfo.downloadAddr : ItemCache.getInstance().buildMediaUrl(downInfo.downloadAddr);
                        // update downloading https url
                        file.setDownloadUrl(downloadAddr);
                        // A free download started while logged out, whose user has since logged
                        // in, is moved to the current user. The limit is released for the old
                        // owner, the file is reassigned, and the limit is taken again.
                        if (file.isUnLoginFreeDownload()) {
                            if (UserManager.getInstance().isLoggedIn()) {//login on the way
                                //Adjustment limit
                                DownloadManager.getInstance().adjustDownloadLimit(file, true);

                                file.reset2CurrentUser(UserManager.getInstance().getCurrentUid());

                                //Adjustment limit
                                DownloadManager.getInstance().adjustDownloadLimit(file, false);
                            }
                        }
                        // Saving the URL means a later run of processDownload goes straight to
                        // startDownload.
                        DownloadManager.getInstance().saveFile(file);
                    }
                    return file;
                })
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new Observer<DownloadFile>() {
                    @Override
                    public void onSubscribe(Disposable d) { }

                    @Override
                    public void onNext(DownloadFile file) {
                        // Runs on the main thread: an album-level success repeats the request for
                        // the song, and a song-level success starts the transfer.
                        if (finalDownloadAllSongs) {
                            preDownloadMusic(file);
                        } else {
                            startDownload(file);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleDownloadError(file, e);
                    }

                    @Override
                    public void onComplete() {}
                });
    }

    /**
     * Requests the address for an episode through ApiRequestHelper with a signed parameter set and
     * the same track point fields as music.
     */
    private void preDownloadEpisode(DownloadFile downloadFile) {
        SourceEvtData sourceEvtData = downloadFile.getSourceEvtData();
        EvtData evtData = new EvtData();
        evtData.setActSessionId(MusicApplication.getInstance().getSessionId());
        if (sourceEvtData == null) {
            evtData.setDownloadSource("Other");
        } else {
            evtData.setDownloadSource(sourceEvtData.getDownloadSource());
        }
        String filePath = downloadFile.getEpisode().getDownloadingFilePath();
        if (filePath == null || filePath.startsWith(CacheFiles.getBoomPlayerDir())) {
            evtData.setSaveSource("Phone");
        } else {
            evtData.setSaveSource("SDCard");
        }
        String trackPoint = ContentCodec.encode(evtData.toJson());

        ApiRequestHelper.SignedDownloadParams params = new ApiRequestHelper.SignedDownloadParams();
        params.downloadId = downloadFile.getDownloadID();
        params.itemId = downloadFile.getItemID();
        params.parentItemId = downloadFile.getColID();
        params.itemType = downloadFile.getItemType();
        SubscriptionManager subscription = UserManager.getInstance().getSubscription();
        int subGrade = subscription != null ? subscription.getSubGrade() : 0;
        params.subGrade = subGrade;
        params.isTry = "F";
        params.quality = downloadFile.getQuality();
        params.trackPoint = trackPoint;
        // Called after every field is set; any new field belongs above this call.
        params.sign();
        ApiRequestHelper
                .requestDownloadFile(params, (ThrowingFunction<PreDownloadInfoEpisode, DownloadFile>) downInfo -> {
                    if (downInfo == null || downInfo.getData() == null || TextUtils.isEmpty(downInfo.getData().downloadAddr))
                        throw new NullPointerException("predownload downloadAddr is empty");
                    // Only BP-resource episodes with a relative address pass through
                    // buildMediaUrl; other episodes use the address as returned.
                    String downloadAddr = downloadFile.getEpisode().isBpResource() && !downInfo.getData().downloadAddr.startsWith("http") ? ItemCache.getInstance().buildMediaUrl(downInfo.getData().downloadAddr) : downInfo.getData().downloadAddr;
                    // update downloading https url
                    downloadFile.setDownloadUrl(downloadAddr);
                    DownloadManager.getInstance().saveFile(downloadFile);
                    return downloadFile;
                }, new Observer<DownloadFile>() {
                    @Override
                    public void onSubscribe(Disposable d) { }

                    @Override
                    public void onNext(DownloadFile downloadFile) {
                        startDownload(downloadFile);
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleDownloadError(downloadFile, e);
                    }

                    @Override
                    public void onComplete() {}
                });
    }

    /**
     * Starts or continues the transfer into the downloading path, passing the known source size. A
     * file whose type has no downloading path is not started.
     */
    private void startDownload(DownloadFile file) {
        String type = file.getItemType();
        String filePath = null;
        if ("EPISODE".equals(type)) {
            filePath = file.getEpisode().getDownloadingFilePath();
        } else if ("MUSIC".equals(type)) {
            filePath = file.getMusicFile().getDownloadingFilePath();
        } else if ("VIDEO".equals(type)) {
            filePath = file.getVideoFile().getDownloadingFilePath();
        }
        if (filePath == null) return;

        Downloader.resume(file.getDownloadUrl(), // url
                filePath, // downloadingTmpFile abs path
                file.getSourceSize(), // total size
                new DownloadCallback(file));

        DownloadNotificationHelper.showDownloadingNotification(file.getName());
    }

    /**
     * Removes a file from the download flow. The transfer is cancelled only if the file is in
     * state 3, a tracking event is sent, and the limit count is released with true. Any exception
     * ends the method quietly.
     */
    public void removeDownload(DownloadFile file) {
        FileDownloadKeyBean key = FileDownloadKeyBean.fromDownloadFile(file);
        try {
            DownloadFile df = DownloadManager.getInstance().findFileByKey(key);
            if (df == null) return;
            if (DownloadManager.getInstance().getState(file.getDownloadID()) == 3) {
                try {
                    Downloader.cancel(df.getDownloadUrl());
                } catch (Exception ignored) {
                }
            }
            DownloadNotificationHelper.clearDownloadNotification();

            EvlEvent evlEvent = DownloadManager.getInstance().prepareEvlEvent(file);
            EvlTracker.getInstance().sendEvent(evlEvent);

            DownloadManager.getInstance().adjustDownloadLimit(file, true);

            DownloadStatusNotifier.notifyCancel(df);
            LiveEventBus.get("lib_head_list_reset").post("lib_head_list_reset");
            resumeWorker();
        } catch (Exception ignored) {

        }
    }


    /**
     * Bulk removal: cancels each transfer, collects tracking events and sends them in one batch.
     * For non-episode files with data version 2 or more, logged-out free downloads and
     * non-subscription downloads are counted for updateDownloadCounts. Example: three such songs
     * (one logged-out free, one non-subscription, one subscription) give counts (1, 1).
     */
    public void removeDownloads(List<DownloadFile> list) {
        if (list == null) return;
        try {
            int freeTrialCount = 0;
            int subscribeFreeCount = 0;
            List<EvlEvent> events = new ArrayList<>(list.size());
            for (DownloadFile f : list) {
                boolean isEpisode = "EPISODE".equals(f.getItemType());
                //Prepare bulk event data
                EvlEvent evlEvent = DownloadManager.getInstance().prepareEvlEvent(f);
                if (evlEvent != null) {
                    events.add(evlEvent);
                }

                try {
                    Downloader.cancel(f.getDownloadUrl());
                } catch (Exception ignored) {
                }
                DownloadStatusNotifier.notifyCancel(f);

                if (!isEpisode && f.getDataVersion() >= 2) {
                    if (f.isUnLoginFreeDownload()) {
                        freeTrialCount++;
                    } else if (!f.isSubscribeDownload()) {
                        subscribeFreeCount++;
                    }
                }
            }
            DownloadNotificationHelper.clearDownloadNotification();

            // Update free count
            DownloadManager.getInstance().updateDownloadCounts(freeTrialCount, subscribeFreeCount);

            EvlTracker.getInstance().sendEvents(events);
            LiveEventBus.get("lib_head_list_reset").post("lib_head_list_reset");
            resumeWorker();
        } catch (Exception ignored) {

        }
    }

    public void removeListener(DownloadProgressListener progressListener) {
        if (!listeners.contains(progressListener)) return;
        listeners.remove(progressListener);
    }

    /**
     * Lazy holder: the JVM initialises it once, on first access, so the instance and its worker
     * thread are created once even under concurrent calls.
     */
    private static final class InstanceHolder {
        private static final DownloadTaskManager instance = new DownloadTaskManager();
    }
}
