/*
 * Pairs one MusicFile with a boolean flag on top of NativeBaseBean, with plain accessors that only
 * store and return them.
 */
package com.obrerel.model;

public class NativePlayMusicBean extends NativeBaseBean {

    private MusicFile music;
    private boolean isPlayScreen;

    public MusicFile getMusic() {
        return music;
    }

    public boolean isPlayScreen() {
        return isPlayScreen;
    }

    public void setMusic(MusicFile music) {
        this.music = music;
    }

    public void setPlayScreen(boolean playScreen) {
        isPlayScreen = playScreen;
    }
}
