package com.obrerel.model;

import java.util.List;

/**
 * The row of recommended songs that the local and favourite song lists put among their songs.
 * position is the row's data index, set when the row is bound.
 */
public class RecommendMusicGroup extends MusicFile {

    private List<Music> musics;
    private int position;

    public RecommendMusicGroup() {
        super(null, null);
    }

    public List<Music> getMusics() {
        return musics;
    }

    public void setMusics(List<Music> musics) {
        this.musics = musics;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
