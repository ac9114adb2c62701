package com.obrerel.model;

import java.util.List;

/**
 * A web page's request to add songs to the play queue.
 */
public class NativeInsertMusicListBean extends NativeBaseBean {

    private List<Music> musics;

    public List<Music> getMusics() {
        return musics;
    }
}
