/*
 * Holds the sections of a search result: songs, videos and users, plus artists, playlists and
 * albums as Col lists. Artist and user info are kept as raw Gson JsonObject trees. Accessors store
 * and return each value unchanged, so absent sections stay null.
 */
package com.obrerel.model.net;

import com.obrerel.model.Col;
import com.obrerel.model.Music;
import com.obrerel.model.People;
import com.obrerel.model.Video;
import com.google.gson.JsonObject;

import java.util.List;

public class SearchResultBean {

    /**
     * Kept as an untyped JsonObject, so callers must read its members by key themselves rather
     * than through a model class.
     */
    private JsonObject artist;
    private JsonObject userInfo;
    private List<Music> musics;
    /**
     * Artists arrive as Col entries, the same type used for playlists and albums.
     */
    private List<Col> artists;
    private List<Col> playlists;
    private List<Col> albums;
    private List<Video> videos;
    private List<People> users;

    public JsonObject getArtist() {
        return artist;
    }

    public void setArtist(JsonObject artist) {
        this.artist = artist;
    }

    public JsonObject getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(JsonObject userInfo) {
        this.userInfo = userInfo;
    }

    public List<Music> getMusics() {
        return musics;
    }

    public void setMusics(List<Music> musics) {
        this.musics = musics;
    }

    public List<Col> getArtists() {
        return artists;
    }

    public void setArtists(List<Col> artists) {
        this.artists = artists;
    }

    public List<Col> getPlaylists() {
        return playlists;
    }

    public void setPlaylists(List<Col> playlists) {
        this.playlists = playlists;
    }

    public List<Col> getAlbums() {
        return albums;
    }

    public void setAlbums(List<Col> albums) {
        this.albums = albums;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }

    public List<People> getUsers() {
        return users;
    }

    public void setUsers(List<People> users) {
        this.users = users;
    }
}
