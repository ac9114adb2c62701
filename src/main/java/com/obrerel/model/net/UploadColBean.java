/*
 * Holds seven strings: big, small and low icon ids, a banner id, bgc, picColor and iconMagicUrl.
 * Each has a plain getter and setter with no checks, so unset values stay null. Callers must
 * handle the format of each value.
 */
package com.obrerel.model.net;

public class UploadColBean {

    private String bigIconID;
    private String smIconID;
    private String lowIconID;
    private String bannerID1;
    /**
     * bgc and picColor are kept as raw strings, so any parsing happens where they are read.
     */
    private String bgc;
    private String picColor;
    private String iconMagicUrl;

    public String getBannerID1() {
        return bannerID1;
    }

    public String getBgc() {
        return bgc;
    }

    public String getBigIconID() {
        return bigIconID;
    }

    public String getIconMagicUrl() {
        return iconMagicUrl;
    }

    public String getLowIconID() {
        return lowIconID;
    }

    public String getPicColor() {
        return picColor;
    }

    public String getSmIconID() {
        return smIconID;
    }

    public void setBannerID1(String bannerID1) {
        this.bannerID1 = bannerID1;
    }

    public void setBgc(String bgc) {
        this.bgc = bgc;
    }

    public void setBigIconID(String bigIconID) {
        this.bigIconID = bigIconID;
    }

    public void setIconMagicUrl(String iconMagicUrl) {
        this.iconMagicUrl = iconMagicUrl;
    }

    public void setLowIconID(String lowIconID) {
        this.lowIconID = lowIconID;
    }

    public void setPicColor(String picColor) {
        this.picColor = picColor;
    }

    public void setSmIconID(String smIconID) {
        this.smIconID = smIconID;
    }
}
