/*
 * Adds a single boolean flag, false by default, to NativeBaseBean.
 */
package com.obrerel.model;

public class NativePreBean extends NativeBaseBean {

    private boolean  mayReplay;

    public boolean isMayReplay() {
        return mayReplay;
    }

    public void setMayReplay(boolean mayReplay) {
        this.mayReplay = mayReplay;
    }
}
