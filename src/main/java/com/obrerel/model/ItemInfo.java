package com.obrerel.model;

import java.io.Serializable;

/**
 * The item a comment links to; which field is set follows the link's item type.
 */
public class ItemInfo implements Serializable {

    private Music music;
    private Col col;
    private Artist artist;
    private Video video;
    private User user;
    private String url;

    public Music getMusic() {
        return music;
    }

    public Col getCol() {
        return col;
    }

    public Artist getArtist() {
        return artist;
    }

    public Video getVideo() {
        return video;
    }

    public User getUser() {
        return user;
    }

    public String getUrl() {
        return url;
    }
}
