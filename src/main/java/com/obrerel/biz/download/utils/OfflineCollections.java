/*
 * Builds sorted lists for offline browsing from music in DownloadCacheManager and from favourites.
 * Local music is grouped by album name into a TreeMap ordered by LetterFirstStringComparator, each
 * non-empty group becomes one album entry, and favourite albums are appended. Both lists go
 * through a TreeSet, so entries that the comparator treats as equal collapse to the first one
 * added, which gives local content priority over favourites.
 */
package com.obrerel.biz.download.utils;

import android.text.TextUtils;

import com.obrerel.model.Artist;
import com.obrerel.model.Col;
import com.obrerel.model.Item;
import com.obrerel.model.MusicFile;
import com.obrerel.model.OfflineColsInfo;
import com.obrerel.storage.cache.CoverCache;
import com.obrerel.storage.cache.FavoriteCache;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.util.FavoriteFmHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Builds offline collection and music lists from local and favourite content
 */
public class OfflineCollections {

    /**
     * Tracks with an empty album name all share the "Unknown" group.
     */
    private static TreeMap<String, List<MusicFile>> groupMusicByAlbum() {
        TreeMap<String, List<MusicFile>> map = new TreeMap<>(new LetterFirstStringComparator());
        Collection<MusicFile> allMusic = DownloadCacheManager.getInstance().getAllLocalMusic();
        for (MusicFile musicFile : allMusic) {
            String albumName = musicFile.getAlbumt();
            if (TextUtils.isEmpty(albumName)) {
                albumName = "Unknown";
            }
            List<MusicFile> musicFiles = map.get(albumName);
            if (musicFiles == null) {
                musicFiles = new ArrayList<>();
                map.put(albumName, musicFiles);
            }
            musicFiles.add(musicFile);

        }
        return map;
    }

    /**
     * Each local group takes its column ID, artist and cover from its first track; the column ID
     * stays null when that track has no album object.
     */
    private static List<OfflineColsInfo> buildOfflineCols() {
        TreeSet<OfflineColsInfo> set = new TreeSet<>(new OfflineColsInfoComparator());
        TreeMap<String, List<MusicFile>> map = groupMusicByAlbum();
        for (Map.Entry<String, List<MusicFile>> entry : map.entrySet()) {
            if (entry == null) continue;
            List<MusicFile> musicFiles = entry.getValue();
            int size = 0;
            if (musicFiles != null) {
                size = musicFiles.size();
            }
            if (size > 0) {
                OfflineColsInfo offlineColsInfo = new OfflineColsInfo();
                offlineColsInfo.setGroupType(1);
                MusicFile mf = musicFiles.get(0);
                String colID = null;
                if (mf.getBeAlbum() != null) {
                    colID = String.valueOf(mf.getBeAlbum().getColID());
                }
                offlineColsInfo.setColID(colID);
                offlineColsInfo.setName(entry.getKey());
                offlineColsInfo.setContent(mf.getArtist());
                offlineColsInfo.setCoverImg(CoverCache.getMusicCover(mf, "_120_120."));
                offlineColsInfo.setSize(size);
                set.add(offlineColsInfo);
            }
        }
        // Every favourite item is cast to Col. Its name falls back to "Unknown" after being set,
        // so an empty name still sorts and shows.
        List<Item> collections = FavoriteFmHelper.getFavoriteItems("My Favourite Albums");
        for (Item item : collections) {
            Col mf = (Col) item;
            OfflineColsInfo offlineColsInfo = new OfflineColsInfo();
            offlineColsInfo.setFavourite(true);
            offlineColsInfo.setGroupType(1);
            offlineColsInfo.setColID(item.getItemID());
            offlineColsInfo.setName(mf.getName());
            Artist artist = mf.getArtist();
            offlineColsInfo.setContent(artist != null ? artist.getName() : null);
            offlineColsInfo.setCoverImg(ItemCache.getInstance().buildMediaUrl(mf.getSmIconIdOrLowIconId("_120_120.")));
            offlineColsInfo.setRcmdEngine(mf.getRcmdEngine());
            offlineColsInfo.setRcmdEngineVersion(mf.getRcmdEngineVersion());
            if (TextUtils.isEmpty(offlineColsInfo.getName())) {
                offlineColsInfo.setName("Unknown");
            }
            set.add(offlineColsInfo);
        }
        // Copies the set into a list in comparator order.
        return new ArrayList<>(set);


    }

    public static List<OfflineColsInfo> getOfflineAlbums() {
        return buildOfflineCols();
    }

    public static List<MusicFile> getAllOfflineMusic() {
        // Local files are added first, and a TreeSet keeps the existing element when the
        // comparator returns 0, so a favourite matching a local file is dropped; a null favourite
        // cache yields local music only.
        TreeSet<MusicFile> set = new TreeSet<>(new MusicFileComparator(0));
        Collection<MusicFile> localList = DownloadCacheManager.getInstance().getAllLocalMusic();
        set.addAll(localList);
        FavoriteCache favoriteCache = UserManager.getInstance().getFavoriteCache();
        if (favoriteCache != null) {
            set.addAll(MusicFile.newMusicFiles(favoriteCache.getMusics()));
        }
        return new ArrayList<>(set);
    }

}
