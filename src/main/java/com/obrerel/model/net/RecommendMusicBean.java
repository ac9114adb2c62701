/*
 * Holds recommended songs; getMusics returns the list as held, or null if never set.
 */
package com.obrerel.model.net;

import com.obrerel.model.Music;
import java.io.Serializable;
import java.util.List;

/**
 * Recommended songs.
 */
public class RecommendMusicBean implements Serializable {

    private List<Music> musics;

    public List<Music> getMusics() {
        return musics;
    }
}
