/*
 * Keeps an in-memory catalogue of downloaded and locally scanned music, podcast episodes and
 * videos as a single shared instance, and keeps it in step with DownloadDatabase. Each media type
 * has a store (musicDao, episodeDao, videoDao) that answers queries, and a map of per-item info
 * rows that carries play counts, flags and timestamps. init loads the maps from the database
 * first, then the sync methods rebuild each store from DownloadManager's files and a
 * LocalMediaScanner scan. Each sync fills a fresh store, swaps it into the field, drops map
 * entries it did not confirm, queues database inserts and deletes, and posts the result through
 * LocalCacheBroadcaster. Add, remove and play-recording methods update the map, the current store
 * and the database row together.
 */
package com.obrerel.biz.download.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.collection.ArraySet;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.DownloadFile;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.OfflineColsInfo;
import com.obrerel.model.VideoExtraInfo;
import com.obrerel.model.VideoFile;
import com.obrerel.model.podcast.Episode;
import com.obrerel.storage.cache.CacheFiles;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.util.DownloadUtils;
import com.obrerel.util.LocalMediaScanner;
import com.obrerel.util.PermissionUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.db.schema.DownloadDatabase;
import app.manager.BackgroundExecutor;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import app.rx.android.MainThreadScheduler;
import playback.stats.PlaybackStats;

/**
 * Local playback cache manager
 */
public class DownloadCacheManager {

    /**
     * Set only at the end of init(), after the refresh dispatchers exist; the notify methods and
     * buildDownloadSnapshot do nothing until then.
     */
    private boolean initialized;
    /**
     * True only while init runs; a second init call made during that time returns at once instead
     * of reloading again.
     */
    private boolean initializing;

    /**
     * The holder class is initialised on first access, and the JVM runs class initialisation once
     * and thread-safely, so every caller gets the same instance.
     */
    public static DownloadCacheManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Created only at the end of init, which is why notifyMusicChanged and notifyVideoChanged
     * check initialized before dereferencing it.
     */
    private RefreshDispatcher musicStats;
    private RefreshDispatcher videoStats;
    /**
     * Replaced wholesale by syncMusic with a newly built store, so a reader sees whichever
     * instance was current when it read the field.
     */
    private OfflineMusicCache musicDao = new OfflineMusicCache();
    private EpisodeStore episodeDao = new EpisodeStore();
    private OfflineVideoManager videoDao = new OfflineVideoManager();
    /**
     * Per-track info rows, filled by reloadMusicInfos and kept in step by obtainMusicInfo,
     * removeMusic, syncMusic and updateMusicInfo; a concurrent map, so io-scheduler and
     * BackgroundExecutor tasks can read and write it without this object's lock.
     */
    private final Map<String, DownloadTaskInfo> musicInfoMap = new ConcurrentHashMap<>();

    /**
     * Per-video info rows keyed by video ID; entries whose exist flag is not set are pruned at the
     * end of syncVideo.
     */
    private final Map<String, VideoExtraInfo> videoInfoMap = new ConcurrentHashMap<>();
    /**
     * Per-episode info rows; the map is synchronized for single calls, and compound get-then-put
     * sequences also run inside methods synchronized on this instance.
     */
    private final Map<String, DownloadTaskInfo2> episodeInfoMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * Result of the last LocalMediaScanner scan that went through syncMusic; syncMusicAsync reuses
     * it so a background resync does not rescan storage.
     */
    private List<MusicFile> localMusicList = new ArrayList<>();
    private List<VideoFile> localVideoList = new ArrayList<>();

    /**
     * Optional callback; null is allowed and simply skips the reload notifications.
     */
    public DownloadCallback listener;

    private DownloadCacheManager() {
    }

    private static final class InstanceHolder {
        private static final DownloadCacheManager INSTANCE = new DownloadCacheManager();
    }

    /**
     * Order matters: the info maps are loaded before the syncs so that items already in the
     * database are found (newEntry false) and not inserted again, and the dispatchers come last.
     * While initialized is still false, syncMusic always broadcasts its result, whereas
     * syncEpisodes and syncVideo broadcast only when their retry flag is set or their stats have
     * counts.
     */
    public void init() {
        if (initialized || initializing) {
            return;
        }

        // The lock guards only the flag write; the reload work below runs without holding it.
        synchronized (this) {
            initializing = true;
        }

        reloadMusicInfos();
        reloadEpisodeInfos();
        reloadVideoInfos();

        // Runs before the dispatchers exist, so anything it triggers must not reach
        // notifyMusicChanged's dispatch, which the initialized check prevents.
        reloadLocalCache(true, false);

        reloadLocalVideos();

        musicStats = new RefreshDispatcher();
        videoStats = new RefreshDispatcher();

        synchronized (this) {
            initializing = false;
        }

        initialized = true;

    }

    /**
     * Clears and refills the map from the database rows keyed by getFilePath; when two rows share
     * a key, the first one read is kept and later ones are skipped.
     */
    private void reloadMusicInfos() {
        List<DownloadTaskInfo> infos = DownloadDatabase.getInstance().getMusicSorts();
        musicInfoMap.clear();
        for (DownloadTaskInfo downloadTaskInfo : infos) {
            if (musicInfoMap.containsKey(downloadTaskInfo.getFilePath())) {
                continue;
            }
            musicInfoMap.put(downloadTaskInfo.getFilePath(), downloadTaskInfo);
        }
    }

    /**
     * Same rebuild for videos, keyed by video ID, again keeping the first row for a duplicate ID.
     */
    private void reloadVideoInfos() {
        List<VideoExtraInfo> infos = DownloadDatabase.getInstance().getVideoSorts();
        videoInfoMap.clear();
        for (VideoExtraInfo videoExtraInfo : infos) {
            if (videoInfoMap.containsKey(videoExtraInfo.getVideoID())) {
                continue;
            }
            videoInfoMap.put(videoExtraInfo.getVideoID(), videoExtraInfo);
        }
    }

