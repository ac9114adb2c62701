/*
 * Keeps an in-memory index of offline music files keyed by music id and answers the offline
 * library's listing, grouping and search queries. Listings pass each file through matchesFilter,
 * which requires the file to exist on disk and applies a tab rule. Grouping by artist, album or
 * parent folder feeds getOfflineCols and getMusicFilesInGroup. When a download task carries a
 * platform Music, updateMusicFile and replaceMusicFile re-key a local file under that Music's id.
 * removeMusicFiles drops a file together with its companion entry.
 */
package com.obrerel.biz.download.utils;

import android.content.Context;
import android.text.TextUtils;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.OfflineColsInfo;
import com.obrerel.model.OfflineColsInfoSortValue;
import com.obrerel.storage.cache.CoverCache;
import com.obrerel.storage.cache.FavoriteCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.util.FormatUtils;
import com.galviza.obrerel.lite.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import app.manager.ActivityStack;

public class OfflineMusicCache {
    /**
     * Shared by every method. ConcurrentHashMap rejects null keys and values, so putting a file
     * whose music id is null throws.
     */
    private final Map<String, MusicFile> musicFiles = new ConcurrentHashMap<>();

    /**
     * groupType 0 groups by artist, 1 by album and 2 by parent folder, and any other value yields
     * an empty key. Empty keys become "Unknown". Group keys are ordered by
     * LetterFirstStringComparator, and each group is a TreeSet ordered by
     * MusicFileComparator(popularitySort), so files that compare equal in it keep only one entry.
     */
    private TreeMap<String, TreeSet<MusicFile>> groupMusicFiles(int popularitySort, int groupType) {
        TreeMap<String, TreeSet<MusicFile>> data = new TreeMap<>(new LetterFirstStringComparator());
        for (Entry<String, MusicFile> entry : this.musicFiles.entrySet()) {
            if (entry.getValue() != null) {
                String groupKey;
                if (groupType == 1) {
                    groupKey = entry.getValue().getAlbumt();
                } else if (groupType == 0) {
                    groupKey = entry.getValue().getArtist();
                } else if (groupType == 2) {
                    groupKey = getParentPath(entry.getValue().getFilePath());
                } else {
                    new Throwable("groupType error = " + groupType);
                    groupKey = "";
                }
                if (TextUtils.isEmpty(groupKey)) {
                    groupKey = "Unknown";
                }
                TreeSet<MusicFile> group = data.get(groupKey);
                if (group == null) {
                    group = new TreeSet<>(new MusicFileComparator(popularitySort));
                    data.put(groupKey, group);
                }
                group.add(entry.getValue());
            }
        }
        return data;
    }

    private String getParentPath(String filePath) {
        // Example: "/sdcard/Music/a.mp3" gives "/sdcard/Music". "a.mp3" or "/a.mp3", where the
        // slash is missing or at index 0, is returned unchanged.
        int end = filePath.lastIndexOf("/");
        return end > 0 ? filePath.substring(0, end) : filePath;
    }

    /**
     * First stores target under its own id with play and add times taken from the task. If target
     * is local and the task's Music id is not yet present, a new entry built from that Music,
     * keeping target's local file and local id, replaces target. Example: local "L1" with task
     * Music "P9" leaves "P9" and removes "L1". Always returns true.
     */
    public boolean updateMusicFile(MusicFile target, DownloadTaskInfo downloadTaskInfo) {

        if (target != null && downloadTaskInfo != null) {
            target.setPlayTimes(downloadTaskInfo.getPriority());
            target.setAddTimes(downloadTaskInfo.getTimestamp());
            this.musicFiles.put(target.getMusicID(), target);
        }
        if (downloadTaskInfo != null
                && target != null
                && target.isLocal()
                && downloadTaskInfo.getMusic() != null) {
            if (!this.musicFiles.containsKey(downloadTaskInfo.getMusic().getMusicID())) {
                MusicFile music = MusicFile.newMusicFile(downloadTaskInfo.getMusic());
                music.setLocalFile(target.getLocalFile());
                music.setLocalMusicIDIfNull(target.getLocalMusicID());
                this.musicFiles.remove(target.getMusicID());
                music.setPlayTimes(downloadTaskInfo.getPriority());
                music.setAddTimes(downloadTaskInfo.getTimestamp());
                this.musicFiles.put(music.getMusicID(), music);
            }
        }
        return true;
    }

    /**
     * Acts only when the original is present and the Music id is not. The new entry is then stored
     * through updateMusicFile under the Music id. downloadTaskInfo is dereferenced immediately, so
     * it must be non-null.
     */
    public void replaceMusicFile(MusicFile originFile, DownloadTaskInfo downloadTaskInfo) {
        Music dm = downloadTaskInfo.getMusic();
        if (dm != null
                && !this.musicFiles.containsKey(dm.getMusicID())
                && this.musicFiles.containsKey(originFile.getMusicID())) {
            MusicFile music = MusicFile.newMusicFile(dm);
            music.setLocalFile(originFile.getLocalFile());
            music.setLocalMusicIDIfNull(originFile.getLocalMusicID());
            this.musicFiles.remove(originFile.getMusicID());
            updateMusicFile(music, downloadTaskInfo);
        }
    }

