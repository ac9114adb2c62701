/*
 * Describes one podcast label tab by ID and name and also serves as a multi-type list item:
 * getItemType hands back viewType, which the adapter library uses to pick the layout for that
 * item.
 */
package com.obrerel.model.net;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class PodcastTab  implements Serializable, MultiItemEntity {
    private int labelID;
    private String labelName;
    /**
     * Written only through setViewType and read back only through getItemType; it stays 0 until
     * set.
     */
    private int viewType;


    @Override
    public int getItemType() {
        return viewType;
    }

    public int getLabelID() {
        return labelID;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelID(int labelID) {
        this.labelID = labelID;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
