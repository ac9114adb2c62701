/*
 * Groups two lists of StyleModel, one for artists and one for genres. Each stays null until set,
 * and the getters return the stored lists.
 */
package com.obrerel.model;

import java.io.Serializable;
import java.util.List;

public class StyleData implements Serializable {

    private List<StyleModel> artists;
    private List<StyleModel> genres;

    public List<StyleModel> getArtists() {
        return artists;
    }

    public List<StyleModel> getGenres() {
        return genres;
    }

    public void setArtists(List<StyleModel> artists) {
        this.artists = artists;
    }

    public void setGenres(List<StyleModel> genres) {
        this.genres = genres;
    }
}
