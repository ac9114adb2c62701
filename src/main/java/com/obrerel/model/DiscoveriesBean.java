/*
 * Wraps a list of DiscoveriesInfo entries in a single data field, which stays null until set.
 */
package com.obrerel.model;

import java.util.ArrayList;

public class DiscoveriesBean {
    private ArrayList<DiscoveriesInfo> data;

    public ArrayList<DiscoveriesInfo> getData() {
        return data;
    }

    public void setData(ArrayList<DiscoveriesInfo> data) {
        this.data = data;
    }
}