    /**
     * Order code comes from parseSortType; the store is asked for its column groups with group
     * mode 0, where getOfflineMusicSorted uses 1 and getMusicFolders uses 2.
     */
    public List<OfflineColsInfo> getOfflineArtists(String type) {
        int orderBy = parseSortType(type);
        return musicDao.getOfflineCols("All", orderBy, 0);
    }

    /**
     * Order code 0, the same code parseSortType gives for any type other than plays or date added.
     */
    public List<MusicFile> getAllMusic() {
        return musicDao.getMusicFiles("All", 0);
    }

    public List<MusicFile> getMusicSortedByName(String tab) {
        return musicDao.getMusicFiles(tab, 0);
    }

    /**
     * Order code 1 lines up with parseSortType's code for "SELECT_PLAYS".
     */
    public List<MusicFile> getMusicSortedByPlays(String tab) {
        return musicDao.getMusicFiles(tab, 1);
    }

    /**
     * Order code 2 lines up with parseSortType's code for "SELECT_DATA_ADDED".
     */
    public List<MusicFile> getMusicSortedByDateAdded(String tab) {
        return musicDao.getMusicFiles(tab, 2);
    }

    public synchronized List<MusicFile> getMusicList(String keyword) {
        return musicDao.search(keyword);
    }

    public MusicFile getMusic(String musicID) {
        return musicDao.getMusicFile(musicID);
    }

    /**
     * Counts every file in the current music store, downloaded and scanned alike, not only those
     * getLocalMusicFiles returns.
     */
    public int getLocalMusicCount() {
        return getAllLocalMusic().size();
    }

    /**
     * Copies the map values first so concurrent changes to musicInfoMap cannot disturb the loop.
     * Each info is resolved in the store by its getFilePath, and only files that exist there, are
     * local, and were not auto-downloaded are kept. Result order follows the map's iteration
     * order, which is not defined.
     */
    public List<MusicFile> getLocalMusicFiles() {
        List<MusicFile> result = new ArrayList<>();
        List<DownloadTaskInfo> info = new ArrayList<>(musicInfoMap.values());

        for (DownloadTaskInfo downloadTaskInfo : info) {
            MusicFile file = musicDao.getMusicFile(downloadTaskInfo.getFilePath());
            if (file != null && file.isLocal() && !downloadTaskInfo.isAutoDownload()) {
                result.add(file);
            }
        }

        return result;
    }

    /**
     * Determine if it is an external storage media file
     */
    public boolean isExternalFile(MusicFile musicFile) {
        // Null input counts as not external.
        if (musicFile == null) {
            return false;
        }

        // Platform files are never treated as external, whatever their path.
        if (musicFile.isPlatform()) {
            return false;
        }

        // A path under the primary external storage root, for example
        // "/storage/emulated/0/Music/a.mp3" with root "/storage/emulated/0", gives false; a path
        // on another volume such as "/storage/sdcard1/a.mp3" gives true.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        return !musicFile.getLocalFile().startsWith(path);
    }

    public List<OfflineColsInfo> getOfflineMusicSorted(String type) {
        int orderBy = parseSortType(type);
        return musicDao.getOfflineCols("All", orderBy, 1);
    }

    public List<OfflineColsInfo> getMusicFolders(String sort) {
        return musicDao.getOfflineCols(sort, 0, 2);
    }

    /**
     * "SELECT_PLAYS" gives 1, "SELECT_DATA_ADDED" gives 2, and null or any other string gives 0;
     * calling equals on the constant makes null input safe.
     */
    private int parseSortType(String type) {
        return "SELECT_PLAYS".equals(type) ? 1 : "SELECT_DATA_ADDED".equals(type) ? 2 : 0;
    }


    /**
     * Add podcast to local cache
     */
    public synchronized boolean addEpisode(Episode episode) {
        // Rejects null episodes and those without an existing file path before touching the map or
        // the store.
        if (episode == null)
            return false;
        if (!episode.isExistFilePath())
            return false;

        // An existing info row is reused; when there is none, obtainEpisodeInfo creates one and
        // the row is then inserted into the database.
        DownloadTaskInfo2 info = episodeInfoMap.get(episode.getEpisodeID());
        boolean newEntry = info == null;
        info = obtainEpisodeInfo(episodeDao, info, episode);

        if (info == null)
            return false;

        // Only new rows are inserted, because an existing entry already has its database row.
        if (newEntry) {
            DownloadDatabase.getInstance().insertEpisodeSortAsync(info);
        }
        return true;
    }

    /**
     * The database read happens outside the lock; the clear and refill happen inside it, so
     * synchronized readers never see a half-filled map. Rows are keyed by getUrl, the first
     * duplicate wins, and a null or empty result leaves the map empty.
     */
    public void reloadEpisodeInfos() {
        long start = System.currentTimeMillis();
        List<DownloadTaskInfo2> infos = DownloadDatabase.getInstance().getEpisodeSorts();
        String.valueOf(System.currentTimeMillis() - start);

        synchronized (this) {
            episodeInfoMap.clear();
            if (infos == null || infos.isEmpty())
                return;

            for (DownloadTaskInfo2 downloadTaskInfo : infos) {
                if (episodeInfoMap.containsKey(downloadTaskInfo.getUrl())) {
                    continue;
                }
                episodeInfoMap.put(downloadTaskInfo.getUrl(), downloadTaskInfo);
            }
        }
    }

    /**
     * Get podcast details
     */
    public Episode getEpisode(String episodeID) {
        // Reads the current episodeDao, which syncEpisodes may have swapped since the last call.
        return episodeDao.getEpisode(episodeID);
    }

    /**
     * Checks membership in the episode store, not in episodeInfoMap, so an episode with an info
     * row but no stored file reports false.
     */
    public boolean isEpisodeDownloaded(String episodeID) {
        return episodeDao.containsEpisode(episodeID);
    }

    public synchronized List<Episode> getEpisodesByStatus1(String source) {
        return episodeDao.getEpisodes(source, 1);
    }

