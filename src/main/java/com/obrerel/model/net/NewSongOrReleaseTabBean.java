/*
 * Serializable tab entry with an int tabID and a name; GetTabBean holds a list of these.
 */
package com.obrerel.model.net;

import java.io.Serializable;

public class NewSongOrReleaseTabBean implements Serializable {
    private int tabID;
    private String name;

    public String getName() {
        return name;
    }

    public int getTabID() {
        return tabID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTabID(int tabID) {
        this.tabID = tabID;
    }
}
