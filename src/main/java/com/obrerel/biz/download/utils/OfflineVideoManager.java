/*
 * Keeps an in-memory map of video files keyed by video ID and builds offline list views from it.
 * addVideoFile and removeVideoFile maintain the map, including a paired entry for the platform
 * video described by the extra info. Each query runs files through matchesFilter, which requires
 * the file on disk and applies column-type and current-user rules. Queries then sort with
 * VideoFileComparator, and column and group views first bucket files by parent directory through
 * groupVideoFiles.
 */
package com.obrerel.biz.download.utils;

import android.text.TextUtils;

import com.obrerel.model.OfflineColsInfo;
import com.obrerel.model.OfflineColsInfoSortValue;
import com.obrerel.model.Video;
import com.obrerel.model.VideoExtraInfo;
import com.obrerel.model.VideoFile;
import com.obrerel.storage.cache.FavoriteCache;
import com.obrerel.storage.cache.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 离线视频列表管理类。
 * 维护视频文件映射，并提供离线浏览所需的查询能力。
 */
public class OfflineVideoManager {

    /**
     * ConcurrentHashMap lets queries iterate while files are added or removed, but it rejects null
     * keys. A file with a null video ID therefore cannot be stored.
     */
    private Map<String, VideoFile> videoFiles = new ConcurrentHashMap<>();

    // ==================== 私有工具方法 ====================

    private TreeMap<String, TreeSet<VideoFile>> groupVideoFiles(int sortType, int groupType) {
        // Group names are ordered by LetterFirstStringComparator. Inside a group, a TreeSet keeps
        // only one of any files the VideoFileComparator for sortType treats as equal.
        TreeMap<String, TreeSet<VideoFile>> groups = new TreeMap<String, TreeSet<VideoFile>>(new LetterFirstStringComparator());
        Set<Map.Entry<String, VideoFile>> entrys = videoFiles.entrySet();
        for (Map.Entry<String, VideoFile> entry : entrys) {
            if (entry.getValue() != null) {
                String groupKey = null;
                String filePath = null;
                // 1: 按文件夹分组
                if (groupType == 1) {
                    filePath = entry.getValue().getFilePath();
                    groupKey = parentDirectory(filePath);
                } else {
                    new Throwable("groupType error = " + groupType);
                    groupKey = "";
                }
                if (TextUtils.isEmpty(groupKey)) {
                    groupKey = "Unknown";
                }
                TreeSet<VideoFile> categoryVideos = groups.get(groupKey);
                if (categoryVideos == null) {
                    categoryVideos = new TreeSet<VideoFile>(new VideoFileComparator(sortType));
                    groups.put(groupKey, categoryVideos);
                }
                categoryVideos.add(entry.getValue());
            }
        }
        return groups;
    }

    private String parentDirectory(String filePath) {
        // "/sdcard/Movies/a.mp4" yields "/sdcard/Movies". "a.mp4" and "/a.mp4" (slash at index 0)
        // are returned unchanged as their own group key.
        int lastIndex = filePath.lastIndexOf("/");
        if (lastIndex > 0) {
            return filePath.substring(0, lastIndex);
        }
        return filePath;
    }

    private boolean isFavourite(String videoId) {
        FavoriteCache favoriteCache = UserManager.getInstance().getFavoriteCache();
        // A video counts as a favourite only when the cache exists, the ID is in this manager's
        // map, and the cache marks it under type "VIDEO".
        return favoriteCache != null && containsVideo(videoId)
                && favoriteCache.isFavorite(videoId, "VIDEO");
    }

