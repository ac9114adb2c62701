/*
 * Groups several Col lists for albums and artists, lists of Music and Video, and a few scalar
 * group, country and play-count values from one response. Accessors hand back the stored lists as
 * is, without copying, so callers share them with the bean.
 */
package com.obrerel.model.net;

import com.obrerel.model.Col;
import com.obrerel.model.Music;
import com.obrerel.model.Video;

import java.util.List;

public class ArtistsBean {
    private List<Col> albums;
    /**
     * alphaArtists, colGrpID, countryGrpID, countryName, favoriteArtists, hotArtists, simArtists
     * and weeklyTopArtists have getters but no setters. They can be filled only by code that
     * writes the private fields directly, such as reflection.
     */
    private List<Col> alphaArtists;
    private List<Col> artists;
    /**
     * colGrpID is a String while countryGrpID is an int, so an unset country group reads as 0
     * rather than null.
     */
    private String colGrpID;
    private int countryGrpID;
    private String countryName;
    private List<Col> favoriteArtists;
    private List<Col> hotArtists;
    private List<Music> musics;
    private List<Col> simArtists;
    /**
     * Primitive, so an unset total reads as 0. Unlike the country and group fields, it has a
     * setter.
     */
    private int totalPlays;
    private List<Video> videos;
    private List<Col> weeklyTopArtists;

    public List<Col> getAlbums() {
        return this.albums;
    }

    public List<Col> getAlphaArtists() {
        return this.alphaArtists;
    }

    public List<Col> getArtists() {
        return this.artists;
    }

    public String getColGrpID() {
        return this.colGrpID;
    }

    public int getCountryGrpID() {
        return this.countryGrpID;
    }

    public String getCountryName() {
        return this.countryName;
    }

    public List<Col> getFavoriteArtists() {
        return this.favoriteArtists;
    }

    public List<Col> getHotArtists() {
        return this.hotArtists;
    }

    public List<Music> getMusics() {
        return this.musics;
    }

    public List<Col> getSimArtists() {
        return this.simArtists;
    }

    public int getTotalPlays() {
        return this.totalPlays;
    }

    public List<Video> getVideos() {
        return this.videos;
    }

    public List<Col> getWeeklyTopArtists() {
        return this.weeklyTopArtists;
    }

    public void setAlbums(List<Col> albums) {
        this.albums = albums;
    }

    public void setArtists(List<Col> artists) {
        this.artists = artists;
    }

    public void setMusics(List<Music> musics) {
        this.musics = musics;
    }

    public void setTotalPlays(int totalPlays) {
        this.totalPlays = totalPlays;
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }
}
