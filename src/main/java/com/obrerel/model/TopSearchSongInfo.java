/*
 * Wraps one group's song list, returned as held, or null if never filled.
 */
package com.obrerel.model;

import java.io.Serializable;
import java.util.List;

/**
 * A top-search song group.
 */
public class TopSearchSongInfo implements Serializable {

    private List<Music> musics;

    public List<Music> getMusics() {
        return musics;
    }
}
