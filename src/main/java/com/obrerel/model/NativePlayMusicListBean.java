/*
 * Holds a list of MusicFile entries, a long ID and a flag on top of NativeBaseBean; setMusics
 * keeps the given list reference and does not copy it.
 */
package com.obrerel.model;

import java.util.List;

public class NativePlayMusicListBean extends NativeBaseBean {

    private List<MusicFile> musics;
    /**
     * Defaults to 0 when unset, and nothing here checks that it matches an entry in musics.
     */
    private long musicID;
    private boolean isPlayScreen;

    public long getMusicID() {
        return musicID;
    }

    public List<MusicFile> getMusics() {
        return musics;
    }

    public boolean isPlayScreen() {
        return isPlayScreen;
    }

    public void setMusicID(long musicID) {
        this.musicID = musicID;
    }

    public void setMusics(List<MusicFile> musics) {
        this.musics = musics;
    }

    public void setPlayScreen(boolean playScreen) {
        isPlayScreen = playScreen;
    }
}
