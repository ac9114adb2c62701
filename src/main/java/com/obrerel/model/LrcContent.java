package com.obrerel.model;

import java.io.Serializable;

/**
 * One lyric line and its start time in milliseconds; hasTime is false for a line without a time tag.
 */
public class LrcContent implements Serializable {

    private String lrcStr;
    private int lrcTime;
    private boolean hasTime;

    public String getLrcStr() {
        return lrcStr;
    }

    public void setLrcStr(String lrcStr) {
        this.lrcStr = lrcStr;
    }

    public int getLrcTime() {
        return lrcTime;
    }

    public void setLrcTime(int lrcTime) {
        this.lrcTime = lrcTime;
    }

    public boolean isHasTime() {
        return hasTime;
    }

    public void setHasTime(boolean hasTime) {
        this.hasTime = hasTime;
    }
}
