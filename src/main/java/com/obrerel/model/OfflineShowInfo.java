/*
 * Holds one show entry (ID, title, author name, item count, and recommendation engine name and
 * version) and extends BaseTrackBean by returning showID from getUniqueId.
 */
package com.obrerel.model;

public class OfflineShowInfo extends BaseTrackBean {


    private String rcmdEngineVersion;
    private String authorName;
    /**
     * An int field, so it reads 0 until setSize runs.
     */
    private int size;
    private String showTitle;
    private String rcmdEngine;
    private String showID;


    public int getSize() {
        return size;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getRcmdEngine() {
        return rcmdEngine;
    }

    public String getRcmdEngineVersion() {
        return rcmdEngineVersion;
    }

    public String getShowID() {
        return showID;
    }

    public String getShowTitle() {
        return showTitle;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setRcmdEngine(String rcmdEngine) {
        this.rcmdEngine = rcmdEngine;
    }

    public void setRcmdEngineVersion(String rcmdEngineVersion) {
        this.rcmdEngineVersion = rcmdEngineVersion;
    }

    public void setShowID(String showID) {
        this.showID = showID;
    }

    public void setShowTitle(String showTitle) {
        this.showTitle = showTitle;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Returns null when showID was never set, since no fallback is applied.
     */
    @Override
    public String getUniqueId() {
        return showID;
    }
}
