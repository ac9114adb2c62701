package com.obrerel.model;

import java.io.Serializable;

/**
 * Extra fields a list adds to its impression and click events: the label of the list and the
 * discovery content it belongs to.
 */
public class TrackExtraBean implements Serializable {

    private String label;
    private int contentId;
    private int contentType;
    private String contentName;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getContentName() {
        return contentName;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }
}