    private boolean matchesFilter(String filterType, VideoFile videoFile) {
        File f = new File(videoFile.getFilePath());
        // Files missing from disk or that are directories fail every filter type.
        if (!f.exists() || !f.isFile()) {
            return false;
        }

        // For "All", files that are not downloaded always pass. Downloaded files pass only for
        // their owning uid or when they are marked free to download without login.
        if (TextUtils.isEmpty(filterType) || "All".equals(filterType)) {
            if (videoFile.isDownloaded()) {
                String currentUid = UserManager.getInstance().getCurrentUid();
                return (!TextUtils.isEmpty(currentUid) && currentUid.equals(videoFile.getUid())) || videoFile.isUnLoginFreeDownload();
            }
            return true;
        } else if ("Purchased".equals(filterType)) {
            return videoFile.isPurchase();
        } else if ("Downloaded".equals(filterType) && videoFile.isDownloaded()) {
            String currentUid = UserManager.getInstance().getCurrentUid();
            return (!TextUtils.isEmpty(currentUid) && currentUid.equals(videoFile.getUid())) || videoFile.isUnLoginFreeDownload();
        } else if ("Favourite".equals(filterType) && isFavourite(videoFile.getVideoID())) {
            return true;
        } else if ("Other Sources".equals(filterType) && !videoFile.isPlatform()) {
            return true;
        } else if ("Downloaded_And_Purchased".equals(filterType)) {
            // Purchased files pass regardless of uid; downloaded ones use the same owner rule as
            // "All".
            if (videoFile.isPurchase()) {
                return true;
            } else if (videoFile.isDownloaded()) {
                String currentUid = UserManager.getInstance().getCurrentUid();
                return (!TextUtils.isEmpty(currentUid) && currentUid.equals(videoFile.getUid())) || videoFile.isUnLoginFreeDownload();
            }
            return false;
        }
        // Unrecognised filter types match nothing.
        return false;
    }

    private void refreshFileSize(VideoFile videoFile) {
        String filePath = videoFile.getFilePath();
        // The stored size is kept when the path is null or the file is gone.
        if (filePath != null) {
            File f = new File(filePath);
            if (f.exists()) {
                videoFile.setSize(f.length());
            }
        }
    }

    // ==================== 视频文件管理 ====================

    public boolean addVideoFile(VideoFile videoFile, VideoExtraInfo videoExtraInfo) {
        // videoFile must be non-null because its path is read here before the null check below.
        refreshFileSize(videoFile);

        // Without extra info the file is not stored at all. A file with an existing video ID
        // replaces the previous entry.
        if (videoFile != null && videoExtraInfo != null) {
            videoFile.setAddTimes(videoExtraInfo.getAddTimes());
            videoFiles.put(videoFile.getVideoID(), videoFile);
        }

        if (videoExtraInfo != null) {
            // A local file linked to a platform video not yet in the map also adds a VideoFile
            // built from that platform video, stamped with the same add time.
            if (videoFile.isLocal() && videoExtraInfo.getPlatformVideo() != null &&
                    !videoFiles.containsKey(videoExtraInfo.getPlatformVideo().getVideoID())) {
                VideoFile pvf = VideoFile.newVideoFile(videoExtraInfo.getPlatformVideo());
                videoFiles.remove(pvf.getVideoID());
                pvf.setAddTimes(videoExtraInfo.getAddTimes());
                videoFiles.put(pvf.getVideoID(), pvf);
            }
        }
        // The result is true in every path.
        return true;
    }

    boolean containsVideo(String videoId) {
        return videoFiles.containsKey(videoId);
    }

    // ==================== 离线列表查询 ====================

    /**
     * 按分目录获取列表
     */
    public List<OfflineColsInfo> getOfflineColumns(String columnType, int sortType, int groupType) {
        // Name sorting uses OfflineColsInfoComparator. Sort types 1 and 2 rely on
        // OfflineColsInfoSortValue's natural order over name and add time.
        TreeSet<OfflineColsInfo> columnInfosName = new TreeSet<OfflineColsInfo>(new OfflineColsInfoComparator());
        TreeSet<OfflineColsInfoSortValue> columnInfosTime = new TreeSet<OfflineColsInfoSortValue>();

        if (TextUtils.isEmpty(columnType)) {
            columnType = "All";
        }

        // Groups are rebuilt from the whole map on every call, so results reflect current disk
        // state.
        TreeMap<String, TreeSet<VideoFile>> groups = groupVideoFiles(sortType, groupType);

        Set<Map.Entry<String, TreeSet<VideoFile>>> entrys = groups.entrySet();
        Iterator<Map.Entry<String, TreeSet<VideoFile>>> it = entrys.iterator();
        while (it.hasNext()) {
            Map.Entry<String, TreeSet<VideoFile>> entry = it.next();
            if (entry != null) {
                int size = 0;
                long addTime = 0;
                TreeSet<VideoFile> videoFiles = entry.getValue();
                Iterator<VideoFile> its = videoFiles.iterator();
                while (its.hasNext()) {
                    VideoFile videoFile = its.next();
                    if (matchesFilter(columnType, videoFile)) {
                        size++;
                        // 2: 按添加时间排序，取分组内最早的添加时间
                        if (2 == sortType) {
                            long at = videoFile.getAddTimes();
                            // 0 marks "no time yet". Matching files with times 300, 100 and 200
                            // leave addTime at 100. For sort type 1, addTime stays 0 for every
                            // group.
                            if (addTime == 0 || at < addTime) {
                                addTime = at;
                            }
                        }
                    }
                }
                // Groups with no file passing the filter produce no column.
                if (size > 0) {
                    OfflineColsInfo info = new OfflineColsInfo();
                    info.name = entry.getKey();
                    info.size = size;

                    if (sortType == 0) {
                        columnInfosName.add(info);
                    } else {
                        columnInfosTime.add(new OfflineColsInfoSortValue(info.getName(), addTime, info));
                    }
                }
            }
        }

        if (sortType == 0) {
            return new ArrayList<OfflineColsInfo>(columnInfosName);
        } else {
            List<OfflineColsInfo> offlineCols = new ArrayList<OfflineColsInfo>();
            Iterator<OfflineColsInfoSortValue> it2 = columnInfosTime.iterator();
            while (it2.hasNext()) {
                OfflineColsInfoSortValue values = it2.next();
                offlineCols.add(values.getOfflineColsInfo());
            }

            return offlineCols;
        }
    }

