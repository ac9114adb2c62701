/*
 * Serializable pair of a show-popup flag and a remaining time, which default to false and 0 until
 * set.
 */
package com.obrerel.biz.sub;

import java.io.Serializable;

public class WinBackPopInfo implements Serializable {
    private boolean showPop;
    private long remainTime;

    public long getRemainTime() {
        return remainTime;
    }

    public boolean isShowPop() {
        return showPop;
    }

    public void setRemainTime(long remainTime) {
        this.remainTime = remainTime;
    }

    public void setShowPop(boolean showPop) {
        this.showPop = showPop;
    }
}
