/*
 * Holds WebBaseBean's error code and description plus a share result state string.
 */
package com.obrerel.model;

public class WebShareBean extends WebBaseBean{

    private String shareResultState;

    public String getShareResultState() {
        return shareResultState;
    }

    public void setShareResultState(String shareResultState) {
        this.shareResultState = shareResultState;
    }

}
