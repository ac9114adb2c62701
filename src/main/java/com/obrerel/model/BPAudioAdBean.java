/*
 * Represents one audio ad as a list Item, filled either by copying from a BPAdNativeInfo.BPAdBean
 * in fromBPAdBean or through the setters. The ad ID also serves as the item ID, and the bean type
 * is the fixed string AUDIO_AD. Getters return fields exactly as stored, with no checks and no
 * defaults beyond Java's zero and null.
 */
package com.obrerel.model;

import com.obrerel.biz.adc.bean.BPAdNativeInfo;

public class BPAudioAdBean extends Item {

    private String desc;
    private String adID;
    private String adName;
    private String resourceURL;
    private String extend;
    /**
     * Kept as the raw int taken from the source bean; no mapping or range check is applied here.
     */
    private int materialType;
    private String materialCoverUrl;
    private String adTitle;
    private String materialFormat;
    private String destinationRA;
    /**
     * Copied as a float from the source bean; it is zero when never set.
     */
    private float bid;
    private String ctaButtonText;
    private String secondaryDestinationRA;
    private String advertiserName;
    private String picColor;
    /**
     * Not filled by fromBPAdBean, so it stays 0 unless setDuration is called.
     */
    private int duration;

    /**
     * Builds a new bean by copying fifteen fields one at a time from the source through its
     * getters; string fields share the source's references, which is harmless because Java strings
     * are immutable. A null bean throws NullPointerException at the first getter call, before
     * anything is returned.
     */
    public static BPAudioAdBean fromBPAdBean(BPAdNativeInfo.BPAdBean bean){
        BPAudioAdBean audioAdBean = new BPAudioAdBean();
        audioAdBean.adName = bean.getAdName();
        audioAdBean.adID = bean.getAdID();
        audioAdBean.resourceURL = bean.getResourceURL();
        audioAdBean.extend = bean.getExtend();
        audioAdBean.desc = bean.getDesc();
        audioAdBean.adTitle = bean.getAdTitle();
        audioAdBean.materialType = bean.getMaterialType();
        audioAdBean.materialCoverUrl =  bean.getMaterialCoverUrl();
        audioAdBean.materialFormat = bean.getMaterialFormat();
        audioAdBean.destinationRA = bean.getDestinationRA();
        audioAdBean.bid = bean.getBid();
        audioAdBean.ctaButtonText = bean.getCtaButtonText();
        audioAdBean.secondaryDestinationRA = bean.getSecondaryDestinationRA();
        audioAdBean.advertiserName = bean.getAdvertiserName();
        audioAdBean.picColor = bean.getPicColor();
        return audioAdBean;
    }


    /**
     * Returns adID, so the item ID is null until an ad ID is copied in or set.
     */
    @Override
    public String getItemID() {
        return adID;
    }

    /** The bean type that the play source, play check and player read for an audio ad. */
    @Override
    public String getBeanType() {
        // A constant that does not depend on materialType or materialFormat.
        return "AUDIO_AD";
    }

    public String getDesc() {
        return desc;
    }

    public String getAdID() {
        return adID;
    }

    public String getAdName() {
        return adName;
    }

    public String getResourceURL() {
        return resourceURL;
    }

    public String getExtend() {
        return extend;
    }

    public int getMaterialType() {
        return materialType;
    }

    public String getMaterialCoverUrl() {
        return materialCoverUrl;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getMaterialFormat() {
        return materialFormat;
    }

    public String getDestinationRA() {
        return destinationRA;
    }

    public float getBid() {
        return bid;
    }

    public String getCtaButtonText() {
        return ctaButtonText;
    }

    public String getSecondaryDestinationRA() {
        return secondaryDestinationRA;
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public String getPicColor() {
        return picColor;
    }

    public int getDuration() {
        return duration;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Also changes what getItemID returns, because the item ID is read from this same field.
     */
    public void setAdID(String adID) {
        this.adID = adID;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public void setResourceURL(String resourceURL) {
        this.resourceURL = resourceURL;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public void setMaterialType(int materialType) {
        this.materialType = materialType;
    }

    public void setMaterialCoverUrl(String materialCoverUrl) {
        this.materialCoverUrl = materialCoverUrl;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public void setMaterialFormat(String materialFormat) {
        this.materialFormat = materialFormat;
    }

    public void setDestinationRA(String destinationRA) {
        this.destinationRA = destinationRA;
    }

    public void setBid(float bid) {
        this.bid = bid;
    }

    public void setCtaButtonText(String ctaButtonText) {
        this.ctaButtonText = ctaButtonText;
    }

    public void setSecondaryDestinationRA(String secondaryDestinationRA) {
        this.secondaryDestinationRA = secondaryDestinationRA;
    }

    public void setAdvertiserName(String advertiserName) {
        this.advertiserName = advertiserName;
    }

    public void setPicColor(String picColor) {
        this.picColor = picColor;
    }

    /**
     * The only place in this class that gives duration a nonzero value, since the factory does not
     * copy it.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }
}
