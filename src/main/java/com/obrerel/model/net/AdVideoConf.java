package com.obrerel.model.net;

import java.io.Serializable;

/**
 * The reward video settings of the config reply: minutes between reward offers and the delay
 * before the first one.
 */
public class AdVideoConf implements Serializable {

    private float interval;
    private long firstDisplayTimeSpan;

    public float getInterval() {
        return interval;
    }

    public long getFirstDisplayTimeSpan() {
        return firstDisplayTimeSpan;
    }
}