    /**
     * The guard is needed because ConcurrentHashMap.get throws on a null key.
     */
    VideoFile getVideoFile(String videoId) {
        if (videoId == null) return null;
        return videoFiles.get(videoId);
    }

    /**
     * 获取所有的离线列表
     */
    public List<VideoFile> getVideoFiles(String columnInfo, int sortType) {
        TreeSet<VideoFile> byTime = null;
        // Every sort type except 2 falls back to name order, so play-count order 1 is not applied
        // to this flat list.
        if (sortType != 2) {
            byTime = new TreeSet<VideoFile>(new VideoFileComparator(0));
        } else {
            byTime = new TreeSet<VideoFile>(new VideoFileComparator(2));
        }

        for (Map.Entry<String, VideoFile> entry : videoFiles.entrySet()) {
            // columnInfo is passed as given; null or empty is treated as "All" inside
            // matchesFilter.
            if (entry.getValue() != null && matchesFilter(columnInfo, entry.getValue())) {
                VideoFile file = entry.getValue();
                byTime.add(file);
            }
        }

        return new ArrayList<>(byTime);
    }

    /**
     * 按目录获取视频列表
     */
    public List<VideoFile> getGroupVideoFiles(String columnType, int sortType, int groupType, String groupName) {
        List<VideoFile> groupVideos = new ArrayList<VideoFile>();
        if (TextUtils.isEmpty(groupName)) {
            return groupVideos;
        }
        if (TextUtils.isEmpty(columnType)) {
            columnType = "All";
        }

        TreeMap<String, TreeSet<VideoFile>> groups = groupVideoFiles(sortType, groupType);
        // groupName must equal a key exactly, such as a parent directory path or "Unknown".
        TreeSet<VideoFile> categoryVideos = groups.get(groupName);
        if (categoryVideos != null) {
            Iterator<VideoFile> it = categoryVideos.iterator();
            while (it.hasNext()) {
                VideoFile videoFile = it.next();
                if (matchesFilter(columnType, videoFile)) {
                    groupVideos.add(videoFile);
                }
            }
        }
        return groupVideos;
    }

    /**
     * 移除视频文件，同时移除关联的平台视频或本地视频
     */
    public VideoFile removeVideoFile(String videoId, VideoExtraInfo videoExtraInfo) {
        // If the ID is absent, nothing else is removed and null is returned.
        VideoFile videoFile = videoFiles.remove(videoId);
        VideoFile pvf = null;
        if (videoFile == null) {
            return null;
        }

        Video platformVideo = videoExtraInfo != null ? videoExtraInfo.getPlatformVideo() : null;
        // For a local file the paired platform video's ID is removed; otherwise the extra info's
        // own video ID is removed. Only the primary file is returned.
        if (platformVideo != null) {
            if (videoFile.isLocal()) {
                pvf = videoFiles.remove(platformVideo.getVideoID());
            } else {
                pvf = videoFiles.remove(videoExtraInfo.getVideoID());
            }
        }

        List<VideoFile> delFiles = new ArrayList<>();
        delFiles.add(videoFile);
        delFiles.add(pvf);

        return videoFile;
    }

    // ==================== 通用查询 ====================

    public Collection<VideoFile> getAllVideoFiles() {
        // The values view is live: later adds and removals show through it.
        return videoFiles.values();
    }


}
