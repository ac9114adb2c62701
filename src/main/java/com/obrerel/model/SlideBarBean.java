/*
 * Carries a count of pending points, an int that defaults to 0, and a download tip text that stays
 * null until set.
 */
package com.obrerel.model;

public class SlideBarBean {
    private int pendingPointsCount;
    private String popDownloadTips;

    public int getPendingPointsCount() {
        return pendingPointsCount;
    }

    public String getPopDownloadTips() {
        return popDownloadTips;
    }

    public void setPendingPointsCount(int pendingPointsCount) {
        this.pendingPointsCount = pendingPointsCount;
    }

    public void setPopDownloadTips(String popDownloadTips) {
        this.popDownloadTips = popDownloadTips;
    }
}
