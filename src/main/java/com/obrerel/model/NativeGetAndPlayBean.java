/*
 * Adds a music ID and a play-screen flag to NativeBaseBean; unset, they read 0 and false.
 */
package com.obrerel.model;

public class NativeGetAndPlayBean extends NativeBaseBean {
    private long musicID;
    private boolean isPlayScreen;

    public long getMusicID() {
        return musicID;
    }


    public boolean isPlayScreen() {
        return isPlayScreen;
    }

    public void setMusicID(long musicID) {
        this.musicID = musicID;
    }


    public void setPlayScreen(boolean playScreen) {
        isPlayScreen = playScreen;
    }
}
