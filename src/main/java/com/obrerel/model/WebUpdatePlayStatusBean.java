/*
 * Carries a play status update: a music ID, a colID string, loading IDs and a play state string.
 */
package com.obrerel.model;

public class WebUpdatePlayStatusBean {

    /**
     * musicID is a long but the loading IDs are strings, so comparing them needs a conversion,
     * e.g. musicID 42 against loadingMusicID "42".
     */
    private long musicID;
    private String colID;
    /**
     * The loading IDs default to "0" rather than null, so readers get "0" when no loading item was
     * set.
     */
    private String loadingMusicID = "0";
    private String loadingColID = "0";
    private String musicPlayState;

    public String getColID() {
        return colID;
    }

    public String getLoadingColID() {
        return loadingColID;
    }

    public String getLoadingMusicID() {
        return loadingMusicID;
    }

    public long getMusicID() {
        return musicID;
    }

    public String getMusicPlayState() {
        return musicPlayState;
    }

    public void setColID(String colID) {
        this.colID = colID;
    }

    public void setLoadingColID(String loadingColID) {
        this.loadingColID = loadingColID;
    }

    public void setLoadingMusicID(String loadingMusicID) {
        this.loadingMusicID = loadingMusicID;
    }

    public void setMusicID(long musicID) {
        this.musicID = musicID;
    }

    public void setMusicPlayState(String musicPlayState) {
        this.musicPlayState = musicPlayState;
    }
}