    public boolean contains(String songId) {
        if (TextUtils.isEmpty(songId)) {
            return false;
        }
        return this.musicFiles.containsKey(songId);
    }

    public int size() {
        return musicFiles.size();
    }

    /**
     * A song counts as a favourite only if it is also present in this cache.
     */
    private boolean isFavourite(String songId) {
        FavoriteCache favoriteCache = UserManager.getInstance().getFavoriteCache();
        return favoriteCache != null
                && contains(songId)
                && favoriteCache.isFavorite(songId, "MUSIC");
    }

    /**
     * Every call checks the filesystem, so a file deleted from disk drops out of every listing.
     */
    private boolean matchesFilter(String tab, MusicFile musicFile) {
        if (musicFile == null) {
            return false;
        }
        File mFile = new File(musicFile.getFilePath());
        if (!mFile.exists() || !mFile.isFile()) {
            return false;
        }
        // A named tab not recognized here matches nothing. "Downloaded" matches only downloads
        // owned by the current user. "Downloaded_And_Purchased" matches purchases, or downloads
        // owned by the current user.
        if (!TextUtils.isEmpty(tab) && !"All".equals(tab)) {
            if ("Purchased".equals(tab)) {
                return musicFile.isPurchase();
            }

            if ("Downloaded".equals(tab)) {
                if (musicFile.isDownloaded()) {
                    return musicFile.isBelongToMine(UserManager.getInstance().getCurrentUid());
                }
            } else if ("Favourite".equals(tab)) {
                if (isFavourite(musicFile.getMusicID())) {
                    return true;
                }
            } else if ("Other Sources".equals(tab)) {
                if (!musicFile.isPlatform()) {
                    return true;
                }
            } else if ("Downloaded_And_Purchased".equals(tab)) {
                if (musicFile.isPurchase()) {
                    return true;
                }

                if (musicFile.isDownloaded()) {
                    return musicFile.isBelongToMine(UserManager.getInstance().getCurrentUid());
                }
            }
            return false;
        }
        // With no tab or "All", a downloaded file shows only if it belongs to the current user,
        // and every other existing file shows.
        if (musicFile.isDownloaded()) {
            return musicFile.isBelongToMine(UserManager.getInstance().getCurrentUid());
        }
        return true;
    }

    /**
     * With sort 0, groups are ordered by OfflineColsInfoComparator. Otherwise they are ordered by
     * OfflineColsInfoSortValue's natural order using a per-group number: the total play count for
     * sort 1, or the earliest non-zero add time for sort 2. Both are TreeSets, so entries that
     * compare equal are merged.
     */
    public List<OfflineColsInfo> getOfflineCols(String tab, int sort, int groupType) {
        Set<OfflineColsInfo> data = new TreeSet<>(new OfflineColsInfoComparator());
        Set<OfflineColsInfoSortValue> sortData = new TreeSet<>();
        String usedTab = TextUtils.isEmpty(tab) ? "All" : tab;
        TreeMap<String, TreeSet<MusicFile>> groups = groupMusicFiles(sort, groupType);
        // String resources are read from the top activity when one exists, or from the application
        // otherwise.
        Context context = ActivityStack.getInstance().getTopActivity();
        if (context == null) {
            context = MusicApplication.getInstance();
        }

        for (Entry<String, TreeSet<MusicFile>> entry : groups.entrySet()) {
            if (entry != null) {
                Iterator<MusicFile> iterator = entry.getValue().iterator();
                long playTimes = 0;
                int size = 0;
                while (iterator.hasNext()) {
                    MusicFile musicFile = iterator.next();
                    if (matchesFilter(usedTab, musicFile)) {
                        size++;
                        if (1 == sort) {
                            playTimes += musicFile.getPlayTimes();
                        } else if (2 == sort) {
                            long addTimesTemp = musicFile.getAddTimes();
                            // Sort 2 example: add times 300, 100 and 200 give 300, then 100, and
                            // then stay at 100.
                            if (playTimes == 0 || addTimesTemp < playTimes) {
                                playTimes = addTimesTemp;
                            }
                        }
                    }
                }
                if (size > 0) {
                    // The cover and ids come from the first file of the whole group in sort order,
                    // which may be a file that the tab filtered out.
                    final MusicFile mf = entry.getValue().first();
                    OfflineColsInfo colsInfo = new OfflineColsInfo();
                    colsInfo.setName(entry.getKey());
                    colsInfo.setSize(size);
                    colsInfo.setGroupType(groupType);
                    // Folder groups (type 2) receive only a name and a size.
                    if (groupType == 0) {
                        colsInfo.setColID(mf.getBeArtist() != null ? String.valueOf(mf.getBeArtist().getColID()) : null);
                        colsInfo.setContent(FormatUtils.formatPluralTarget(size, context.getString(R.string.total_songs_count_single), context.getString(R.string.total_songs_counts)));
                        colsInfo.setCoverImg(CoverCache.getMusicArtwork(mf, "_120_120."));
                        colsInfo.setSex(mf.getBeArtist() != null ? mf.getBeArtist().getSex() : null);
                    } else if (1 == groupType) {
                        colsInfo.setColID(mf.getBeAlbum() != null ? String.valueOf(mf.getBeAlbum().getColID()) : null);
                        colsInfo.setContent(mf.getArtist());
                        colsInfo.setCoverImg(CoverCache.getMusicCover(mf, "_120_120."));
                    }

                    if (sort == 0) {
                        data.add(colsInfo);
                    } else {
                        // Sort 1 example: matching files with play counts 3 and 5 give the group
                        // the value 8.
                        sortData.add(new OfflineColsInfoSortValue(colsInfo.getName(), playTimes, colsInfo));
                    }
                }
            }
        }
        if (sort == 0) {
            return new ArrayList<>(data);
        } else {
            List<OfflineColsInfo> offlineColsInfos = new ArrayList<>();
            Iterator<OfflineColsInfoSortValue> iterator = sortData.iterator();
            while (iterator.hasNext()) {
                OfflineColsInfoSortValue sortValue = iterator.next();
                offlineColsInfos.add(sortValue.getOfflineColsInfo());
            }
            return offlineColsInfos;
        }
    }

