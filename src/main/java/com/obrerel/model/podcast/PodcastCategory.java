/*
 * Serializable category record with its own ID and name plus its parent's ID and name, exposed
 * through plain getters and setters with no checks. Episode holds one, but Episode's JSON reader
 * never fills it.
 */
package com.obrerel.model.podcast;

import java.io.Serializable;

public class PodcastCategory implements Serializable {

    private int cateID;

    private String cateName;

    private int parentID;

    private String parentName;

    public int getCateID() {
        return cateID;
    }

    public String getCateName() {
        return cateName;
    }

    public int getParentID() {
        return parentID;
    }

    public String getParentName() {
        return parentName;
    }

    public void setCateID(int cateID) {
        this.cateID = cateID;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public void setParentID(int parentID) {
        this.parentID = parentID;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

}
