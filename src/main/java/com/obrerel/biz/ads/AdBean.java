/*
 * Serializable holder for one ad configuration: an ad type string, placement ID strings under the
 * prefixes ts, bp, fb and go, and a nested BpAdBean. Every accessor reads or writes its field
 * directly with no validation, so any field never set reads back as null.
 */
package com.obrerel.biz.ads;

import java.io.Serializable;

public class AdBean implements Serializable {

    private String tsPlacementID;

    private String bpPlacementID;

    private String adType;

    private String fbPlacementID;

    private String goPlacementID;

    /**
     * Serializing an AdBean serializes this nested bean too, so BpAdBean has to stay Serializable.
     */
    private BpAdBean ad;

    public BpAdBean getAd() {
        return ad;
    }

    public String getAdType() {
        return adType;
    }

    public String getBpPlacementID() {
        return bpPlacementID;
    }

    public String getFbPlacementID() {
        return fbPlacementID;
    }

    public String getGoPlacementID() {
        return goPlacementID;
    }

    public String getTsPlacementID() {
        return tsPlacementID;
    }

    public void setAd(BpAdBean ad) {
        this.ad = ad;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setBpPlacementID(String bpPlacementID) {
        this.bpPlacementID = bpPlacementID;
    }

    public void setFbPlacementID(String fbPlacementID) {
        this.fbPlacementID = fbPlacementID;
    }

    public void setGoPlacementID(String goPlacementID) {
        this.goPlacementID = goPlacementID;
    }

    public void setTsPlacementID(String tsPlacementID) {
        this.tsPlacementID = tsPlacementID;
    }

}
