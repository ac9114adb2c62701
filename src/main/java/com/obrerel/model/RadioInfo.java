/*
 * Describes one radio station, or an entry marked as an ad by a flag that is given at construction
 * and can be changed through setAd. The station fields are public and also have getters and
 * setters.
 */
package com.obrerel.model;

public class RadioInfo {
    
    private boolean isAd = false;
    
    /**
     * This is the only constructor, so every instance must state its ad flag. The field
     * initializer false runs first and is then overwritten by b.
     */
    public RadioInfo(boolean b) {
        isAd = b;
    }

    public String descr;
    public String fm;
    public int fmID;
    public String icon;
    public String state;
    public String station;

    public String getDescr() {
        return descr;
    }

    public String getFM() {
        return fm;
    }

    public int getFmID() {
        return fmID;
    }

    public String getIcon() {
        return icon;
    }

    public String getState() {
        return state;
    }

    public String getStation() {
        return station;
    }

    public boolean isAd() {
        return isAd;
    }

    public void setAd(boolean ad) {
        isAd = ad;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public void setFM(String fm) {
        this.fm = fm;
    }

    public void setFmID(int fmID) {
        this.fmID = fmID;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStation(String station) {
        this.station = station;
    }
}
