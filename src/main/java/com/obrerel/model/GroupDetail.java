/*
 * Detail model whose raw items JsonArray is turned into typed lists on demand. A list getter that
 * finds its list null while items is present runs Gson over the whole array using that getter's
 * element type. Album, playlist, video and music results go back through the superclass setters,
 * and people, episode, show and artist results go into this class's own fields, so each is parsed
 * once and then reused. The same array is read independently by each getter. getItemType maps the
 * itemType string to an int view code once and caches it.
 */
package com.obrerel.model;

import com.obrerel.model.net.DetailColBean;
import com.obrerel.model.podcast.Episode;
import com.obrerel.model.podcast.ShowDTO;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class GroupDetail extends DetailColBean implements MultiItemEntity {

    /**
     * Codes that getItemType returns, one for each recognised itemType string. Any unrecognised
     * string falls back to ITEM_TYPE_TOP_SONG.
     */
    public static final int ITEM_TYPE_TOP_PLAYLIST = 0;

    public static final int ITEM_TYPE_TOP_SONG = 1;

    public static final int ITEM_TYPE_NEW_RELEASE = 2;

    public static final int ITEM_TYPE_ARTISTS = 4;
    public static final int ITEM_TYPE_BEST_RESULT = 6;
    public static final int ITEM_TYPE_PODCAST_SHOWOV = 7;
    public static final int ITEM_TYPE_PODCAST_EPISODE = 8;

    /**
     * The raw array the lazy getters parse. While it is null, each of them returns only what was
     * set directly or what the superclass holds.
     */
    private JsonArray items;
    /**
     * -1 means the code has not been computed yet. Any value above -1 is returned by getItemType
     * unchanged.
     */
    private int itemTypeInt = -1;
    private String itemType;
    private int dataSize;

    /**
     * Plain field that, unlike the other lists, is never filled from items.
     */
    private List<Col> colList;
    private List<People> peopleList;
    private List<Episode> episodeList;
    private List<ShowDTO> showVOList;

    private List<Col> artists;
    private String hasCopyright;


    public int getDataSize() {
        return dataSize;
    }

    public void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }

    /**
     * Reads the superclass list first, so a list set directly takes precedence. Only when that is
     * null is items parsed as a list of Col and saved with setAlbums, so the next call returns the
     * same instance without parsing again.
     */
    @Override
    public List<Col> getAlbums() {
        List<Col> albums = super.getAlbums();
        if (items != null && albums == null) {
            albums = new Gson().fromJson(items, new TypeToken<List<Col>>() {
            }.getType());
            setAlbums(albums);
        }
        return albums;
    }

    /**
     * Same parse-and-store as getAlbums with Col elements, but into the playlists slot. After both
     * are called, albums and playlists are two separate lists built from the same JSON.
     */
    @Override
    public List<Col> getPlaylists() {
        List<Col> playlists = super.getPlaylists();
        if (items != null && playlists == null) {
            playlists = new Gson().fromJson(items, new TypeToken<List<Col>>() {
            }.getType());
            setPlaylists(playlists);
        }
        return playlists;
    }

    /**
     * Same lazy parse-and-store, reading items as Video.
     */
    @Override
    public List<Video> getVideos() {
        List<Video> videos = super.getVideos();
        if (items != null && videos == null) {
            videos = new Gson().fromJson(items, new TypeToken<List<Video>>() {
            }.getType());
            setVideos(videos);
        }
        return videos;
    }

    /**
     * Same lazy parse-and-store, reading items as Music.
     */
    @Override
    public List<Music> getMusics() {
        List<Music> musics = super.getMusics();
        if (items != null && musics == null) {
            musics = new Gson().fromJson(items, new TypeToken<List<Music>>() {
            }.getType());
            setMusics(musics);
        }
        return musics;
    }

    /**
     * Parses items as Col like getAlbums but never stores the result, so each call builds a new
     * list. Because it reads super.getAlbums(), calling getAlbums first caches a list, and from
     * then on this method returns that cached list.
     */
    public List<Col> getBestResults() {
        List<Col> albums = super.getAlbums();
        if (items != null && albums == null) {
            albums = new Gson().fromJson(items, new TypeToken<List<Col>>() {
            }.getType());
        }
        return albums;
    }

    public JsonArray getItems() {
        return items;
    }

    public void setItems(JsonArray items) {
        this.items = items;
    }

    /**
     * Returns the cached code if there is one. Otherwise it maps itemType by exact, case-sensitive
     * match and caches the result. For example, "ALBUM" gives and stores 2, so a later
     * setItemType("SHOW") still leaves the result at 2 unless setItemType(int) resets it to -1.
     * Null, lowercase or unknown strings give ITEM_TYPE_TOP_SONG (1).
     */
    @Override
    public int getItemType() {
        if (itemTypeInt > -1) {
            return itemTypeInt;
        }
        if ("SONG".equals(itemType)) {
            itemTypeInt = ITEM_TYPE_TOP_SONG;
        } else if ("PLAYLIST".equals(itemType)) {
            itemTypeInt = ITEM_TYPE_TOP_PLAYLIST;
        } else if ("ALBUM".equals(itemType)) {
            itemTypeInt = ITEM_TYPE_NEW_RELEASE;
        } else if ("ARTIST".equals(itemType)) {
            itemTypeInt = ITEM_TYPE_ARTISTS;
        } else if ("SHOW".equals(itemType)) {
            itemTypeInt = ITEM_TYPE_PODCAST_SHOWOV;
        } else if ("EPISODE".equals(itemType)) {
            itemTypeInt = ITEM_TYPE_PODCAST_EPISODE;
        } else if ("BEST".equals(itemType)) {
            itemTypeInt = ITEM_TYPE_BEST_RESULT;
        } else {
            itemTypeInt = ITEM_TYPE_TOP_SONG;
        }
        return itemTypeInt;
    }

    /**
     * Sets the code directly and bypasses the string. Any negative value makes the next
     * getItemType recompute from itemType.
     */
    public void setItemType(int itemTypeInt) {
        this.itemTypeInt = itemTypeInt;
    }

    public String getItemTypeStr() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getHasCopyright() {
        return hasCopyright;
    }

    public void setHasCopyright(String hasCopyright) {
        this.hasCopyright = hasCopyright;
    }

    /**
     * Parses items as People when peopleList is null and keeps the result in this class's field.
     * setPeopleList(null) makes the next call parse again, and the episode, show and artist
     * getters below work the same way.
     */
    public List<People> getPeopleList() {
        if (items != null && peopleList == null) {
            peopleList = new Gson().fromJson(items, new TypeToken<List<People>>() {
            }.getType());
        }
        return peopleList;
    }

    public void setPeopleList(List<People> peopleList) {
        this.peopleList = peopleList;
    }

    public List<Episode> getEpisodeList() {
        if (items != null && episodeList == null) {
            episodeList = new Gson().fromJson(items, new TypeToken<List<Episode>>() {
            }.getType());
        }
        return episodeList;
    }

    public void setEpisodeList(List<Episode> episodeList) {
        this.episodeList = episodeList;
    }

    public List<ShowDTO> getShowVOList() {
        if (items != null && showVOList == null) {
            showVOList = new Gson().fromJson(items, new TypeToken<List<ShowDTO>>() {
            }.getType());
        }
        return showVOList;
    }

    public void setShowVOList(List<ShowDTO> showVOList) {
        this.showVOList = showVOList;
    }

    public List<Col> getColList() {
        return colList;
    }

    public void setColList(List<Col> colList) {
        this.colList = colList;
    }

    /**
     * Parsed as Col like albums and playlists but stored in a separate field, so it is a distinct
     * list from getAlbums even when both come from the same items.
     */
    public List<Col> getArtists() {
        if (items != null && artists == null) {
            artists = new Gson().fromJson(items, new TypeToken<List<Col>>() {
            }.getType());
        }
        return artists;
    }

    public void setArtists(List<Col> artists) {
        this.artists = artists;
    }
}