    public synchronized List<Episode> getEpisodesByStatus0(String source) {
        return episodeDao.getEpisodes(source, 0);
    }

    public synchronized List<Episode> getEpisodesByStatus2(String source) {
        return episodeDao.getEpisodes(source, 2);
    }

    /**
     * Returns every track in the current store, downloaded and scanned alike.
     */
    public Collection<MusicFile> getAllLocalMusic() {
        return musicDao.getAll();
    }

    public synchronized List<MusicFile> searchMusicOrder2(String keyword) {
        return musicDao.getMusicFilesInGroup("All", 0, 2, keyword);
    }

    public synchronized List<MusicFile> searchMusic(String keyword) {
        return musicDao.getMusicFilesInGroup("All", 0, 0, keyword);
    }

    public synchronized List<MusicFile> searchMusicOrder1(String keyword) {
        return musicDao.getMusicFilesInGroup("All", 0, 1, keyword);
    }

    /**
     * Queries the column groups of the video store, not the music store, filtered by the keyword.
     */
    public synchronized List<OfflineColsInfo> getOtherFolders(String keyword) {
        return videoDao.getOfflineColumns(keyword, 0, 1);
    }

    /**
     * Returns the info's priority, which recordEpisodePlay raises by one on each play; 0 when
     * there is no info row.
     */
    private int episodeCount(String episodeID) {
        DownloadTaskInfo2 info = episodeInfoMap.get(episodeID);
        return info == null ? 0 : info.getPriority();
    }

    /**
     * Same lookup for music: priority raised by one per play in recordMusicPlay, 0 when there is
     * no row.
     */
    private int musicCount(String musicID) {
        DownloadTaskInfo info = musicInfoMap.get(musicID);
        return info == null ? 0 : info.getPriority();
    }

    /**
     * Only "EPISODE" and "MUSIC" are recognised; any other type, including null, gives false.
     */
    public boolean isDownloaded(String id, String type) {
        if ("EPISODE".equals(type)) {
            return isEpisodeDownloaded(id);
        }
        if ("MUSIC".equals(type)) {
            return isMusicDownloaded(id);
        }
        return false;
    }

    /**
     * Returns the play counter for the item. For example, a track whose info was loaded with
     * priority 2 and then played three times returns 5; unknown types return 0.
     */
    public int getDownloadCount(String id, String type) {
        if ("EPISODE".equals(type)) {
            return episodeCount(id);
        }
        if ("MUSIC".equals(type)) {
            return musicCount(id);
        }
        return 0;
    }

    /**
     * Play events for types other than EPISODE and MUSIC are ignored.
     */
    public void recordPlay(String contentID, String contentType) {
        if ("EPISODE".equals(contentType)) {
            recordEpisodePlay(contentID);
        } else if ("MUSIC".equals(contentType)) {
            recordMusicPlay(contentID);
        }
    }

    /**
     * The store receives the priority from before this play, then the row's priority goes up by
     * one. The downloadedSize field is set to the current time on the first play, when it is still
     * 0, and later plays leave it unchanged. totalSize is read as a millisecond time; when it
     * falls on today, the tip-shown date is updated. The row is then saved asynchronously.
     */
    private synchronized void recordEpisodePlay(String id) {
        DownloadTaskInfo2 downloadTaskInfo = episodeInfoMap.get(id);
        if (downloadTaskInfo == null)
            return;
        episodeDao.incrementPlayTimes(id, downloadTaskInfo.getPriority());
        downloadTaskInfo.setPriority(downloadTaskInfo.getPriority() + 1);
        // The first play marks the entry paused. buildDownloadSnapshot skips paused episodes, so a
        // played episode no longer shows in the tip.
        if (!downloadTaskInfo.isPaused()) {
            downloadTaskInfo.setPaused(true);
        }
        if (downloadTaskInfo.getDownloadedSize() == 0) {
            downloadTaskInfo.setDownloadedSize(System.currentTimeMillis());
        }

        if (downloadTaskInfo.getTotalSize() != 0 && DateUtils.isToday(downloadTaskInfo.getTotalSize())) {
            DownloadUtils.setDownloadTipShownDate(System.currentTimeMillis());
        }

        DownloadDatabase.getInstance().updateEpisodeSortAsync(id, downloadTaskInfo);
    }

    /**
     * Music counterpart of recordEpisodePlay without the object lock; the first play sets
     * cancelled, and buildDownloadSnapshot skips cancelled music, so a played track leaves the
     * download tip.
     */
    private void recordMusicPlay(String id) {
        DownloadTaskInfo downloadTaskInfo = musicInfoMap.get(id);
        if (downloadTaskInfo == null)
            return;

        musicDao.increasePlayTimes(id, downloadTaskInfo.getPriority());
        downloadTaskInfo.setPriority(downloadTaskInfo.getPriority() + 1);

        if (!downloadTaskInfo.isCancelled()) {
            downloadTaskInfo.setCancelled(true);
        }

        if (downloadTaskInfo.getDownloadedSize() == 0) {
            downloadTaskInfo.setDownloadedSize(System.currentTimeMillis());
        }

        if (downloadTaskInfo.getTimestamp() != 0 && DateUtils.isToday(downloadTaskInfo.getTimestamp())) {
            DownloadUtils.setDownloadTipShownDate(System.currentTimeMillis());
        }

        DownloadDatabase.getInstance().updateMusicSortAsync(id, downloadTaskInfo);
    }

    /**
     * Returns null for an empty ID or a track with no info row; otherwise the row's music brief.
     */
    public DownloadInfoBundle getDownloadProgress(String musicID) {
        if (TextUtils.isEmpty(musicID)) {
            return null;
        }

        DownloadTaskInfo info = musicInfoMap.get(musicID);
        if (info == null) {
            return null;
        }

        return info.getMusicBrief();
    }

    public synchronized List<Episode> getAllEpisodes(String source) {//All podcasts
        return episodeDao.getEpisodesByShow("All", 0, 0, source);
    }

