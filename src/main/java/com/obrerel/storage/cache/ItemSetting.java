/*
 * Holds the settings that ItemCache reads from and writes to the "ItemSettingCache" file as JSON
 * through Gson. Gson maps each private field to a JSON key of the same name, so renaming a field
 * makes values saved under the old name unreadable. The constructor sets only the data version and
 * country code used by ItemCache.updateDataVersion, and all other fields stay at their defaults
 * until a setter runs or Gson fills them. A zero popTime or pollIntervalTime makes ItemCache use
 * its 900000 default.
 */
package com.obrerel.storage.cache;

import com.obrerel.biz.sub.SubDetailInfo;
import com.obrerel.model.NewClientVersionInfo;
import com.obrerel.model.SmsPayInfo;
import com.obrerel.model.net.PlacementBean;

import java.util.List;

public class ItemSetting {

    // home page display(0:classic mode,1:trending mode)
    public static final int HOME_DISPLAY_CLASSIC = 0;
    /**
     * Values for a home page display mode; no field in this class holds them.
     */
    public static final int HOME_DISPLAY_TRENDING = 1;

    /**
     * Compared with incoming versions in ItemCache.updateDataVersion, and reported as 0 by
     * ItemCache when no setting exists.
     */
    private int nowDataVersion;
    /**
     * Changing it in updateDataVersion saves the setting again even when the version is not newer.
     */
    private String cacheCountryCode;
    private NewClientVersionInfo newClientVersionInfo;
    /**
     * Flags such as this one, isShowBoomSing and isTrending are stored as strings, so their JSON
     * values keep whatever text the source sent.
     */
    private String isFirstShow;
    private List<SmsPayInfo> smsPayInfos;
    /**
     * Read through ItemCache.getPopTime; 0 there means "use the default".
     */
    private long popTime;
    /**
     * Read through ItemCache.getPollInterval, with the same 0 fallback as popTime.
     */
    private long pollIntervalTime;
    private List<PlacementBean> placements;
    private String isShowBoomSing;
    /**
     * The getter is isOpenGoogleSub and the setter setOpenGoogleSub, but the JSON key is the field
     * name isOpenGoogleSub.
     */
    private boolean isOpenGoogleSub;
    private long pullCooldownInterval;
    private long operationCoolDownInterval;
    private String isTrending;
    private String mtnWebbilling;
    private String fortumaBilling;
    private String searchkey;
    private int playVideoCoin;
    /**
     * Paired with royalHostVersion below, as forArtistUrl and pointsMallUrl are paired with their
     * own version fields.
     */
    private List<String> royalHosts;
    private int royalHostVersion;//version of royalHosts
    private String forArtistUrl;
    private int forArtistUrlVersion;//version of forArtistUrl
    private int pointsMallUrlVersion;
    private String pointsMallUrl;
    private SubDetailInfo subDetailInfo;

    /**
     * Only these two fields are set; lists and objects stay null until set, and numbers stay 0.
     */
    public ItemSetting(int nowDataVersion, String cacheCountryCode) {
        this.nowDataVersion = nowDataVersion;
        this.cacheCountryCode = cacheCountryCode;
    }

    public int getNowDataVersion() {
        return nowDataVersion;
    }

    public void setNowDataVersion(int nowDataVersion) {
        this.nowDataVersion = nowDataVersion;
    }

    public String getCacheCountryCode() {
        return cacheCountryCode;
    }

    public void setCacheCountryCode(String cacheCountryCode) {
        this.cacheCountryCode = cacheCountryCode;
    }

    public String getIsFirstShow() {
        return isFirstShow;
    }

    public void setIsFirstShow(String isFirstShow) {
        this.isFirstShow = isFirstShow;
    }

    public List<SmsPayInfo> getSmsPayInfos() {
        return smsPayInfos;
    }

    public void setSmsPayInfos(List<SmsPayInfo> smsPayInfos) {
        this.smsPayInfos = smsPayInfos;
    }

