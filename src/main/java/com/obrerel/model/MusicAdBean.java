/*
 * Ad placeholder track: built through MusicFile with "-1" and an empty string, flagged as an ad,
 * with a closed flag.
 */
package com.obrerel.model;

public class MusicAdBean extends MusicFile {
    private boolean isClosed;

    public MusicAdBean() {
        super("-1", "");
        setAd(true);
    }

    public boolean isClosed() {
        return isClosed;
    }

    public void setClosed(boolean closed) {
        isClosed = closed;
    }


}
