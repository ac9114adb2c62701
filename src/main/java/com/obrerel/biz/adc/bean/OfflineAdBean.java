package com.obrerel.biz.adc.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A BP ad kept for offline use under its cache key (space, placement and audio time range), with
 * the native info fetched for it. Stored as JSON in the preferences by OfflineAdManager.
 */
public class OfflineAdBean implements Serializable {
    private String adCacheKey;
    private AdPlacement adPlacement;
    private int minTime;
    private int maxTime;
    private BPAdNativeInfo bpAdNativeInfo;

    public OfflineAdBean(String adCacheKey, AdPlacement adPlacement, int minTime, int maxTime) {
        this.adCacheKey = adCacheKey;
        this.adPlacement = adPlacement;
        this.minTime = minTime;
        this.maxTime = maxTime;
    }

    public AdPlacement getAdPlacement() {
        return adPlacement;
    }

    public int getMinTime() {
        return minTime;
    }

    public int getMaxTime() {
        return maxTime;
    }

    public BPAdNativeInfo getBpAdNativeInfo() {
        return bpAdNativeInfo;
    }

    public void setBpAdNativeInfo(BPAdNativeInfo bpAdNativeInfo) {
        this.bpAdNativeInfo = bpAdNativeInfo;
    }

    private BPAdNativeInfo.BPAdBean getAdBean() {
        return bpAdNativeInfo == null ? null : bpAdNativeInfo.getAdBean();
    }

    public boolean isTheSameResource(String resourceUrl) {
        BPAdNativeInfo.BPAdBean bean = getAdBean();
        return bean != null && !TextUtils.isEmpty(resourceUrl) && TextUtils.equals(resourceUrl, bean.getResourceURL());
    }

    public void setLocalResourcePath(String localPath) {
        BPAdNativeInfo.BPAdBean bean = getAdBean();
        if (bean != null) {
            bean.setLocalPath(localPath);
        }
    }
}
