/*
 * Describes one share template option: a display name, a selected flag, an int resource ID and a
 * tag for tracking. The only constructor sets all four at once, and each can be changed later
 * through its setter. This lets selection be toggled in place with setSelected.
 */
package com.obrerel.model;

import java.io.Serializable;

public class ShareTemplate implements Serializable {
    private String name;
    private boolean isSelected;
    private int resId;
    private String trackerTag;

    public ShareTemplate(String name, boolean isSelected, int resId,String trackerTag) {
        this.name = name;
        this.isSelected = isSelected;
        this.resId = resId;
        this.trackerTag = trackerTag;
    }

    public String getTrackerTag() {
        return trackerTag;
    }

    public void setTrackerTag(String trackerTag) {
        this.trackerTag = trackerTag;
    }

    public String getName() {
        return name;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public int getResId() {
        return resId;
    }
}
