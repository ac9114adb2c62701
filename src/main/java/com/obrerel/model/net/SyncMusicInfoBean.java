/*
 * Pairs two ints, cpID and permission, both 0 after the empty constructor and changed only by
 * their setters.
 */
package com.obrerel.model.net;

public class SyncMusicInfoBean {
    private int cpID;
    private int permission;

    public SyncMusicInfoBean() {
    }

    public int getCpID() {
        return cpID;
    }

    public void setCpID(int cpID) {
        this.cpID = cpID;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }
}
