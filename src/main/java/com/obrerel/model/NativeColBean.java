/*
 * Adds a column ID, a music ID and a play-screen flag to NativeBaseBean; unset, the IDs read 0 and
 * the flag reads false.
 */
package com.obrerel.model;

public class NativeColBean extends NativeBaseBean {
    private long colID;
    private boolean isPlayScreen;
    private long musicID;

    public long getColID() {
        return colID;
    }

    public long getMusicID() {
        return musicID;
    }

    public boolean isPlayScreen() {
        return isPlayScreen;
    }

    public void setColID(long colID) {
        this.colID = colID;
    }

    public void setMusicID(long musicID) {
        this.musicID = musicID;
    }

    public void setPlayScreen(boolean playScreen) {
        isPlayScreen = playScreen;
    }
}