    public MusicFile getMusicFile(String songId) {
        if (TextUtils.isEmpty(songId)) {
            return null;
        }
        return this.musicFiles.get(songId);
    }

    public void clear() {
        this.musicFiles.clear();
    }

    public List<MusicFile> getMusicFiles(String tab, int sortId) {
        TreeSet<MusicFile> data;
        // sortId 1 or 2 selects that comparator, and any other value uses 0. The TreeSet drops
        // files that compare equal, and a null tab behaves as "All" in matchesFilter.
        switch (sortId) {
            case 1:
                data = new TreeSet<>(new MusicFileComparator(1));
                break;
            case 2:
                data = new TreeSet<>(new MusicFileComparator(2));
                break;
            default:
                data = new TreeSet<>(new MusicFileComparator(0));
                break;
        }
        for (Entry<String, MusicFile> entry : this.musicFiles.entrySet()) {
            if (entry.getValue() != null && matchesFilter(tab, entry.getValue())) {
                data.add(entry.getValue());
            }
        }
        return new ArrayList<>(data);
    }

    /**
     * albumName is a group key as produced by groupMusicFiles, including "Unknown". An empty name
     * returns an empty list, and results keep the group's comparator order.
     */
    public List<MusicFile> getMusicFilesInGroup(
            String tab, int sortId, int groupType, String albumName) {
        List<MusicFile> data = new ArrayList<>();
        if (!TextUtils.isEmpty(albumName)) {
            if (TextUtils.isEmpty(tab)) {
                tab = "All";
            }
            Map<String, TreeSet<MusicFile>> groups = groupMusicFiles(sortId, groupType);
            TreeSet<MusicFile> list = groups.get(albumName);

            if (list != null) {
                Iterator<MusicFile> iterator = list.iterator();

                while (iterator.hasNext()) {
                    MusicFile musicFile = iterator.next();
                    if (matchesFilter(tab, musicFile)) {
                        data.add(musicFile);
                    }
                }
            }
        }
        return data;
    }

    public Collection<MusicFile> getAll() {
        // This is the map's live values view, so later changes to the cache show through it.
        return this.musicFiles.values();
    }

    /**
     * Returns null without touching downloadTaskInfo when songId is absent. Otherwise it also
     * removes a companion entry, found under the Music id if the removed track is local or under
     * the task's file path if not. The removed track comes first in the returned list, and
     * downloadTaskInfo must be non-null in that case.
     */
    public List<MusicFile> removeMusicFiles(String songId, DownloadTaskInfo downloadTaskInfo) {
        MusicFile track = this.musicFiles.remove(songId);
        if (track == null) {
            return null;
        }
        Music music;
        MusicFile record = null;
        music = downloadTaskInfo.getMusic();
        if (music != null) {
            if (track.isLocal()) {
                record = this.musicFiles.remove(music.getMusicID());
            } else {
                record = this.musicFiles.remove(downloadTaskInfo.getFilePath());
            }
        }

        List<MusicFile> files = new ArrayList<>();
        files.add(track);

        if (record != null) {
            files.add(record);
        }
        return files;
    }

    public void increasePlayTimes(String songId, long addTimes) {
        if (!contains(songId)) {
            return;
        }
        // The count becomes addTimes + 1, for example 4 becomes 5, regardless of the stored count.
        // Nothing happens when the id is not cached.
        long playTimes = addTimes;
        playTimes++;
        MusicFile music = musicFiles.get(songId);
        if (music != null) {
            music.setPlayTimes(playTimes);
        }
    }

    public List<MusicFile> search(String key) {
        List<MusicFile> data = new ArrayList<>();
        if (TextUtils.isEmpty(key)) {
            return data;
        }
        // Searches only files that pass the "All" filter, in comparator-0 order. An empty key
        // returns an empty list.
        List<MusicFile> files = getMusicFiles(null, 0);
        for (MusicFile file : files) {
            if (file.isMatchSearchByKey(key)) {
                data.add(file);
            }
        }
        return data;
    }
}
