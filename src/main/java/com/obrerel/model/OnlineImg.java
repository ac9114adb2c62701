package com.obrerel.model;

public class OnlineImg {

    /**
     * Package-private fields, so other classes in com.obrerel.model can read them without the
     * getters.
     */
    String bigIconID;
    String smIconID;
    String bannerID;

    public String getBannerID() {
        return bannerID;
    }

    public String getBigIconID() {
        return bigIconID;
    }

    public String getSmIconID() {
        return smIconID;
    }

    public void setBannerID(String bannerID) {
        this.bannerID = bannerID;
    }

    public void setBigIconID(String bigIconID) {
        this.bigIconID = bigIconID;
    }

    public void setSmIconID(String smIconID) {
        this.smIconID = smIconID;
    }
}
