package com.obrerel.model.local;

/**
 * One option of the local-music filter dialog: its title string and whether it is selected.
 */
public class FilterItem {

    public int nameID;
    public boolean filterStatus;

    public FilterItem(int nameID, boolean filterStatus) {
        this.nameID = nameID;
        this.filterStatus = filterStatus;
    }
}