    /**
     * Collects downloaded music and episodes (at most 100 items in total) for the download tip.
     */
    public DownloadUtils.DownloadState buildDownloadSnapshot() {
        // Before init completes this returns null rather than reading maps that are not yet
        // loaded.
        if (!initialized) {
            return null;
        }

        DownloadUtils.DownloadState tipData = new DownloadUtils.DownloadState();
        // A raw list, because it holds both MusicFile and Episode objects.
        List items = new ArrayList<>();
        int musicCount = 0;
        // A stored file counts as music only if its item ID is non-empty, it is present in the
        // store, and its info has a non-zero timestamp, status 2 or above and is not cancelled.
        // The size check stops additions at 100, but the loop still runs to the end.
        for (DownloadFile downloadFile : DownloadManager.getInstance().getStoredFiles()) {
            String itemID = downloadFile.getItemID();
            MusicFile musicFile = musicDao.getMusicFile(itemID);
            if (!TextUtils.isEmpty(itemID) && musicFile != null) {
                DownloadTaskInfo info = musicInfoMap.get(itemID);
                if (info != null && info.getTimestamp() != 0 && info.getStatus() >= 2 && !info.isCancelled() && items.size() < 100) {
                    musicCount++;
                    items.add(musicFile);
                }
            }
        }

        int episodeCount = 0;
        // Episodes come from pending files and fill only what music left of the 100 slots. For
        // example, with 80 qualifying tracks and 30 qualifying episodes, 20 episodes are added,
        // giving count 80 and total 100.
        for (DownloadFile downloadFile : DownloadManager.getInstance().getPendingFiles()) {
            String itemID = downloadFile.getItemID();
            Episode episode = episodeDao.getEpisode(itemID);
            if (!TextUtils.isEmpty(itemID) && episode != null) {
                DownloadTaskInfo2 info = episodeInfoMap.get(itemID);
                if (info == null || info.getTotalSize() == 0 || info.isPaused() || items.size() >= 100) {
                    continue;
                }
                episodeCount++;
                items.add(episode);
            }
        }

        // count holds only the music items and total holds both kinds; null is returned when
        // nothing qualified.
        if (items.size() > 0) {
            tipData.items = items;
            tipData.count = musicCount;
            tipData.total = musicCount + episodeCount;
            return tipData;
        }
        return null;
    }

    public VideoFile getVideo(String videoID) {
        return videoDao.getVideoFile(videoID);
    }

    public Collection<VideoFile> getAllVideos() {
        return videoDao.getAllVideoFiles();
    }

    public List<VideoFile> getVideosByKeyword(String keyword, String source) {
        return videoDao.getGroupVideoFiles(source, 0, 1, keyword);
    }

    /**
     * Add music files to the local cache
     */
    public boolean addMusic(MusicFile musicFile) {
        // Rejects null files and files without an existing path; otherwise obtainMusicInfo stores
        // the file, and a newly created info row is inserted into the database.
        if (musicFile == null)
            return false;
        if (!musicFile.isExistFilePath())
            return false;

        DownloadTaskInfo downloadTaskInfo = musicInfoMap.get(musicFile.getMusicID());
        boolean newEntry = downloadTaskInfo == null;
        downloadTaskInfo = obtainMusicInfo(musicDao, downloadTaskInfo, musicFile);
        if (downloadTaskInfo == null)
            return false;
        if (newEntry) {
            DownloadDatabase.getInstance().insertMusicSortAsync(downloadTaskInfo);
        }
        return true;
    }


    /**
     * Add video files to local cache
     */
    public boolean addVideo(VideoFile videoFile) {
        // Same flow for videos; obtainVideoInfo has no exception handling, so an exception it
        // throws reaches the caller.
        if (videoFile == null)
            return false;
        if (!videoFile.isExistFilePath())
            return false;

        VideoExtraInfo videoExtraInfo = videoInfoMap.get(videoFile.getVideoID());
        boolean newEntry = videoExtraInfo == null;
        videoExtraInfo = obtainVideoInfo(videoDao, videoExtraInfo, videoFile);
        if (videoExtraInfo == null)
            return false;
        if (newEntry)
            DownloadDatabase.getInstance().insertVideoSortAsync(videoExtraInfo);
        return true;
    }

