/*
 * Describes one ad placement: the source and placement ID to load, plus its format, size, price
 * floors, and caching and timing options. It is a plain serializable bean. The format constants
 * are the values getFormat is compared with, for example by AdCache when it picks which size goes
 * into a cache key. Some getters adjust stored values: getCacheLimit never returns less than 1,
 * and getUpEcpmFloor falls back to ecpmFloor.
 */
package com.obrerel.biz.adc.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class AdPlacement implements Serializable {
    public static final int AD_FORMAT_NATIVE = 1;
    public static final int AD_FORMAT_INTERSTITIAL = 2;
    public static final int AD_FORMAT_REWARD = 3;
    public static final int AD_FORMAT_BANNER = 4;
    public static final int AD_FORMAT_REWARDED_INTERSTITIAL = 6;
    public static final int AD_FORMAT_INLINE_ADAPTIVE_BANNER = 7;
    public static final int AD_FORMAT_ANCHOR_ADAPTIVE_BANNER = 8;
    public static final int AD_FORMAT_COLLAPSIBLE_BANNER = 9;
    public static final int AD_FORMAT_SPLASH_BANNER = 10;
    public static final int AD_FORMAT_APP_OPEN = 11;
    private String source;
    private String placementID;
    private int proprity;
    private long expiredTime;
    private int fallback = 2; // 是否为保底，1是，2否
    @Deprecated
    private int biddingType = 2; // 是否支持竞价，1支持，2不支持，已废弃
    private int autoCloseTime = -1;
    private int format;
    private int adWidth;
    private int adHeight;
    private String ecpmFloor;
    private String upEcpmFloor;
    private int cacheLimit = 1; // 广告缓存数量
    private int warmStartSkipTime = -1;
    private long waterfallWaitTime;

    /**
     * Equality and hash are identity-based, so two placements with identical fields are distinct
     * as list entries or map keys.
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    public int getAdHeight() {
        return adHeight;
    }

    public int getAdWidth() {
        return adWidth;
    }

    public int getAutoCloseTime() {
        return autoCloseTime;
    }

    /**
     * Clamps the result to at least 1, so a configured 0 or negative limit still counts as one
     * cached ad, for example in AdScene's cacheLimitCount.
     */
    public int getCacheLimit() {
        return Math.max(cacheLimit, 1);
    }

    public String getEcpmFloor() {
        return ecpmFloor;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public int getFallback() {
        return fallback;
    }

    public int getFormat() {
        return format;
    }

    public String getPlacementID() {
        return placementID;
    }

    public int getPriority() {
        return proprity;
    }

    public String getSource() {
        return source;
    }

    /**
     * A null or empty upEcpmFloor falls back to ecpmFloor, so this equals getEcpmFloor unless a
     * separate upper floor was set.
     */
    public String getUpEcpmFloor() {
        if (TextUtils.isEmpty(upEcpmFloor)) {
            return ecpmFloor;
        }
        return upEcpmFloor;
    }

    public int getWarmStartSkipTime() {
        return warmStartSkipTime;
    }

    public long getWaterfallWaitTime() {
        return waterfallWaitTime;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public boolean isBidType() {
        return biddingType == 1;
    }

    /**
     * Only 1 counts as fallback. The default 2 and any other value make this an origin placement,
     * which is how AdScene.splitPlacements sorts placements.
     */
    public boolean isFallback() {
        return fallback == 1;
    }

    public void setAdHeight(int adHeight) {
        this.adHeight = adHeight;
    }

    public void setAdWidth(int adWidth) {
        this.adWidth = adWidth;
    }

    public void setAutoCloseTime(int autoCloseTime) {
        this.autoCloseTime = autoCloseTime;
    }

    public void setBiddingType(int biddingType) {
        this.biddingType = biddingType;
    }

    public void setCacheLimit(int cacheLimit) {
        this.cacheLimit = cacheLimit;
    }

    public void setEcpmFloor(String ecpmFloor) {
        this.ecpmFloor = ecpmFloor;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public void setFallback(int fallback) {
        this.fallback = fallback;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public void setPlacementID(String placementID) {
        this.placementID = placementID;
    }

    /**
     * Writes proprity, which getPriority reads back.
     */
    public void setPriority(int priority) {
        this.proprity = priority;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setUpEcpmFloor(String upEcpmFloor) {
        this.upEcpmFloor = upEcpmFloor;
    }

    public void setWarmStartSkipTime(int warmStartSkipTime) {
        this.warmStartSkipTime = warmStartSkipTime;
    }

    public void setWaterfallWaitTime(long waterfallWaitTime) {
        this.waterfallWaitTime = waterfallWaitTime;
    }
}
