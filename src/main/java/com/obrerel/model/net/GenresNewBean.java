/*
 * Extends BaseTrackBean to carry one category's content: a DiscoveriesInfo block, three lists of
 * Col for playlists, artists and albums, a Genre, and a list of position strings. Each field is
 * set and read through plain accessors, with no copying or checks.
 */
package com.obrerel.model.net;

import com.obrerel.model.BaseTrackBean;
import com.obrerel.model.Col;
import com.obrerel.model.DiscoveriesInfo;
import com.obrerel.model.Genre;

import java.util.List;

public class GenresNewBean extends BaseTrackBean  {
    private DiscoveriesInfo content;
    private List<Col> playlists;
    private List<Col> artists;
    private List<Col> albums;
    private Genre category;
    /**
     * Public, unlike the other fields, so code can read or replace it directly as well as through
     * getPositions and setPositions.
     */
    public List<String> positions;

    public List<Col> getAlbums() {
        return albums;
    }

    public List<Col> getArtists() {
        return artists;
    }

    public Genre getCategory() {
        return category;
    }

    public DiscoveriesInfo getContent() {
        return content;
    }

    public List<Col> getPlaylists() {
        return playlists;
    }

    public List<String> getPositions() {
        return positions;
    }

    public void setAlbums(List<Col> albums) {
        this.albums = albums;
    }

    public void setArtists(List<Col> artists) {
        this.artists = artists;
    }

    public void setCategory(Genre category) {
        this.category = category;
    }

    public void setContent(DiscoveriesInfo content) {
        this.content = content;
    }

    public void setPlaylists(List<Col> playlists) {
        this.playlists = playlists;
    }

    public void setPositions(List<String> positions) {
        this.positions = positions;
    }

    /**
     * Always returns null, so any caller asking this type for its BaseTrackBean unique ID gets
     * null.
     */
    @Override
    public String getUniqueId() {
        return null;
    }
}