    /**
     * The store is a parameter so syncEpisodes can fill a fresh store instead of the current one.
     * A new row takes the current user ID, the episode and show IDs, 0 and the current time. If
     * saving fails, null is returned and a new row is not put in the map. An existing key is never
     * overwritten. Any exception while building or saving also gives null.
     */
    private synchronized DownloadTaskInfo2 obtainEpisodeInfo(EpisodeStore episodeDao, DownloadTaskInfo2 info, Episode episode) {
        try {
            if (info == null) {
                info = new DownloadTaskInfo2(UserManager.getInstance().getCurrentUid(), episode.getEpisodeID(), episode.getBeShow().getShowID(), 0, System.currentTimeMillis());
            }

            if (!episodeDao.saveEpisode(episode, info))
                return null;

            if (!episodeInfoMap.containsKey(episode.getEpisodeID())) {
                episodeInfoMap.put(episode.getEpisodeID(), info);
            }
            return info;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Checks the current store. Inside syncMusic this is still the old store until the swap at the
     * end, so "not downloaded" there means the track was not in the previous pass.
     */
    public boolean isMusicDownloaded(String musicFileID) {
        return musicDao.contains(musicFileID);
    }

    public boolean isVideoDownloaded(String videoFileID) {

        return videoDao.containsVideo(videoFileID);
    }

    /**
     * A new row gets autoDownload set when the file is not local, and status 2. Every file that
     * reaches the store is marked finished, which is the flag syncMusic's prune loop keeps; a
     * failed store update or any exception returns null.
     */
    private DownloadTaskInfo obtainMusicInfo(OfflineMusicCache musicDao, DownloadTaskInfo info, MusicFile musicFile) {
        try {
            if (info == null) {
                boolean autoDownload =  !musicFile.isLocal();
                info = new DownloadTaskInfo(musicFile.getMusicID(), null, 0, System.currentTimeMillis(), autoDownload);
                info.setStatus(2);
            }

            info.setFinished(true);
            if (!musicDao.updateMusicFile(musicFile, info))
                return null;

            if (!musicInfoMap.containsKey(musicFile.getMusicID())) {
                musicInfoMap.put(musicFile.getMusicID(), info);
            }
            return info;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * setExist(true) marks the row as confirmed, so syncVideo's prune loop keeps it.
     */
    private VideoExtraInfo obtainVideoInfo(OfflineVideoManager videoDao, VideoExtraInfo info, VideoFile videoFile) {
        if (info == null) {
            boolean autoDownload = !videoFile.isLocal();
            info = new VideoExtraInfo(videoFile.getVideoID(), null, 0, System.currentTimeMillis(), autoDownload);
        }

        info.setExist(true);
        if (!videoDao.addVideoFile(videoFile, info))
            return null;

        if (!videoInfoMap.containsKey(videoFile.getVideoID())) {
            videoInfoMap.put(videoFile.getVideoID(), info);
        }
        return info;
    }

    public List<MusicFile> getMusicByStatus1(String source) {
        return musicDao.getMusicFiles(source, 1);
    }

    public List<MusicFile> getMusicByStatus0(String source) {
        return musicDao.getMusicFiles(source, 0);
    }

    public List<MusicFile> getMusicByStatus2(String source) {
        return musicDao.getMusicFiles(source, 2);
    }

    /**
     * Removes the given music files from the cache in the background
     */
    public void removeMusicFiles(List<MusicFile> adMusicDeletes) {
        if (adMusicDeletes.size() == 0)
            return;
        Observable.<List<String>>create(emitter -> collectDownloadedIds(adMusicDeletes, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(MainThreadScheduler.mainThread()).subscribe(strings -> {
            deleteMusicInfo(strings);
        });

    }

    /**
     * Takes the info out of the map first; with no info the store is left alone and null is
     * returned. The first file the store returns is the result.
     */
    private MusicFile removeMusic(String musicFileID) {
        DownloadTaskInfo downloadTaskInfo = musicInfoMap.remove(musicFileID);
        if (downloadTaskInfo == null)
            return null;

        List<MusicFile> musicInfos = musicDao.removeMusicFiles(musicFileID, downloadTaskInfo);
        if (musicInfos == null || musicInfos.isEmpty()) {
            return null;
        }

        MusicFile musicFile = musicInfos.get(0);
        Music music = downloadTaskInfo.getMusic();
        if (music == null)
            return musicFile;

        // Local and third-party tracks are also unkeyed by their Music ID and dropped from
        // localMusicList. Other tracks are unkeyed by file path, and leave localMusicList only
        // when the store returned more than one file.
        if (musicFile.isLocal() || musicFile.isThirdPartMusic()) {
            musicInfoMap.remove(music.getMusicID());
            localMusicList.remove(musicFile);
        } else {
            musicInfoMap.remove(downloadTaskInfo.getFilePath());
            if (musicInfos.size() > 1)
                localMusicList.remove(musicFile);
        }

        return musicFile;
    }

    /**
     * An empty list queues no delete.
     */
    private static void deleteMusicInfo(List<String> delete) throws Exception {
        if (delete.size() > 0)
            DownloadDatabase.getInstance().deleteMusicSortsAsync(delete);
    }

    /**
     * Removes every given video from memory, but queues a database delete only for those whose
     * info isSync. The flag is read before removeVideo, because removeVideo takes the entry out of
     * the map. Only videos the store actually removed are returned.
     */
    public List<VideoFile> removeVideos(List<VideoFile> removes) {
        List<String> removeList = new ArrayList<>();
        List<VideoFile> videoFiles = new ArrayList<>();
        for (VideoFile videoFile : removes) {
            String videoFileID = videoFile.getVideoID();
            VideoExtraInfo videoExtraInfo = videoInfoMap.get(videoFileID);
            if (videoExtraInfo != null && videoExtraInfo.isSync()) {
                removeList.add(videoFileID);
            }
            VideoFile removedFile = removeVideo(videoFileID);
            if (removedFile != null)
                videoFiles.add(removedFile);
        }

        if (removeList.size() > 0)
            DownloadDatabase.getInstance().deleteVideoSortsAsync(removeList);

        return videoFiles;
    }

    /**
     * Without an info row nothing is removed from the store; localVideoList changes only for local
     * videos.
     */
    private VideoFile removeVideo(String videoFileID) {
        VideoExtraInfo videoExtraInfo = videoInfoMap.remove(videoFileID);
        if (videoExtraInfo == null) {
            return null;
        }
        VideoFile videoFile = videoDao.removeVideoFile(videoFileID, videoExtraInfo);
        if (videoFile != null && videoFile.isLocal())
            localVideoList.remove(videoFile);
        return videoFile;
    }

    public List<VideoFile> getVideoByStatus0(String source) {
        return videoDao.getVideoFiles(source, 0);
    }

    public List<VideoFile> getVideoByStatus2(String source) {
        return videoDao.getVideoFiles(source, 2);
    }


    /**
     * The autoDownload flag is read before removeMusic runs, because removeMusic takes the entry
     * out of the map. Each element is cast to MusicFile. One list of IDs is emitted, then the
     * stream completes.
     */
    private void collectDownloadedIds(List adMusicDeletes, ObservableEmitter<List<String>> emitter) throws Exception {
        List<String> delete = new ArrayList<>();
        for (Object entry : adMusicDeletes) {
            MusicFile musicInfo = (MusicFile) entry;
            String musicFileID = musicInfo.getMusicID();
            DownloadTaskInfo downloadTaskInfo = musicInfoMap.get(musicFileID);
            if (downloadTaskInfo != null && downloadTaskInfo.isAutoDownload())
                delete.add(musicFileID);
            removeMusic(musicFileID);
        }
        emitter.onNext(delete);
        emitter.onComplete();
    }

    /**
     * Returns early when there is no row or the row is already finished, so markPlayerOver and the
     * database update run at most once per entry.
     */
    public synchronized void markEpisodeCompleted(String episodeId) {
        DownloadTaskInfo2 downloadTaskInfo = episodeInfoMap.get(episodeId);
        if (downloadTaskInfo == null || downloadTaskInfo.isFinished()) {
            return;
        }

        downloadTaskInfo.setFinished(true);
        episodeDao.markPlayerOver(episodeId);
        DownloadDatabase.getInstance().updateEpisodeSortAsync(episodeId, downloadTaskInfo);
    }

    /**
     * Null or empty input gives a new empty list. Database keys come from each row's getUrl and
     * are collected before removeEpisode drops the row.
     */
    public List<Episode> removeEpisodes(List<Episode> episodes) {
        if (episodes == null || episodes.size() == 0)
            return new ArrayList<>();
        List<String> delete = new ArrayList<>();
        List<Episode> result = new ArrayList<>();
        for (Episode episode : episodes) {
            DownloadTaskInfo2 info = episodeInfoMap.get(episode.getEpisodeID());
            if (info != null) {
                delete.add(info.getUrl());
            }
            Episode episode1 = removeEpisode(episode.getEpisodeID());
            if (episode1 != null)
                result.add(episode1);
        }

        if (delete.size() > 0)
            DownloadDatabase.getInstance().deleteEpisodeSortsAsync(delete);

        return result;
    }

    /**
     * Drops the map entry even when the store has no such episode, in which case null is returned.
     */
    private synchronized Episode removeEpisode(String episodeId) {
        episodeInfoMap.remove(episodeId);

        Episode episode = episodeDao.removeEpisode(episodeId);

        return episode;

    }

    /**
     * Ignored until init has created the dispatchers.
     */
    public void notifyMusicChanged() {
        if (!initialized) {
            return;
        }

        musicStats.dispatch("MUSIC");
    }

    public void notifyVideoChanged() {
        if (!initialized) {
            return;
        }

        videoStats.dispatch("VIDEO");
    }

    /**
     * Runs on the BackgroundExecutor write queue, reusing the last scanned music list, and syncs
     * episodes after music. retryfail makes both passes broadcast even with empty stats.
     */
    public void syncMusicAsync(boolean retryfail) {
        BackgroundExecutor.getInstance().postWrite(new Runnable() {
            @Override
            public void run() {
                syncMusic(localMusicList, retryfail);
                syncEpisodes(retryfail);
            }
        });
    }

    /**
     * noLimit makes the video sync broadcast even when its stats are empty.
     */
    public void syncVideoAsync(boolean noLimit) {
        BackgroundExecutor.getInstance().postWrite(new Runnable() {
            @Override
            public void run() {
                syncVideo(localVideoList, noLimit);
            }
        });
    }

    /**
     * Checks the storage permission that PermissionUtils picks for code 712, scans local music,
     * syncs it, then syncs episodes. Any exception is swallowed, which skips the listener call and
     * the event for that pass. The local-media event is posted when the store holds tracks or the
     * permission is granted.
     */
    public void reloadLocalCache(boolean init, boolean delete_audio) {
        try{
            String permission = PermissionUtils.getStoragePermissionByType(712);
            boolean hasStoragePermission = PermissionUtils.hasPermission(MusicApplication.getInstance(), permission);
            List<MusicFile> localMusicList = LocalMediaScanner.listMusic(MusicApplication.getInstance());
            syncMusic(localMusicList, false);
            // Assigned only after syncMusic returns, so if the scan or sync throws, the previous
            // list stays in place.
            this.localMusicList = localMusicList;

            syncEpisodes(false);

            if (listener != null)
                listener.onMusicReloaded();

            if (musicDao.size() > 0 || hasStoragePermission)
                LiveEventBus.get("notification_init_local_media_cache", String.class).post(null);
        } catch (Exception ex) {

        }
    }

    /**
     * Unlike reloadLocalCache there is no exception handling here, so a scan failure reaches the
     * caller and the listener is not called.
     */
    public void reloadLocalVideos() {
        List<VideoFile> videoFiles = LocalMediaScanner.listVideos(MusicApplication.getInstance());
        syncVideo(videoFiles, false);
        localVideoList = videoFiles;
        if (listener != null) {
            listener.onVideosReloaded();
        }
    }

    /**
     * The whole rebuild holds this object's lock. A fresh store is filled from pending downloads,
     * skipping DRM episodes of other users. Episodes whose file cannot be found are unkeyed and
     * removed from DownloadManager's memory. isEpisodeDownloaded still reads the old store here,
     * so the retry counter counts episodes that were stored before and are now missing. The
     * download counter counts episodes that were not stored before.
     */
    private void syncEpisodes(boolean retryfail) {
        synchronized (this) {
            List<DownloadFile> downloadFiles = DownloadManager.getInstance().getPendingFiles();
            List<DownloadTaskInfo2> newInfos = new ArrayList<>();
            final EpisodeStore newEpisodeDao = new EpisodeStore();
            String userId = UserManager.getInstance().getCurrentUid();
            PlaybackStats playbackStats = new PlaybackStats();

            for (DownloadFile downloadFile : downloadFiles) {
                Episode episode = downloadFile.getEpisode();
                if (episode == null)
                    continue;

                String episodeID = episode.getEpisodeID();
                DownloadTaskInfo2 downloadTaskInfo = episodeInfoMap.get(episodeID);

                boolean newEntry = downloadTaskInfo == null;

                // DRM episodes are only kept for the user who downloaded them
                if (episode.isDrm() && (TextUtils.isEmpty(episode.getUid()) || !episode.getUid().equals(userId)))
                    continue;

                String realPath = CacheFiles.findExistingFile(episode.getFilePath(), CacheFiles.getStorageRoots(), false);

                if (TextUtils.isEmpty(realPath)) {
                    episodeInfoMap.remove(episodeID);
                    DownloadManager.getInstance().removeFromMemory(downloadFile);

                    if (isEpisodeDownloaded(episodeID)) {
                        playbackStats.incrementRetryCount();
                    }

                    continue;
                }

                // The resolved path is written back into the episode taken from the DownloadFile,
                // so the store holds the path that was actually found.
                episode.setLocalFile(realPath);

                downloadTaskInfo = obtainEpisodeInfo(newEpisodeDao, downloadTaskInfo, episode);

                if (downloadTaskInfo == null)
                    continue;

                if (newEntry) {
                    newInfos.add(downloadTaskInfo);
                }

                if (!isEpisodeDownloaded(episodeID)) {
                    playbackStats.incrementDownloadCount();
                }
            }

            // The swap happens only after the loop, so the isEpisodeDownloaded checks above all
            // compare against the previous pass.
            this.episodeDao = newEpisodeDao;
            if (newInfos.size() > 0) {
                DownloadDatabase.getInstance().insertEpisodeSortsAsync(newInfos);
            }

            // Broadcasts after init, on retry, or when new downloads appeared; the first sync
            // during init broadcasts only in the last case.
            if (initialized || retryfail || playbackStats.hasDownloads()) {
                LocalCacheBroadcaster.postEpisodeCacheChanged(playbackStats);
            }
        }
    }

    /**
     * Builds a fresh music store from stored downloads and the scanned list, then prunes
     * musicInfoMap of rows not marked finished and swaps the store in. The isMusicDownloaded calls
     * read the old store, so the counters separate tracks that vanished from tracks that newly
     * appeared.
     */
    private void syncMusic(List<MusicFile> localList, boolean retryfail) {
        List<DownloadFile> downloadFiles = DownloadManager.getInstance().getStoredFiles();
        List<DownloadTaskInfo> newItems = new ArrayList<>();
        final OfflineMusicCache newMusicDao = new OfflineMusicCache();
        String userId = UserManager.getInstance().getCurrentUid();
        PlaybackStats playbackStats = new PlaybackStats();
        ArraySet<String> deleted = new ArraySet<>();
        List<String> toRemove = new ArrayList<>();

        for (DownloadFile downloadFile : downloadFiles) {
            MusicFile musicFile = downloadFile.getMusicFile();
            if (musicFile == null)
                continue;

            String musicFileID = musicFile.getMusicID();
            DownloadTaskInfo downloadTaskInfo = musicInfoMap.get(musicFileID);

            boolean newEntry = downloadTaskInfo == null;

            // Existing rows are marked finished before the ownership check, so rows for files
            // skipped below still survive the prune loop.
            if (!newEntry)
                downloadTaskInfo.setFinished(true);

            // A file is processed unless it is version 1 or DRM and does not belong to the current
            // user; such files are left out of the new store without any other change.
            if (!((musicFile.getFileVersion() == 1 || musicFile.isDrm()) && !musicFile.isBelongToMine(userId))) {
                String realPath = CacheFiles.findExistingFile(musicFile.getFilePath(), CacheFiles.getStorageRoots(), downloadFile.isSharedScan());

                // A file that cannot be found is unkeyed, dropped from DownloadManager's memory
                // and passed to adjustDownloadLimit. Shared-scan entries are also queued for
                // deletion from both the sort rows and the scan items.
                if (TextUtils.isEmpty(realPath)) {
                    musicInfoMap.remove(musicFileID);
                    DownloadManager.getInstance().removeFromMemory(downloadFile);
                    DownloadManager.getInstance().adjustDownloadLimit(downloadFile, true);
                    if (isMusicDownloaded(musicFileID)) {
                        playbackStats.incrementSongPlays();
                    }

                    if (downloadFile.isSharedScan()) {
                        toRemove.add(musicFileID);
                        deleted.add(musicFileID);
                    }

                    continue;
                }

                musicFile.setLocalFile(realPath);

                downloadTaskInfo = obtainMusicInfo(newMusicDao, downloadTaskInfo, musicFile);

                if (downloadTaskInfo == null)
                    continue;

                if (newEntry) {
                    newItems.add(downloadTaskInfo);
                }

                if (!isMusicDownloaded(musicFileID)) {
                    playbackStats.incrementDownloadCount();
                }
            }
        }

        for (MusicFile item : localList) {
            String localFile = item.getFilePath();

            if (TextUtils.isEmpty(localFile))
                continue;

            String musicFileID = item.getMusicID();

            File file = new File(localFile);

            // Local files of 516 KB or less are not cached
            if (!file.exists() || !file.canRead() || !(file.length() > 516 * 1024)) {
                if (isMusicDownloaded(musicFileID)) {
                    playbackStats.incrementShareCount();
                }
                continue;
            }

            DownloadTaskInfo info = musicInfoMap.get(musicFileID);

            boolean newEntry = info == null;

            info = obtainMusicInfo(newMusicDao, info, item);

            if (info == null)
                continue;

            if (newEntry) {
                newItems.add(info);
            }

            if (!isMusicDownloaded(musicFileID)) {
                playbackStats.incrementFollowCount();
            }

            info.isAutoDownload();
        }

        // Any row that neither loop marked finished is removed here and its key is queued for
        // database deletion.
        for (Iterator<Map.Entry<String, DownloadTaskInfo>> it = musicInfoMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, DownloadTaskInfo> entry = it.next();
            DownloadTaskInfo info = entry.getValue();

            if (!info.isFinished()) {
                toRemove.add(entry.getKey());
                it.remove();
            }
        }

        // The old store is emptied before the field points at the new one.
        if (musicDao != null) {
            musicDao.clear();
        }
        this.musicDao = newMusicDao;

        if (newItems.size() > 0) {
            DownloadDatabase.getInstance().insertMusicSortsAsync(newItems);
        }

        if (toRemove.size() > 0) {
            DownloadDatabase.getInstance().deleteMusicSortsAsync(toRemove);
        }

        if (deleted.size() > 0) {
            DownloadDatabase.getInstance().deleteScanItems(deleted);
        }

        // Broadcasts during init, on retry, or when any counter is non-zero.
        if (!initialized || retryfail || playbackStats.hasAnyPlays() || playbackStats.hasFollowOrShare()) {
            new StringBuilder().append(playbackStats.getSongPlays()).append("---").
                    append(playbackStats.getVideoPlays()).append("---").
                    append(playbackStats.getFollowCount()).append("---").
                    append(playbackStats.getShareCount());
            LocalCacheBroadcaster.postMusicCacheChanged(playbackStats);
        }
    }

    /**
     * Same rebuild as syncMusic, with exist in place of finished. New infos are inserted into the
     * database one at a time.
     */
    private void syncVideo(List<VideoFile> localList, boolean noLimit) {
        // Reads DownloadManager's downloaded files, where music reads stored files and episodes
        // read pending files. The old video store is replaced without being cleared.
        List<DownloadFile> downloadFiles = DownloadManager.getInstance().getDownloadedFiles();
        List<VideoExtraInfo> newItems = new ArrayList<>();
        final OfflineVideoManager newVideoDao = new OfflineVideoManager();
        String userId = UserManager.getInstance().getCurrentUid();
        PlaybackStats playbackStats = new PlaybackStats();

        for (DownloadFile downloadFile : downloadFiles) {
            VideoFile videoFile = downloadFile.getVideoFile();
            if (videoFile == null)
                continue;

            String videoFileID = videoFile.getVideoID();
            VideoExtraInfo downloadTaskInfo = videoInfoMap.get(videoFileID);
            boolean newEntry = downloadTaskInfo == null;

            // Marked before the ownership check, so rows of skipped videos still survive the prune
            // loop below.
            if (!newEntry) {
                downloadTaskInfo.setExist(true);
            }

            // Skips version-1 or DRM videos that have no owner, or whose owner is another user
            // unless isUnLoginFreeDownload is set.
            if (((videoFile.getFileVersion() == 1 || videoFile.isDrm())) && (TextUtils.isEmpty(videoFile.getUid()) || (!videoFile.getUid().equals(userId) && !videoFile.isUnLoginFreeDownload()))) {
                continue;
            }

            String realPath = CacheFiles.findExistingFile(videoFile.getFilePath(), CacheFiles.getStorageRoots(), false);

            if (TextUtils.isEmpty(realPath)) {
                videoInfoMap.remove(videoFileID);
                DownloadManager.getInstance().removeFromMemory(downloadFile);
                DownloadManager.getInstance().adjustDownloadLimit(downloadFile, true);

                if (isVideoDownloaded(videoFileID)) {
                    playbackStats.incrementReplayCount();
                }
                continue;
            }

            videoFile.setLocalPath(realPath);
            // A null result from obtainVideoInfo is tolerated here. The download counter below is
            // updated either way.
            downloadTaskInfo = obtainVideoInfo(newVideoDao, downloadTaskInfo, videoFile);
            if (newEntry && downloadTaskInfo != null) {
                newItems.add(downloadTaskInfo);
            }

            if (!isVideoDownloaded(videoFileID)) {
                playbackStats.incrementSkipCount();
            }
        }

        for (VideoFile item : localList) {
            String localFile = item.getFilePath();

            if (TextUtils.isEmpty(localFile))
                continue;

            String videoFileID = item.getVideoID();
            File file = new File(localFile);
            // Same 528,384-byte strict threshold as the music scan.
            if (!file.exists() || !file.canRead() || !(file.length() > 516 * 1024)) {
                if (isVideoDownloaded(videoFileID)) {
                    playbackStats.incrementAdClickCount();
                }
                continue;
            }

            VideoExtraInfo info = videoInfoMap.get(videoFileID);
            boolean newEntry = info == null;

            info = obtainVideoInfo(newVideoDao, info, item);

            if (newEntry && info != null) {
                newItems.add(info);
            }

            if (!isVideoDownloaded(videoFileID)) {
                playbackStats.incrementAdCount();
            }
        }

        List<String> toRemove = new ArrayList<>();
        for (Iterator<Map.Entry<String, VideoExtraInfo>> it = videoInfoMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, VideoExtraInfo> entry = it.next();
            VideoExtraInfo info = entry.getValue();

            // Rows not confirmed by either loop are dropped here and their keys queued for
            // database deletion.
            if (!info.isExist()) {
                toRemove.add(entry.getKey());
                it.remove();
            }
        }

        this.videoDao = newVideoDao;

        for (VideoExtraInfo info : newItems) {
            DownloadDatabase.getInstance().insertVideoSortAsync(info);
        }

        if (toRemove.size() > 0) {
            DownloadDatabase.getInstance().deleteVideoSortsAsync(toRemove);
        }

        // Broadcasts after init, when noLimit is set, or when either counter has counts.
        if (initialized || noLimit || playbackStats.hasSkips() || playbackStats.hasAds()) {
            LocalCacheBroadcaster.postVideoCacheChanged(playbackStats);
        }
    }

    /**
     * Only tracks present in both the store and the map are changed. Each such row gets the Music
     * object from the given map, which may be null, and is forced to autoDownload. It is also
     * keyed under that Music's ID, so one row can be reachable under two keys. The method returns
     * true in every case.
     */
    public boolean updateMusicInfo(List<MusicFile> musicFiles, Map<String, Music> music) {
        List<DownloadTaskInfo> modified = new ArrayList<>();
        for (MusicFile musicFile : musicFiles) {
            String musicID = musicFile.getMusicID();
            DownloadTaskInfo info = musicInfoMap.get(musicID);
            if (musicDao.contains(musicID)) {
                if (info != null) {
                    Music m = music.get(musicID);
                    info.setMusic(m);
                    info.setAutoDownload(true);
                    musicDao.replaceMusicFile(musicFile, info);
                    modified.add(info);

                    if (m != null) {
                        musicInfoMap.put(m.getMusicID(), info);
                    }
                }
            }
        }
        if (modified.size() > 0) {
            DownloadDatabase.getInstance().updateMusicSortsAsync(modified);
        }
        return true;
    }

}
