/*
 * A response wrapper with an int code and a TopSearchArtistInfo payload that holds the artist
 * list. data stays null until set.
 */
package com.obrerel.model;

import java.io.Serializable;

public class TopSearchArtistData implements Serializable {

    private int code;
    private TopSearchArtistInfo data;

    public int getCode() {
        return code;
    }

    public TopSearchArtistInfo getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(TopSearchArtistInfo data) {
        this.data = data;
    }
}
