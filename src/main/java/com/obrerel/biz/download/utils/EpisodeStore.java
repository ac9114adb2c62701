/*
 * Keeps downloaded podcast episodes in memory, keyed by episode ID, and answers list queries over
 * them. saveEpisode and removeEpisode maintain the map, and the two play-state methods change
 * stored episodes in place. getEpisodes and getEpisodesByShow sort with EpisodeComparator and drop
 * episodes that fail matchesFilter. matchesFilter checks the file on disk, the download owner and
 * the favourites cache. The map is a plain HashMap, and this class adds no locking around it.
 */
package com.obrerel.biz.download.utils;

import android.text.TextUtils;

import com.obrerel.model.podcast.Episode;
import com.obrerel.storage.cache.FavoriteCache;
import com.obrerel.storage.cache.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class EpisodeStore {

    private final Map<String, Episode> episodeMap = new HashMap<>();

    /**
     * Buckets every stored episode by its show title, using "Unknown" when the episode has no
     * show. Titles are ordered by LetterFirstStringComparator and episodes by EpisodeComparator in
     * orderType mode. Because each bucket is a TreeSet, of two episodes the comparator ranks equal
     * only the first one added is kept.
     */
    private TreeMap<String, TreeSet<Episode>> groupByShowTitle(int orderType, int sortType) {
        TreeMap<String, TreeSet<Episode>> groupedMap =
                new TreeMap<>(new LetterFirstStringComparator());

        for (Map.Entry<String, Episode> entry : episodeMap.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }

            String showTitle = null;
            Episode episode = entry.getValue();
            if (episode.getBeShow() != null) {
                showTitle = episode.getBeShow().getTitle();
            } else {
                showTitle = "Unknown";
            }

            TreeSet<Episode> episodeSet = groupedMap.get(showTitle);
            if (episodeSet == null) {
                episodeSet = new TreeSet<>(new EpisodeComparator(orderType));
                groupedMap.put(showTitle, episodeSet);
            }
            episodeSet.add(episode);
        }
        return groupedMap;
    }

    /**
     * Needs a favourites cache and the episode present in this store before the cache is asked. A
     * missing cache gives false.
     */
    private boolean isFavouriteEpisode(String episodeId) {
        FavoriteCache favoriteCache = UserManager.getInstance().getFavoriteCache();
        return favoriteCache != null
                && containsEpisode(episodeId)
                && favoriteCache.isFavorite(episodeId, "EPISODE");
    }

    /**
     * Every filter first requires the episode's file to exist as a regular file. For an empty
     * filter or All, episodes not marked downloaded pass, and downloaded ones pass only when their
     * UID equals the current UID. Downloaded and Downloaded_And_Purchased pass only downloaded
     * episodes of the current UID. Any other filter string gives false.
     */
    private boolean matchesFilter(String filter, Episode episode) {
        if (episode == null) {
            return false;
        }

        File file = new File(episode.getFilePath());
        if (!file.exists() || !file.isFile()) {
            return false;
        }

        if (TextUtils.isEmpty(filter) || "All".equals(filter)) {
            if (!episode.isDownloaded()) {
                return true;
            }

            String uid = UserManager.getInstance().getCurrentUid();
            return !TextUtils.isEmpty(uid) && uid.equals(episode.getUid());
        }

        if ("Downloaded".equals(filter)) {
            if (!episode.isDownloaded()) {
                return false;
            }

            String uid = UserManager.getInstance().getCurrentUid();
            return !TextUtils.isEmpty(uid) && uid.equals(episode.getUid());
        }

        if ("Favourite".equals(filter)) {
            return isFavouriteEpisode(episode.getEpisodeID());
        }

        if ("Downloaded_And_Purchased".equals(filter)) {
            if (!episode.isDownloaded()) {
                return false;
            }

            String uid = UserManager.getInstance().getCurrentUid();
            return !TextUtils.isEmpty(uid) && uid.equals(episode.getUid());
        }

        return false;
    }

    /**
     * A null episode or task info leaves the map unchanged, yet true is still returned. The task's
     * priority, total size and finished flag are copied onto the episode first. An episode already
     * stored under the same ID is replaced.
     */
    public boolean saveEpisode(Episode episode, DownloadTaskInfo2 taskInfo) {
        if (null != episode && null != taskInfo) {
            episode.setPlayTimes(taskInfo.getPriority());
            episode.setAddTimes(taskInfo.getTotalSize());
            episode.setPlayerOver(taskInfo.isFinished());
            episodeMap.put(episode.getEpisodeID(), episode);
        }
        return true;
    }

    public boolean containsEpisode(String episodeId) {
        return episodeMap.containsKey(episodeId);
    }

    public Episode getEpisode(String episodeId) {
        return episodeMap.get(episodeId);
    }

    /**
     * sortType 1 and 2 select those EpisodeComparator modes, and any other value falls back to
     * mode 0. Episodes the comparator ranks equal collapse to one, and the returned list is a new
     * ArrayList.
     */
    public List<Episode> getEpisodes(String filter, int sortType) {
        TreeSet<Episode> treeSet = null;

        if (sortType == 1) {
            treeSet = new TreeSet<>(new EpisodeComparator(1));
        } else if (sortType == 2) {
            treeSet = new TreeSet<>(new EpisodeComparator(2));
        } else {
            treeSet = new TreeSet<>(new EpisodeComparator(0));
        }

        for (Map.Entry<String, Episode> entry : episodeMap.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            Episode episode = entry.getValue();
            if (matchesFilter(filter, episode)) {
                treeSet.add(entry.getValue());
            }
        }

        return new ArrayList<>(treeSet);
    }

    /**
     * An empty show title returns an empty list at once, and an empty filter is treated as All.
     * The whole store is regrouped on each call, so the cost grows with every stored episode, not
     * just with the show's episodes.
     */
    public List<Episode> getEpisodesByShow(
            String filter, int orderType, int sortType, String showTitle) {
        List<Episode> filteredEpisodes = new ArrayList<>();
        if (TextUtils.isEmpty(showTitle)) {
            return filteredEpisodes;
        }
        filter = TextUtils.isEmpty(filter) ? "All" : filter;

        TreeMap<String, TreeSet<Episode>> groupedMap = groupByShowTitle(orderType, sortType);
        TreeSet<Episode> episodeSet = groupedMap.get(showTitle);
        if (null != episodeSet) {
            for (Episode episode : episodeSet) {
                if (matchesFilter(filter, episode)) {
                    filteredEpisodes.add(episode);
                }
            }
        }

        return filteredEpisodes;
    }

    public Episode removeEpisode(String episodeId) {
        return episodeMap.remove(episodeId);
    }

    /**
     * Does nothing for IDs not in the store.
     */
    public void markPlayerOver(String episodeId) {
        Episode episode = episodeMap.get(episodeId);
        if (null != episode) {
            episode.setPlayerOver(true);
        }
    }

    /**
     * The stored count is set to defaultValue + 1, not counted up from the episode's own value:
     * passing 4 stores 5 whatever was there before. Unknown IDs are ignored.
     */
    public void incrementPlayTimes(String episodeId, long defaultValue) {
        Episode episode = episodeMap.get(episodeId);
        if (null != episode) {
            episode.setPlayTimes(defaultValue + 1);
        }
    }
}
