/*
 * Serializable, mutable bean describing one ad record: an ID, a name, a description, a transID, an
 * extend string, an int type and seven numbered banner IDs, each paired with a Gif variant.
 * Getters and setters pass references straight through without checks. Any field never set reads
 * back as null, except type, which reads back as 0.
 */
package com.obrerel.biz.ads;

import java.io.Serializable;

public class BpAdBean implements Serializable {

    private String adID;

    /**
     * Banner slots run from 1 to 7. The plain ID and the Gif ID of a slot are separate fields, and
     * setting one leaves the other untouched, so a caller choosing between them must handle either
     * being null.
     */
    private String bannerID1;

    private String bannerID1Gif;

    private String bannerID2;

    private String bannerID2Gif;

    private String bannerID3;

    private String bannerID3Gif;

    private String bannerID4;

    private String bannerID4Gif;

    private String bannerID5;

    private String bannerID5Gif;

    private String bannerID6;

    private String bannerID6Gif;

    private String bannerID7;

    private String bannerID7Gif;

    /**
     * descr and name are independent strings; nothing here derives one from the other or limits
     * their length.
     */
    private String descr;

    /**
     * Kept as an opaque string; nothing in this class parses or interprets it.
     */
    private String extend;

    private String name;

    private String transID;

    /**
     * A primitive int rather than Integer, so a bean cannot tell an unset type apart from an
     * explicit 0.
     */
    private int type;

    public String getAdID() {
        return adID;
    }

    public String getBannerID1() {
        return bannerID1;
    }

    public String getBannerID1Gif() {
        return bannerID1Gif;
    }

    public String getBannerID2() {
        return bannerID2;
    }

    public String getBannerID2Gif() {
        return bannerID2Gif;
    }

    public String getBannerID3() {
        return bannerID3;
    }

    public String getBannerID3Gif() {
        return bannerID3Gif;
    }

    public String getBannerID4() {
        return bannerID4;
    }

    public String getBannerID4Gif() {
        return bannerID4Gif;
    }

    public String getBannerID5() {
        return bannerID5;
    }

    public String getBannerID5Gif() {
        return bannerID5Gif;
    }

    public String getBannerID6() {
        return bannerID6;
    }

    public String getBannerID6Gif() {
        return bannerID6Gif;
    }

    public String getBannerID7() {
        return bannerID7;
    }

    public String getBannerID7Gif() {
        return bannerID7Gif;
    }

    public String getDescr() {
        return descr;
    }

    public String getExtend() {
        return extend;
    }

    public String getName() {
        return name;
    }

    public String getTransID() {
        return transID;
    }

    public int getType() {
        return type;
    }

    /**
     * Each setter replaces the stored value outright with no merging, so passing null clears the
     * field.
     */
    public void setAdID(String adID) {
        this.adID = adID;
    }

    public void setBannerID1(String bannerID1) {
        this.bannerID1 = bannerID1;
    }

    public void setBannerID1Gif(String bannerID1Gif) {
        this.bannerID1Gif = bannerID1Gif;
    }

    public void setBannerID2(String bannerID2) {
        this.bannerID2 = bannerID2;
    }

    public void setBannerID2Gif(String bannerID2Gif) {
        this.bannerID2Gif = bannerID2Gif;
    }

    public void setBannerID3(String bannerID3) {
        this.bannerID3 = bannerID3;
    }

    public void setBannerID3Gif(String bannerID3Gif) {
        this.bannerID3Gif = bannerID3Gif;
    }

    public void setBannerID4(String bannerID4) {
        this.bannerID4 = bannerID4;
    }

    public void setBannerID4Gif(String bannerID4Gif) {
        this.bannerID4Gif = bannerID4Gif;
    }

    public void setBannerID5(String bannerID5) {
        this.bannerID5 = bannerID5;
    }

    public void setBannerID5Gif(String bannerID5Gif) {
        this.bannerID5Gif = bannerID5Gif;
    }

    public void setBannerID6(String bannerID6) {
        this.bannerID6 = bannerID6;
    }

    public void setBannerID6Gif(String bannerID6Gif) {
        this.bannerID6Gif = bannerID6Gif;
    }

    public void setBannerID7(String bannerID7) {
        this.bannerID7 = bannerID7;
    }

    public void setBannerID7Gif(String bannerID7Gif) {
        this.bannerID7Gif = bannerID7Gif;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTransID(String transID) {
        this.transID = transID;
    }

    public void setType(int type) {
        this.type = type;
    }
}
