package com.obrerel.model;

import java.util.List;

/**
 * One made-for-you group: its name and its playlists.
 */
public class MadeForYouInfo {

    private String name;
    private List<Col> cols;

    public String getName() {
        return name;
    }

    public List<Col> getCols() {
        return cols;
    }
}
