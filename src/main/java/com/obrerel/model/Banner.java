/*
 * Serializable holder for a banner's action data, source ID, URL and integer bID, read and written
 * only through plain getters and setters.
 */
package com.obrerel.model;

import java.io.Serializable;

public class Banner implements Serializable {

    /**
     * Serializing a Banner with a non-null raData requires ActionData to be serializable as well.
     */
    private ActionData raData;
    private String sourceID;      //原ID
    private String url ;
    private int  bID ;

    public ActionData getRaData() {
        return raData;
    }

    public String getSourceID() {
        return sourceID;
    }

    public void setRaData(ActionData raData) {
        this.raData = raData;
    }

    public void setSourceID(String sourceID) {
        this.sourceID = sourceID;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setbID(int bID) {
        this.bID = bID;
    }

    public String getUrl() {
        return url;
    }

    public int getbID() {
        return bID;
    }
}
