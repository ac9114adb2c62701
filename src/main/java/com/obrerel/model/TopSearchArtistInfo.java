/*
 * Holds the top-searched artists as a list of Col items, which is null until set.
 */
package com.obrerel.model;

import java.io.Serializable;
import java.util.List;

public class TopSearchArtistInfo implements Serializable{

    private List<Col> artists;

    public List<Col> getArtists() {
        return artists;
    }

    public void setArtists(List<Col> artists) {
        this.artists = artists;
    }
}
