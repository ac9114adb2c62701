package com.obrerel.model;

import java.io.Serializable;

/**
 * A head tile of the library page: icon, title string and whether it shows a dot.
 */
public class LibHead implements Serializable {

    public LibHead(int imageId, int nameId) {
        this.imageId = imageId;
        this.nameId = nameId;
    }

    private int imageId;
    private int nameId;
    private boolean showDot;

    public int getImageId() {
        return imageId;
    }

    public int getNameId() {
        return nameId;
    }

    public boolean isShowDot() {
        return showDot;
    }

    public void setShowDot(boolean showDot) {
        this.showDot = showDot;
    }
}
