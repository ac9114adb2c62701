/*
 * Keeps a singleton in-memory index of download records loaded from DownloadDatabase: a state code
 * per download ID, a DownloadQueue of entries not in state 4, and a DownloadFileStore of state-4
 * entries. init loads the rows once, then rebuildQueues filters them by ownership and DRM, splits
 * them between queue and store, and recomputes the remaining download allowances kept in
 * UserManager. addToQueue, changeState and removeFromMemory keep the state map, queue or store and
 * the queued, paused and pending counters in step, and they persist changes asynchronously.
 * Counter changes pass through updateCountersAndNotify, which may show a prompt dialog on the top
 * activity.
 */
package com.obrerel.biz.download.utils;

import android.app.Activity;
import android.text.TextUtils;

import androidx.collection.ArraySet;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.DownloadFile;
import com.obrerel.model.MusicFile;
import com.obrerel.model.VideoFile;
import com.obrerel.model.podcast.Episode;
import com.obrerel.storage.cache.CacheFiles;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.util.StorageUtils;

import app.db.schema.DownloadDatabase;
import dialog.DialogHelper;
import app.manager.ActivityStack;
import app.net.HostConfig;
import prefs.PreferenceUtils;
import app.evl.tracking.EvlTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadManager {

    /**
     * Set by rebuildQueues from preferences keyed with the HostConfig.environment suffix,
     * defaulting to 5 and 9999 respectively.
     */
    public static int unLoginMaxDownload;
    public static int loginMaxDownload;

    /**
     * Set only by init after the first load; rebuildQueues returns at once while it is false.
     */
    private boolean loaded;
    /**
     * Every loaded or added record, one per download ID, whether or not rebuildQueues places it in
     * the queue or store.
     */
    private final List<DownloadFile> downloadFiles = new ArrayList<>();
    /**
     * Download ID to state code; containing a key is how the manager decides an ID is known, so
     * addToQueue refuses IDs already present here.
     */
    private final Map<String, Integer> downloadStates = new HashMap<>();
    /**
     * Album download IDs whose album is marked pre-downloaded; getTotalCoins skips album coins for
     * these.
     */
    private final Set<String> albumPreDownloadedIds = new HashSet<>();
    /**
     * Both this and pendingStore are replaced whole at the end of rebuildQueues rather than
     * cleared.
     */
    private DownloadQueue downloadQueue = new DownloadQueue();
    private DownloadFileStore pendingStore = new DownloadFileStore();
    /**
     * Incremented and decremented only in updateCountersAndNotify, keyed by state codes 1 and 3.
     */
    private int queuedCount;
    private int pausedCount;
    /**
     * Per-type counts of entries that reached state 4, reset to zero once the queue has nothing
     * queued or paused.
     */
    private int musicPendingCount;
    private int episodePendingCount;
    private int videoPendingCount;
    private DownloadDatabase downloadDatabase;
    /**
     * State-4 files whose item ID was already seen during rebuild, keyed by item ID so a later
     * file of the same item replaces an earlier one.
     */
    private final Map<String, DownloadFile> itemFiles = new HashMap<>();
    /**
     * Item ID to flag; after rebuildQueues only entries holding true remain.
     */
    private final Map<String, Boolean> freeDownloadFlags = new HashMap<>();

    /**
     * Each row carries the DownloadFile at index 0 and its Integer state at index 1; the database
     * is read outside the lock and only the in-memory maps are filled inside it.
     */
    private void loadDownloadList() {
        downloadDatabase = DownloadDatabase.getInstance();
        List<Object[]> dataList = downloadDatabase.getDownloadFiles();
        synchronized (this) {
            downloadStates.clear();
            downloadFiles.clear();
            albumPreDownloadedIds.clear();

            for (Object[] objs : dataList) {
                DownloadFile currDownloadFile = (DownloadFile) objs[0];
                int currStatus = (Integer) objs[1];
                // The first row for a download ID wins; later duplicates are dropped before they
                // reach any collection.
                if (downloadStates.containsKey(currDownloadFile.getDownloadID()))
                    continue;

                downloadStates.put(currDownloadFile.getDownloadID(), currStatus);
                downloadFiles.add(currDownloadFile);
                if (!TextUtils.isEmpty(currDownloadFile.getAlbumDownloadID())
                        && currDownloadFile.isAlbumPreDownloaded()) {
                    albumPreDownloadedIds.add(currDownloadFile.getAlbumDownloadID());
                }
                refreshDownloadedSize(currDownloadFile);
            }
        }
    }

    /**
     * Chooses the partially downloaded file path by item type; an unknown type or a missing file
     * leaves the stored size unchanged.
     */
    private void refreshDownloadedSize(DownloadFile file) {
        String filePath = null;
        String itemType = file.getItemType();
        if ("EPISODE".equals(itemType)) {
            filePath = file.getEpisode().getDownloadingFilePath();
        } else if ("MUSIC".equals(itemType)) {
            filePath = file.getMusicFile().getDownloadingFilePath();
        } else if ("VIDEO".equals(itemType)) {
            filePath = file.getVideoFile().getDownloadingFilePath();
        }

        if (filePath != null) {
            File downloadingFile = new File(filePath);
            if (downloadingFile.exists()) {
                file.setDownloadedSize(downloadingFile.length());
            }
        }
    }

    /**
     * Looks only in the queue, so a state-4 entry in the store gives false.
     */
    public boolean isInQueue(String downloadId, String itemType) {
        return downloadQueue.containsIds(downloadId, itemType);
    }

    public boolean isPaused(String downloadId) {
        return getState(downloadId) == 3;
    }

    /**
     * An empty queue gives false; any queued entry whose state is not 2 gives true.
     */
    public boolean hasUnfinishedTasks() {
        List<DownloadFile> list = getAllFiles();
        for (DownloadFile downloadFile : list) {
            if (getState(downloadFile.getDownloadID()) != 2) return true;
        }
        return false;
    }

    /**
     * Adds each delta to a UserManager limit, zero skipping it: the first to the download limit,
     * the second to the playlist limit; with a download limit of 3 and unlogCount -1 the limit
     * becomes 2.
     */
    public synchronized void updateDownloadCounts(int unlogCount, int logCount) {
        if (unlogCount != 0) {
            UserManager userManager = UserManager.getInstance();
            int oldUnlogMax = userManager.getDownloadLimit();
            UserManager.getInstance().setDownloadLimit(oldUnlogMax + unlogCount);
        }

        if (logCount != 0) {
            UserManager userManager = UserManager.getInstance();
            int oldLogMax = userManager.getPlaylistLimit();
            UserManager.getInstance().setPlaylistLimit(oldLogMax + logCount);
        }
    }

    public static DownloadManager getInstance() {
        return InstanceHolder.instance;
    }

    private DownloadManager() {
    }

    /**
     * The instance is created when this holder class is first initialized, which the JVM does once
     * and in a thread-safe way on the first getInstance call.
     */
    private static final class InstanceHolder {
        private static final DownloadManager instance = new DownloadManager();
    }

    /**
     * Synchronously rebuild the download file list and queue
     */
    public synchronized void rebuildQueues() {
        if (!loaded) return;
        unLoginMaxDownload = PreferenceUtils.getInt("un_login_max_download" + HostConfig.environment, 5);
        loginMaxDownload = PreferenceUtils.getInt("login_max_download" + HostConfig.environment, 9999);

        // Built into locals and swapped in at the end, so the old queue and store stay whole until
        // the swap.
        DownloadQueue rQueue = new DownloadQueue();
        DownloadFileStore rStore = new DownloadFileStore();
        int unLogCount = 0;
        int logCount = 0;
        // Storage volumes searched for the finished file of each entry, used below to drop state-4
        // entries with no file on disk.
        List<String> externalFilesDirs = StorageUtils.getExternalStoragePathsSafe(MusicApplication.getAppContext());
        String uid = UserManager.getInstance().getCurrentUid();
        itemFiles.clear();
        freeDownloadFlags.clear();
        queuedCount = 0;
        pausedCount = 0;
        Map<String, Boolean> itemFlags = new HashMap<>();
        for (DownloadFile file : downloadFiles) {
            boolean isFree = false;
            String filePath = null;
            Episode episode = file.getEpisode();
            MusicFile musicFile = file.getMusicFile();
            VideoFile videoFile = file.getVideoFile();
            if (episode != null) {
                filePath = CacheFiles.findExistingFile(episode.getFilePath(), externalFilesDirs, false);
                // Episodes survive only when DRM-protected and owned by the current uid; every
                // other episode is skipped, though its state stays in downloadStates.
                if (episode.isDrm() && !TextUtils.isEmpty(episode.getUid()) && episode.getUid().equals(uid)) {
                    //Download encrypted type and match uid
                } else continue;
            } else if (musicFile != null) {
                isFree = musicFile.isUnLoginFreeDownload();
                filePath = CacheFiles.findExistingFile(musicFile.getFilePath(), externalFilesDirs, false);
                // Music of file version 1 or with DRM must belong to the current user; otherwise
                // it is skipped, and a non-free one flags its item false.
                if (musicFile.getFileVersion() == 1 || musicFile.isDrm()) {
                    if (!musicFile.isBelongToMine(uid)) {
                        if (!isFree) {
                            freeDownloadFlags.put(file.getItemID(), false);
                        }
                        continue;
                    }
                }

            } else if (videoFile != null) {
                isFree = videoFile.isUnLoginFreeDownload();
                filePath = CacheFiles.findExistingFile(videoFile.getFilePath(), externalFilesDirs, false);
                // By operator precedence this skips version-1 or DRM videos whose uid is empty, or
                // whose uid differs while not free; an empty uid skips even a free video, but only
                // non-free ones flag the item false.
                if ((videoFile.getFileVersion() == 1 || videoFile.isDrm()) && (TextUtils.isEmpty(videoFile.getUid())
                        || !(videoFile.getUid().equals(uid)) && !isFree)) {
                    if (!isFree) {
                        freeDownloadFlags.put(file.getItemID(), false);
                    }
                    continue;
                }
            } else continue;
            Integer state = downloadStates.get(file.getDownloadID());
            // A missing state becomes 1, but such entries are then skipped by the containsKey
            // check below.
            state = state == null ? 1 : state;
            if (state == 4 && TextUtils.isEmpty(filePath)) continue;
            if (!downloadStates.containsKey(file.getDownloadID())) continue;

            String itemId = file.getItemID();
            Boolean isAdd = itemFlags.get(itemId);
            // A false flag left by an earlier skipped file of the same item turns true once a file
            // of that item is kept here.
            Boolean isFlags = freeDownloadFlags.get(itemId);
            if (isFlags != null && !isFlags) {
                freeDownloadFlags.put(itemId, true);
            }

            // Marks whether this file counts against the download allowances; only the first file
            // kept per item can count.
            boolean canLimit = false;
            if (state == 4) {
                // Only the first file of an item is stored and counted; later ones are kept by item ID
                if (isAdd != null && isAdd) {
                    itemFiles.put(itemId, file);
                } else {
                    rStore.addFile(file);
                    canLimit = true;
                }
            } else {
                //Download or paused
                if (isAdd == null || !isAdd) {
                    rQueue.addFile(file);
                    updateCountersAndNotify(file, -1, state);
                    canLimit = true;
                }
            }

            itemFlags.put(itemId, true);
            // Episodes and data versions below 2 never count; free files use the logged-out
            // allowance, others the logged-in one unless subscription downloads.
            if (canLimit && file.getDataVersion() >= 2 && !"EPISODE".equals(file.getItemType())) {
                if (isFree) {
                    /**free song */
                    unLogCount++;
                } else {
                    // The subscription download is not counted, but the free download is counted.
                    if (!file.isSubscribeDownload()) {
                        logCount++;
                    }
                }
            }
        }
        // Drops every item whose flag is still false or null, leaving only items that had a
        // skipped file followed by a kept one.
        Iterator<Map.Entry<String, Boolean>> iterator = freeDownloadFlags.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Boolean> next = iterator.next();
            Boolean value = next.getValue();
            if (value == null || !value) {
                iterator.remove();
            }
        }
        // Remaining allowance is maximum minus used: with a maximum of 5 and 2 free files counted,
        // the download limit becomes 3; it can go below zero.
        int unLogMax = unLoginMaxDownload - unLogCount;
        int logMax = loginMaxDownload - logCount;
        UserManager.getInstance().setDownloadLimit(unLogMax);
        UserManager.getInstance().setPlaylistLimit(logMax);
        // Scanned music is merged into the new store only after the swap, so it lands in the store
        // that readers now see.
        pendingStore = rStore;
        downloadQueue = rQueue;
        restorePendingMusic();
    }

    /**
     * Restore scanned music files that are missing from the store
     */
    public void restorePendingMusic() {
        // Adds scanned music files missing from the store and marks them state 4. One key object
        // is reused, and its download and music IDs are overwritten on each pass.
        List<DownloadFile> list = downloadDatabase.getScanDownloadFiles();
        if (list == null || list.isEmpty()) return;
        FileDownloadKeyBean bean = new FileDownloadKeyBean(null, "MUSIC");
        for (DownloadFile item : list) {
            if (item == null || item.getMusicFile() == null) continue;
            bean.setDownloadId(item.getDownloadID());
            bean.setMusicId(item.getMusicFile().getMusicID());
            if (!pendingStore.containsFile(bean)) {
                pendingStore.addFile(item);
                downloadStates.put(item.getDownloadID(), 4);
            }
        }
    }

    /**
     * mark album downloaded
     */
    void markAlbumPreDownloaded(DownloadFile downloadFile) {
        // Runs at most once per album ID; later files of an album already in the set return
        // without saving.
        if (downloadFile == null || TextUtils.isEmpty(downloadFile.getAlbumDownloadID())
                || albumPreDownloadedIds.contains(downloadFile.getAlbumDownloadID()))
            return;
        downloadFile.albumPreDownloaded();
        albumPreDownloadedIds.add(downloadFile.getAlbumDownloadID());
        saveFile(downloadFile);
    }

    /**
     * Hide this content from the download list
     */
    public void removeFromHistory(DownloadFile item) {
        // Only affects files held in the store; a queued file is left unchanged. The flag set here
        // is what getVisibleFiles filters on.
        FileDownloadKeyBean bean = FileDownloadKeyBean.fromDownloadFile(item);
        DownloadFile target = pendingStore.getFile(bean);
        if (target == null) return;
        target.setRemoveHistory(true);
        downloadDatabase.updateDownloadFileAsync(target);
    }

    /**
     * Persist memory cache data to database
     */
    public void saveFile(DownloadFile fileToSave) {
        if (fileToSave == null) {
            return;
        }
        downloadDatabase.updateDownloadFileAsync(fileToSave);
    }

    /**
     * The old state is uncounted and the new one counted, with -1 meaning no state on either side;
     * state 4 adds to the pending count for its type. When nothing is queued or paused and
     * something is pending, it prompts logged-out users about music or episodes, or shows the done
     * dialog for videos only, then resets the pending counts even without an activity. For
     * example, queued 1 moving to 4 leaves queued 0 and music pending 1, taking the first branch.
     */
    public synchronized void updateCountersAndNotify(DownloadFile downloadFile, int oldStatus, int status) {
        if (downloadFile == null) return;
        String itemType = downloadFile.getItemType();
        switch (oldStatus) {
            case 1:
                queuedCount--;
                break;
            case 3:
                pausedCount--;
                break;
        }

        switch (status) {
            case 1:
                queuedCount++;
                break;
            case 3:
                pausedCount++;
                break;
            case 4:
                if ("EPISODE".equals(itemType)) {
                    episodePendingCount++;
                } else if ("MUSIC".equals(itemType)) {
                    musicPendingCount++;
                } else if ("VIDEO".equals(itemType)) {
                    videoPendingCount++;
                }
                break;
        }
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (queuedCount == 0 && pausedCount == 0 && (musicPendingCount + episodePendingCount + videoPendingCount) > 0) {
            if (activity != null) {
                if (musicPendingCount != 0 || episodePendingCount != 0) {
                    if (!UserManager.getInstance().isLoggedIn()) {
                        DialogHelper.showDownloadPromptDialog(activity);
                    }
                } else {
                    DialogHelper.showAppDownloadDoneDialog(activity, 0, 0, videoPendingCount, true);
                }

            }
            musicPendingCount = 0;
            episodePendingCount = 0;
            videoPendingCount = 0;
        } else if (pausedCount == 0 && status != -1) {
            if (activity != null) {
                if (!UserManager.getInstance().isLoggedIn()) {
                    DialogHelper.showDownloadPromptDialog(activity);
                }
            }
        }

    }

    /**
     * Uses the same filters as the counting in rebuildQueues; true adds one back to the matching
     * allowance and false takes one away.
     */
    public synchronized void adjustDownloadLimit(DownloadFile file, boolean isCompleted) {
        if ("EPISODE".equals(file.getItemType())) return;
        if (file.getDataVersion() < 2 || file.isSubscribeDownload()) return;
        int offset = isCompleted ? 1 : -1;
        if (file.isUnLoginFreeDownload()) {
            updateDownloadCounts(offset, 0);
        } else {
            updateDownloadCounts(0, offset);
        }

    }

    /**
     * Returns false only when the download ID is already known; exceptions from any step are
     * caught and true is still returned.
     */
    synchronized boolean addToQueue(DownloadFile downloadFile) {
        try {
            String key = downloadFile.getDownloadID();
            if (downloadStates.containsKey(key)) return false;
            downloadStates.put(key, 1);
            updateCountersAndNotify(downloadFile, -1, 1);
            downloadQueue.addFile(downloadFile);
            downloadFiles.add(downloadFile);
            downloadDatabase.insertDownloadAsync(downloadFile);
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * Ignores unknown IDs, old states -1 and 4, unchanged states and files not in the queue.
     * Counters are updated from the old state before the map is written; pause changes memory
     * only, any other state is persisted, and state 4 also moves the file from queue to store.
     */
    synchronized void changeState(DownloadFile downloadFile, int newState) {
        FileDownloadKeyBean bean = FileDownloadKeyBean.fromDownloadFile(downloadFile);
        String key = bean.getDownloadId();
        if (!downloadStates.containsKey(key)) return;
        int oldState = downloadStates.get(key);
        if (oldState == -1 || oldState == 4 || oldState == newState)
            return;
        if (!downloadQueue.containsBean(bean)) return;
        updateCountersAndNotify(downloadFile, getState(downloadFile.getDownloadID()), newState);
        downloadStates.put(key, newState);
        // The paused state is not persisted
        if (newState == 3) return;
        downloadDatabase.updateDownloadStatusAsync(key, newState);
        if (newState != 4) return;
        DownloadFile pendingFile = downloadQueue.removeFile(bean);
        pendingStore.addFile(pendingFile);
    }

    /**
     * Delete download from memory and prepare EVL cleanup task
     */
    EvlEvent prepareEvlEvent(DownloadFile downloadFile) {
        // An empty download ID returns null with nothing changed; otherwise the record is deleted
        // asynchronously and from memory, and the delete event is returned for the caller to send.
        String downloadId = downloadFile.getDownloadID();
        if (TextUtils.isEmpty(downloadId)) return null;
        downloadDatabase.deleteDownloadRecordAsync(downloadId);
        removeFromMemory(downloadFile);
        return EvlEventFactory.buildDownloadDeleteEvent(downloadFile);
    }

    /**
     * Shared-scan items are deleted from the scan table by item ID and others from the download
     * table by download ID. Freed allowances are counted over all items but restored only when at
     * least one non-shared item exists; database and tracker calls run outside the lock.
     */
    void processBatch(List<DownloadFile> downloads) {
        if (downloads == null || downloads.size() == 0) return;
        ArraySet<String> sharedIds = new ArraySet<>();
        List<String> defIds = new ArrayList<>(downloads.size());
        List<EvlEvent> evlEvents = new ArrayList<>(downloads.size());
        int currUnLog = 0;
        int currLog = 0;
        synchronized (this) {
            for (DownloadFile item : downloads) {
                String itemType = item.getItemType();
                if (item.isSharedScan()) {
                    sharedIds.add(item.getItemID());
                } else {
                    defIds.add(item.getDownloadID());
                }

                removeFromMemory(item);
                EvlEvent event = EvlEventFactory.buildDownloadDeleteEvent(item);
                if (event != null) evlEvents.add(event);
                if (!"EPISODE".equals(itemType) && item.getDataVersion() >= 2) {
                    if (item.isUnLoginFreeDownload()) {
                        currUnLog++;
                    } else {
                        // The subscription download is not counted, but the free download is counted.
                        if (!item.isSubscribeDownload()) {
                            currLog++;
                        }
                    }
                }
            }
        }
        if (defIds.size() > 0) {
            downloadDatabase.deleteDownloadRecordsAsync(defIds);
            updateDownloadCounts(currUnLog, currLog);
        }
        downloadDatabase.deleteScanItems(sharedIds);
        EvlTracker.getInstance().sendEvents(evlEvents);
    }

    /**
     * Delete download from memory
     */
    synchronized void removeFromMemory(DownloadFile downloadFile) {
        // The state entry is removed first and unknown IDs return early. Non-4 entries come out of
        // the queue and are uncounted with new state -1; state-4 entries come out of the store,
        // falling back to itemFiles by item ID.
        String key = downloadFile.getDownloadID();
        FileDownloadKeyBean bean = FileDownloadKeyBean.fromDownloadFile(downloadFile);
        Integer oldState = downloadStates.remove(key);
        if (oldState == null) return;
        DownloadFile deletedFile;
        if (oldState != 4) {
            deletedFile = downloadQueue.removeFile(bean);
            updateCountersAndNotify(deletedFile, oldState, -1);
        } else {
            deletedFile = pendingStore.removeFile(bean);
            if (deletedFile == null) {
                deletedFile = itemFiles.remove(downloadFile.getItemID());
            }
        }
        if (deletedFile == null) return;
        downloadFiles.remove(deletedFile);
        albumPreDownloadedIds.remove(deletedFile.getAlbumDownloadID());
    }

    /**
     * Queue first, then store; null when neither holds the pair.
     */
    public DownloadFile findFile(String downloadId, String itemType) {
        DownloadFile file = downloadQueue.getFileByIds(downloadId, itemType);
        if (file == null) {
            file = pendingStore.findFile(downloadId, itemType);
        }
        return file;
    }
    public DownloadFile findPendingFile(String downloadId, String itemType){
        return pendingStore.findFile(downloadId, itemType);
    }

    /**
     * Sums only purchased entries of the queue. Album entries add the album coin once per album ID
     * and skip pre-downloaded albums; non-album entries add their coin only when the download URL
     * is empty. Two purchased tracks of one album with album coin 10 add 10 once.
     */
    public int getTotalCoins() {
        List<DownloadFile> downloads = getAllFiles();
        Set<String> countedAlbumIds = new HashSet<>();
        int total = 0;

        for (DownloadFile download : downloads) {
            if (!download.isPurchase()) {
                continue;
            }

            if (!TextUtils.isEmpty(download.getAlbumDownloadID())) {
                if (albumPreDownloadedIds.contains(download.getAlbumDownloadID()) || countedAlbumIds.contains(download.getAlbumDownloadID())) {
                    continue;
                }
                countedAlbumIds.add(download.getAlbumDownloadID());
                total += download.getAlbumCoin();
            } else if (TextUtils.isEmpty(download.getDownloadUrl())) {
                total += download.getCoin();
            }
        }
        return total;
    }

    public DownloadFile findQueuedFile(String downloadId, String itemType) {
        return downloadQueue.getFileByIds(downloadId, itemType);
    }

    public List<DownloadFile> getAllFiles() {
        return downloadQueue.getFiles();
    }

    public int getQueueSize() {
        return downloadQueue.size();
    }

    /**
     * Returns the store's episode list.
     */
    public synchronized List<DownloadFile> getPendingFiles() {
        return pendingStore.getEpisodeFiles();
    }

    public DownloadFile findFileByKey(FileDownloadKeyBean bean) {
        if (TextUtils.isEmpty(bean.getDownloadId())) return null;
        DownloadFile file = downloadQueue.getFileByBean(bean);
        return file != null ? file : pendingStore.getFile(bean);
    }

    /**
     * Returns the store's music list.
     */
    public synchronized List<DownloadFile> getStoredFiles() {
        return pendingStore.getMusicFiles();
    }

    DownloadFile getFileByItemId(String itemId) {
        return itemFiles.get(itemId);
    }

    /**
     * Walks the queue in insertion order; a state-3 entry stops the search, the first state-1
     * entry is returned, and other states are passed over.
     */
    public synchronized DownloadFile getNextWaitingFile() {
        List<DownloadFile> all = downloadQueue.getFiles();
        if (all.size() == 0) return null;
        for (int i = 0; i < all.size(); i++) {
            DownloadFile item = all.get(i);
            int currState = getState(item.getDownloadID());
            //Encountered the Pause in front, do not continue.
            if (currState == 3) return null;
            if (currState == 1) return item;
        }
        return null;
    }

    /**
     * Unknown IDs give -1, which callers such as changeState treat as no state.
     */
    public int getState(String downloadID) {
        Integer state = downloadStates.get(downloadID);
        if (state == null) {
            return -1;
        }
        return state;
    }

    /**
     * Gives 0 when no file is found or its ID is null, otherwise the state stored for that ID.
     */
    public int getStateByIds(String downloadId, String itemType) {
        DownloadFile downloadFile = findFile(downloadId, itemType);
        return downloadFile == null || downloadFile.getDownloadID() == null ? 0 : downloadStates.get(downloadFile.getDownloadID());
    }

    /**
     * Returns the store's video list; getVisibleFiles filters it further.
     */
    public synchronized List<DownloadFile> getDownloadedFiles() {
        return pendingStore.getVideoFiles();
    }

    public synchronized List<DownloadFile> getVisibleFiles() {
        List<DownloadFile> videos = getDownloadedFiles();
        List<DownloadFile> result = new ArrayList<>();
        for (DownloadFile download : videos) {
            if (!download.isRemoveHistory()) {
                result.add(download);
            }
        }
        return result;
    }

    /**
     * Unlike hasUnfinishedTasks, states 2 and 5 both count as inactive here.
     */
    public boolean hasActiveTasks() {
        List<DownloadFile> list = getAllFiles();
        for (DownloadFile item : list) {
            int state = getState(item.getDownloadID());
            if (state != 2 && state != 5) {
                return true;
            }
        }
        return false;
    }

    public void init() {
        // loaded must be true before rebuildQueues, which returns at once otherwise; later calls
        // do nothing.
        if (loaded) return;
        loadDownloadList();
        loaded = true;
        rebuildQueues();
    }


    /**
     * True only when the file is found in queue or store, has an album ID, and that ID is marked
     * pre-downloaded.
     */
    public boolean isAlbumPreDownloaded(FileDownloadKeyBean bean) {
        DownloadFile downloadFile = findFileByKey(bean);
        return downloadFile != null
                && !TextUtils.isEmpty(downloadFile.getAlbumDownloadID())
                && albumPreDownloadedIds.contains(downloadFile.getAlbumDownloadID());
    }

    public boolean hasPausedTasks() {
        return pausedCount > 0;
    }

    public boolean containsDownloadId(String downloadID) {
        return downloadStates.containsKey(downloadID);
    }
}