    public long getPopTime() {
        return popTime;
    }

    public void setPopTime(long popTime) {
        this.popTime = popTime;
    }

    public long getPollIntervalTime() {
        return pollIntervalTime;
    }

    /**
     * The int argument is stored in the long field.
     */
    public void setPollIntervalTime(int pollIntervalTime) {
        this.pollIntervalTime = pollIntervalTime;
    }

    public List<PlacementBean> getPlacements() {
        return placements;
    }

    public void setPlacements(List<PlacementBean> placements) {
        this.placements = placements;
    }

    public String getIsShowBoomSing() {
        return isShowBoomSing;
    }

    public void setIsShowBoomSing(String isShowBoomSing) {
        this.isShowBoomSing = isShowBoomSing;
    }

    public boolean isOpenGoogleSub() {
        return isOpenGoogleSub;
    }

    public void setOpenGoogleSub(boolean openGoogleSub) {
        isOpenGoogleSub = openGoogleSub;
    }

    public long getPullCooldownInterval() {
        return pullCooldownInterval;
    }

    public void setPullCooldownInterval(long pullCooldownInterval) {
        this.pullCooldownInterval = pullCooldownInterval;
    }

    public long getOperationCoolDownInterval() {
        return operationCoolDownInterval;
    }

    public void setOperationCoolDownInterval(long operationCoolDownInterval) {
        this.operationCoolDownInterval = operationCoolDownInterval;
    }

    public String getIsTrending() {
        return isTrending;
    }

    public void setIsTrending(String isTrending) {
        this.isTrending = isTrending;
    }

    public String getMtnWebbilling() {
        return mtnWebbilling;
    }

    public void setMtnWebbilling(String mtnWebbilling) {
        this.mtnWebbilling = mtnWebbilling;
    }

    public String getFortumaBilling() {
        return fortumaBilling;
    }

    public NewClientVersionInfo getNewClientVersionInfo() {
        return newClientVersionInfo;
    }

    public void setNewClientVersionInfo(NewClientVersionInfo newClientVersionInfo) {
        this.newClientVersionInfo = newClientVersionInfo;
    }

    public String getSearchkey() {
        return searchkey;
    }

    public void setSearchkey(String searchkey) {
        this.searchkey = searchkey;
    }

    public int getPlayVideoCoin() {
        return playVideoCoin;
    }

    public void setPlayVideoCoin(int playVideoCoin) {
        this.playVideoCoin = playVideoCoin;
    }

    public List<String> getRoyalHosts() {
        return royalHosts;
    }

    public void setRoyalHosts(List<String> royalHosts) {
        this.royalHosts = royalHosts;
    }

    public int getRoyalHostVersion() {
        return royalHostVersion;
    }

    public void setRoyalHostVersion(int royalHostVersion) {
        this.royalHostVersion = royalHostVersion;
    }

    public String getForArtistUrl() {
        return forArtistUrl;
    }

    public void setForArtistUrl(String forArtistUrl) {
        this.forArtistUrl = forArtistUrl;
    }

    public int getForArtistUrlVersion() {
        return forArtistUrlVersion;
    }

    public void setForArtistUrlVersion(int forArtistUrlVersion) {
        this.forArtistUrlVersion = forArtistUrlVersion;
    }


    public int getPointsMallUrlVersion() {
        return pointsMallUrlVersion;
    }
    public void setPointsMallUrlVersion(int pointsMallUrlVersion) {
        this.pointsMallUrlVersion = pointsMallUrlVersion;
    }

    public String getPointsMallUrl() {
        return pointsMallUrl;
    }
    public void setPointsMallUrl(String pointsMallUrl) {
        this.pointsMallUrl = pointsMallUrl;
    }

    public SubDetailInfo getSubDetailInfo() {
        return subDetailInfo;
    }
    public void setSubDetailInfo(SubDetailInfo subDetailInfo) {
        this.subDetailInfo = subDetailInfo;
    }

}
