/*
 * Holds one profile page's data: the artist and user records, VIP, blocked and followed flags kept
 * as strings, lists of songs, collections, playlists, albums and videos, a collection count, a
 * subscription type and an honour record. Every field is read and written through plain accessors
 * with no checks. The one exception is isVip, which turns the VIP string into a boolean.
 */
package com.obrerel.model.net;

import com.obrerel.model.ArtistInfo;
import com.obrerel.model.Col;
import com.obrerel.model.Music;
import com.obrerel.model.User;
import com.obrerel.model.UserHonour;
import com.obrerel.model.Video;

import java.io.Serializable;
import java.util.List;

public class PeopleInfoBean implements Serializable {

    private ArtistInfo artistInfo;
    private User user;
    /**
     * Kept as the raw string; getIsVip returns it unchanged and isVip interprets it.
     */
    private String isVip;
    private List<Music> musics;
    private List<Col> cols;
    private List<Col> playlists;
    private List<Col> albums;
    private List<Video> videos;
    /**
     * Set on its own, apart from the cols list, and nothing here keeps the two in step, so a count
     * of 12 can sit beside a list of 3.
     */
    private int colCount;

    private String isBlocked;
    private String isFollowed;
    private int subType;

    /**
     * Public as well as reachable through getUserHonour and setUserHonour, so callers may read or
     * write it either way.
     */
    public UserHonour userHonour;

    public ArtistInfo getArtistInfo() {
        return artistInfo;
    }

    public void setArtistInfo(ArtistInfo artistInfo) {
        this.artistInfo = artistInfo;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getIsVip() {
        return this.isVip;
    }

    /**
     * True only for the exact string "T": "t", "F", an empty string or null all give false, and
     * calling equals on the literal does not throw on null.
     */
    public boolean isVip() {
        return "T".equals(this.isVip);
    }

    public void setIsVip(String isVip) {
        this.isVip = isVip;
    }

    public List<Music> getMusics() {
        return this.musics;
    }

    /**
     * Fills the same musics field that getMusics reads, despite its singular name.
     */
    public void setMusic(List<Music> Music) {
        this.musics = Music;
    }

    public List<Col> getCols() {
        return this.cols;
    }

    public void setCols(List<Col> cols) {
        this.cols = cols;
    }

    public List<Col> getPlaylists() {
        return this.playlists;
    }

    public void setPlaylists(List<Col> playlists) {
        this.playlists = playlists;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }

    public List<Col> getAlbums() {
        return albums;
    }

    public void setAlbums(List<Col> albums) {
        this.albums = albums;
    }

    public int getColCount() {
        return this.colCount;
    }

    public void setColCount(int colCount) {
        this.colCount = colCount;
    }

    public String getIsBlocked() {
        return isBlocked;
    }

    public void setIsBlocked(String isBlocked) {
        this.isBlocked = isBlocked;
    }

    public String getIsFollowed() {
        return isFollowed;
    }

    public void setIsFollowed(String isFollowed) {
        this.isFollowed = isFollowed;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public UserHonour getUserHonour() {
        return userHonour;
    }

    public void setUserHonour(UserHonour userHonour) {
        this.userHonour = userHonour;
    }
}
