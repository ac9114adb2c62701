/*
 * Holds one configuration payload as plain mutable fields: top-level switches and strings such as
 * ad muting, country code and several URLs, plus nested static classes that group related settings
 * for rating prompts, update prompts, download counts, ringtone control, string tables, redirect
 * URLs and the game center. No method here computes or validates anything: each getter returns the
 * stored reference and each setter replaces it. Unset object fields read as null and unset numbers
 * and booleans as 0 or false, so readers must check both before chaining calls such as
 * getGlobalControl().getRingtone(). Several URL fields are paired with a long version number
 * inside the same nested class.
 */
package com.obrerel.model.net;

import com.obrerel.model.FixedOperatingInfo;
import com.obrerel.model.GoogleSettingInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Does not implement Serializable, although several of its nested classes do, so Java object
 * serialization of a ConfBean instance itself throws NotSerializableException.
 */
public class ConfBean {

    /**
     * Defaults to false when never set, so isAdMuted() returns false for a payload that leaves it
     * out.
     */
    private boolean adMuted;
    /**
     * Free-form string with no format or length check here, so an empty or null value passes
     * straight through to callers.
     */
    private String countryCode;

    private AdVideoConf adVideoConf;
    /**
     * The field is named rewardAd while its type is RewardAdConf, and getRewardAd/setRewardAd
     * follow the field name, so the bean property is rewardAd.
     */
    private RewardAdConf rewardAd;
    /**
     * Both IAB flags live inside IABConfig, so a null iabConfig leaves neither readable; check it
     * before calling isWebAdIABOpen or isNativeAdIABOpen.
     */
    private IABConfig iabConfig;
    private GoogleSettingInfo googleSettingInfo;
    private RateSettingInfo rateSettingInfo;
    /**
     * Public and also wrapped by getGlobalControl/setGlobalControl, so code can change it directly
     * without the setter; both paths touch the same field.
     */
    public GlobalControl globalControl;

    // 1 show 0 not show
    private int getHeInfo;

    // free download counts
    private DownloadAccountInfo downloadAccountInfo;
    /**
     * Null unless set, and the nested title, content, button text, timing, frequency and
     * versionCode are reachable only through this reference.
     */
    private UpdateSettingInfo updateSettingInfo;
    /**
     * Held as given with no defaulting, so a missing config reads as null.
     */
    private SubEntryGuideConfig subEntryGuideConfig;

    // download tag show info
    private DownloadTagShowInfo tagShowInfo;

    /**
     * URL string stored verbatim, with no check on its scheme or on whether it is empty.
     */
    private String h5RenderAdUrl;

    /**
     * getRoyalHosts hands out this same list object, not a copy, so a caller that adds or removes
     * hosts changes what every later reader sees.
     */
    private List<String> royalHosts;
    /**
     * Paired with royalHosts and reads 0 when the payload leaves it out.
     */
    private int royalHostVersion;

    /**
     * An int rather than a boolean, and it reads 0 when unset.
     */
    private int redirectSubscriptionPage;
    /**
     * CKSBean wraps a key/value string map together with a long version, and the map can be null
     * even when the wrapper is present.
     */
    private CKSBean confStringsInfo;//CKS配置

    /**
     * Kept as one String rather than a list, so splitting it into separate ids is left to whoever
     * reads it.
     */
    private String  unsRewardCpIds; // Rewarded new participation configuration
    private Boomsing boomsing;

    /**
     * Each of the three Redirect* fields holds one URL and its long version in a separate object,
     * and each can be null independently of the others.
     */
    private RedirectPointMall redirectPointMall;
    private RedirectTaskCenter redirectTaskCenter;
    private RedirectSubCenter redirectSubCenter;
    /**
     * Besides its URL and version, GameCenterInfo carries four int values that read 0 when absent.
     */
    private GameCenterInfo gameCenterInfo;
    /**
     * Declared as ArrayList rather than List, so setSceneGuideList accepts only an ArrayList or a
     * subclass, and getSceneGuideList returns the ArrayList type.
     */
    private ArrayList<ConfigUpdateInfo> sceneGuideList;
    /**
     * Typed with FixedOperatingInfo from com.obrerel.model, outside this package, as is
     * GoogleSettingInfo.
     */
    private FixedOperatingInfo operationPositionInfo;
    private TermsInfo termsInfo;
    /**
     * This link and adSubPauseViewUrl below are stored as given and are null when unset.
     */
    private String subHomeLink;
    private String adSubPauseViewUrl;
    private TaichiThresholdCPA taichiThresholdCPA;
    /**
     * A String rather than a boolean, with no getter or setter, so code reads and writes this
     * public field directly.
     */
    public String enableQUIC;// 是否启用QUIC(相对于HTTP1/HTTP2来说是个新协议)
    public String getUnsRewardCpIds() {
        return unsRewardCpIds;
    }

    public void setUnsRewardCpIds(String unsRewardCpIds) {
        this.unsRewardCpIds = unsRewardCpIds;
    }

    public TermsInfo getTermsInfo() {
        return termsInfo;
    }

    public void setTermsInfo(TermsInfo termsInfo) {
        this.termsInfo = termsInfo;
    }

    public FixedOperatingInfo getOperationPositionInfo() {
        return operationPositionInfo;
    }

    public void setOperationPositionInfo(FixedOperatingInfo operationPositionInfo) {
        this.operationPositionInfo = operationPositionInfo;
    }

    public TaichiThresholdCPA getTaichiThresholdCPA() {
        return taichiThresholdCPA;
    }

    public void setTaichiThresholdCPA(TaichiThresholdCPA taichiThresholdCPA) {
        this.taichiThresholdCPA = taichiThresholdCPA;
    }

    public Boomsing getBoomsing() {
        return boomsing;
    }

    public void setBoomsing(Boomsing boomsing) {
        this.boomsing = boomsing;
    }

    public CKSBean getConfStringsInfo() {
        return confStringsInfo;
    }

    public void setConfStringsInfo(CKSBean confStringsInfo) {
        this.confStringsInfo = confStringsInfo;
    }

    public void setGoogleSettingInfo(GoogleSettingInfo googleSettingInfo) {
        this.googleSettingInfo = googleSettingInfo;
    }

    public void setAdVideoConf(AdVideoConf adVideoConf) {
        this.adVideoConf = adVideoConf;
    }

    public AdVideoConf getAdVideoConf() {
        return adVideoConf;
    }

    public DownloadTagShowInfo getTagShowInfo() {
        return tagShowInfo;
    }

    public void setTagShowInfo(DownloadTagShowInfo tagShowInfo) {
        this.tagShowInfo = tagShowInfo;
    }

    public GoogleSettingInfo getGoogleSettingInfo() {
        return googleSettingInfo;
    }

    public IABConfig getIabConfig() {
        return iabConfig;
    }

    public void setIabConfig(IABConfig iabConfig) {
        this.iabConfig = iabConfig;
    }

    public boolean isAdMuted() {
        return adMuted;
    }

    public void setAdMuted(boolean adMuted) {
        this.adMuted = adMuted;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public DownloadAccountInfo getDownloadAccountInfo() {
        return downloadAccountInfo;
    }

    public void setDownloadAccountInfo(DownloadAccountInfo info) {
        this.downloadAccountInfo = info;
    }

    public RateSettingInfo getRateSettingInfo() {
        return rateSettingInfo;
    }

    public void setRateSettingInfo(RateSettingInfo rateSettingInfo) {
        this.rateSettingInfo = rateSettingInfo;
    }

    public String getH5RenderAdUrl() {
        return h5RenderAdUrl;
    }

    public void setH5RenderAdUrl(String h5RenderAdUrl) {
        this.h5RenderAdUrl = h5RenderAdUrl;
    }

    public GlobalControl getGlobalControl() {
        return globalControl;
    }

    public void setGlobalControl(GlobalControl globalControl) {
        this.globalControl = globalControl;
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

    public int getRedirectSubscriptionPage() {
        return redirectSubscriptionPage;
    }

    public void setRedirectSubscriptionPage(int redirectSubscriptionPage) {
        this.redirectSubscriptionPage = redirectSubscriptionPage;
    }

    /**
     * Named getGetHeInfo because the field itself is called getHeInfo, which makes the bean
     * property name getHeInfo.
     */
    public int getGetHeInfo() {
        return getHeInfo;
    }

    public void setGetHeInfo(int getHeInfo) {
        this.getHeInfo = getHeInfo;
    }


    public UpdateSettingInfo getUpdateSettingInfo() {
        return updateSettingInfo;
    }

    public void setUpdateSettingInfo(UpdateSettingInfo updateSettingInfo) {
        this.updateSettingInfo = updateSettingInfo;
    }

    public GameCenterInfo getGameCenterInfo() {
        return gameCenterInfo;
    }

    public void setGameCenterInfo(GameCenterInfo gameCenterInfo) {
        this.gameCenterInfo = gameCenterInfo;
    }

    public RedirectPointMall getRedirectPointMall() {
        return redirectPointMall;
    }

    public void setRedirectPointMall(RedirectPointMall redirectPointMall) {
        this.redirectPointMall = redirectPointMall;
    }

    public RedirectTaskCenter getRedirectTaskCenter() {
        return redirectTaskCenter;
    }

    public void setRedirectTaskCenter(RedirectTaskCenter redirectTaskCenter) {
        this.redirectTaskCenter = redirectTaskCenter;
    }

    public RedirectSubCenter getRedirectSubCenter() {
        return redirectSubCenter;
    }

    public void setRedirectSubCenter(RedirectSubCenter redirectSubCenter) {
        this.redirectSubCenter = redirectSubCenter;
    }

    public SubEntryGuideConfig getSubEntryGuideConfig() {
        return subEntryGuideConfig;
    }

    public void setSubEntryGuideConfig(SubEntryGuideConfig subEntryGuideConfig) {
        this.subEntryGuideConfig = subEntryGuideConfig;
    }

    public String getSubHomeLink() {
        return subHomeLink;
    }

    public void setSubHomeLink(String subHomeLink) {
        this.subHomeLink = subHomeLink;
    }

    public String getAdSubPauseViewUrl() {
        return adSubPauseViewUrl;
    }

    public void setAdSubPauseViewUrl(String adSubPauseViewUrl) {
        this.adSubPauseViewUrl = adSubPauseViewUrl;
    }

    public RewardAdConf getRewardAd() {
        return rewardAd;
    }

    public void setRewardAd(RewardAdConf rewardAd) {
        this.rewardAd = rewardAd;
    }

    public ArrayList<ConfigUpdateInfo> getSceneGuideList() {
        return sceneGuideList;
    }

    public void setSceneGuideList(ArrayList<ConfigUpdateInfo> sceneGuideList) {
        this.sceneGuideList = sceneGuideList;
    }

    /**
     * Holds two download counts as ints, and both read 0 when the payload leaves them out. Unlike
     * most sibling nested classes it does not implement Serializable.
     */
    public static class DownloadAccountInfo {
        //Lfree free download (domestic traffic will not be consumed when downloading from the traffic pool)
        private int lfreedownloadaccount;
        //Free Download (traffic will be consumed when downloading from the flow pool)
        private int nlfreedownloadaccount;

        public int getLfreedownloadaccount() {
            return lfreedownloadaccount;
        }

        public void setLfreedownloadaccount(int lfreedownloadaccount) {
            this.lfreedownloadaccount = lfreedownloadaccount;
        }

        public int getNlfreedownloadaccount() {
            return nlfreedownloadaccount;
        }

        public void setNlfreedownloadaccount(int nlfreedownloadaccount) {
            this.nlfreedownloadaccount = nlfreedownloadaccount;
        }
    }

    /**
     * Serializable settings for a rating prompt: a time window given by beginTime/endTime and
     * beginHour/endHour, a language, five separate rate fields and a list of SettingData entries.
     * The rates sit in five fields rather than an array, so mapping a download count to one of
     * them is left to the caller.
     */
    public static class RateSettingInfo implements Serializable {

        private int raID;//rate now redirect conf table id

        /**
         * The time bounds are longs while the hour bounds are ints, and nothing here checks that
         * beginTime comes before endTime or that the hours fall within a day.
         */
        private long beginTime;//Users start counting download times from this time
        private long endTime;   //The end time of downloading users and counting download times
        private int beginHour;//Histories during the day, after the times start counting
        private int endHour;//Histories end counting after the number of hours
        private String language;//The language of the development of remote equipment
        private int rateRedirect1;//rateArray [0], after the user downloads the first song, the probability of popping up the rating box
        private int rateRedirect2;//rateArray [1], probability of popping up the rating box after the user downloads the two songs
        private int rateRedirect3;//rateArray [2], probability of popping up the rating box after the user downloads the three songs
        private int rateRedirect4;//rateArray [3], probability of popping up the rating box after the user downloads the four songs
        private int rateRedirect5;//rateArray [4], probability of popping up the rating box after the user downloads more than five songs

        /**
         * The field is named settingData while its accessors are
         * getSettingDataList/setSettingDataList, so field-based and accessor-based mapping see
         * different names; rename them together.
         */
        private ArrayList<SettingData> settingData;


        public int getRaID() {
            return raID;
        }

        public void setRaID(int raID) {
            this.raID = raID;
        }

        public long getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(long beginTime) {
            this.beginTime = beginTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public int getBeginHour() {
            return beginHour;
        }

        public void setBeginHour(int beginHour) {
            this.beginHour = beginHour;
        }

        public int getEndHour() {
            return endHour;
        }

        public void setEndHour(int endHour) {
            this.endHour = endHour;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public int getRateRedirect1() {
            return rateRedirect1;
        }

        public void setRateRedirect1(int rateRedirect1) {
            this.rateRedirect1 = rateRedirect1;
        }

        public int getRateRedirect2() {
            return rateRedirect2;
        }

        public void setRateRedirect2(int rateRedirect2) {
            this.rateRedirect2 = rateRedirect2;
        }

        public int getRateRedirect3() {
            return rateRedirect3;
        }

        public void setRateRedirect3(int rateRedirect3) {
            this.rateRedirect3 = rateRedirect3;
        }

        public int getRateRedirect4() {
            return rateRedirect4;
        }

        public void setRateRedirect4(int rateRedirect4) {
            this.rateRedirect4 = rateRedirect4;
        }

        public int getRateRedirect5() {
            return rateRedirect5;
        }

        public void setRateRedirect5(int rateRedirect5) {
            this.rateRedirect5 = rateRedirect5;
        }

        /**
         * Returns the stored list itself, which is null when it was never set.
         */
        public ArrayList<SettingData> getSettingDataList() {
            return settingData;
        }

        public void setSettingDataList(ArrayList<SettingData> settingData) {
            this.settingData = settingData;
        }
    }

    /**
     * Text and numbers for an update prompt: title, content, button text, an id, timing, frequency
     * and versionCode. Every int reads 0 when unset, and the class does not implement
     * Serializable.
     */
    public static class UpdateSettingInfo {
        private String title;
        private int sID;
        private String content;
        private int timing;
        private String buttonText;
        private int frequency;
        private int versionCode;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * The lower-case s in getsID/setsID comes from the field name sID, so the bean property is
         * sID.
         */
        public int getsID() {
            return sID;
        }

        public void setsID(int sID) {
            this.sID = sID;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getTiming() {
            return timing;
        }

        public void setTiming(int timing) {
            this.timing = timing;
        }

        public String getButtonText() {
            return buttonText;
        }

        public void setButtonText(String buttonText) {
            this.buttonText = buttonText;
        }

        public int getFrequency() {
            return frequency;
        }
        public void setFrequency(int frequency) {
            this.frequency = frequency;
        }

        /**
         * Stored only; this class never compares it with any installed version.
         */
        public int getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }
    }

    /**
     * A Serializable wrapper around one Ringtone, and because Ringtone is Serializable too, the
     * pair can go through Java serialization together. Its field is public, like the ConfBean
     * field that holds this object.
     */
    public static class GlobalControl implements Serializable{
        public Ringtone ringtone;
        public Ringtone getRingtone() {
            return ringtone;
        }

        public void setRingtone(Ringtone ringtone) {
            this.ringtone = ringtone;
        }
    }

    /**
     * Two public int controls, readable directly or through the accessors, that both read 0 when
     * unset.
     */
    public static class Ringtone implements Serializable{
        public int accountControl;
        public int moreControl;

        public int getAccountControl() {
            return accountControl;
        }

        public void setAccountControl(int accountControl) {
            this.accountControl = accountControl;
        }

        public int getMoreControl() {
            return moreControl;
        }

        public void setMoreControl(int moreControl) {
            this.moreControl = moreControl;
        }
    }

    /**
     * Pairs a string-to-string map with a long version. getConfStrings returns the stored map, so
     * a caller's edits change this bean's contents, and a missing map is null rather than empty.
     */
    public static class CKSBean{
        private Map<String,String> confStrings;
        private long version;
        public Map<String,String> getConfStrings(){
            return confStrings;
        }
        public void setConfStrings(Map<String,String> confStrings){
            this.confStrings = confStrings;
        }
        public long getVersion(){
            return version;
        }
        public void setVersion(long version){
            this.version = version;
        }
    }

    /**
     * One download URL plus its long version, which reads 0 when unset.
     */
    public static class Boomsing{
        private String downloadBoomsingUrl;
        private long downloadBoomsingUrlVersion;

        public String getDownloadBoomsingUrl() {
            return downloadBoomsingUrl;
        }

        public void setDownloadBoomsingUrl(String downloadBoomsingUrl) {
            this.downloadBoomsingUrl = downloadBoomsingUrl;
        }

        public long getDownloadBoomsingUrlVersion() {
            return downloadBoomsingUrlVersion;
        }

        public void setDownloadBoomsingUrlVersion(long downloadBoomsingUrlVersion) {
            this.downloadBoomsingUrlVersion = downloadBoomsingUrlVersion;
        }
    }

    /**
     * 重定向积分商城的地址
     */
    public static class RedirectPointMall implements Serializable{
        /**
         * This URL and its version follow the same URL-plus-version pairing as Boomsing,
         * RedirectTaskCenter and RedirectSubCenter.
         */
        private String pointsMallUrl;
        private long pointsMallUrlVersion;

        public String getPointsMallUrl() {
            return pointsMallUrl;
        }

        public void setPointsMallUrl(String pointsMallUrl) {
            this.pointsMallUrl = pointsMallUrl;
        }

        public long getPointsMallUrlVersion() {
            return pointsMallUrlVersion;
        }

        public void setPointsMallUrlVersion(long pointsMallUrlVersion) {
            this.pointsMallUrlVersion = pointsMallUrlVersion;
        }
    }

    /**
     * Same shape as RedirectPointMall: a Serializable holder for a task-center URL and its long
     * version.
     */
    public static class RedirectTaskCenter implements Serializable{
        private String taskCenterUrl;
        private long taskCenterUrlVersion;

        public String getTaskCenterUrl() {
            return taskCenterUrl;
        }

        public void setTaskCenterUrl(String taskCenterUrl) {
            this.taskCenterUrl = taskCenterUrl;
        }

        public long getTaskCenterUrlVersion() {
            return taskCenterUrlVersion;
        }

        public void setTaskCenterUrlVersion(long taskCenterUrlVersion) {
            this.taskCenterUrlVersion = taskCenterUrlVersion;
        }
    }
    /**
     * Same URL-plus-version shape, reached through ConfBean.getRedirectSubCenter.
     */
    public static class RedirectSubCenter implements Serializable{
        private String subCenterUrl;
        private long subCenterUrlVersion;

        public String getSubCenterUrl() {
            return subCenterUrl;
        }

        public void setSubCenterUrl(String subCenterUrl) {
            this.subCenterUrl = subCenterUrl;
        }

        public long getSubCenterUrlVersion() {
            return subCenterUrlVersion;
        }

        public void setSubCenterUrlVersion(long subCenterUrlVersion) {
            this.subCenterUrlVersion = subCenterUrlVersion;
        }
    }

    /**
     * Serializable, and it extends the URL-plus-version pair with four ints: played time, played
     * count, showAddGameTips and addShortcutTipsTime. None of them is range-checked.
     */
    public static class GameCenterInfo implements Serializable{
        private String gameCenterUrl;
        private long gameCenterUrlVersion;
        private int gamePlayedTime;
        private int gamePlayedCount;
        private int showAddGameTips;
        private int addShortcutTipsTime;

        public String getGameCenterUrl() {
            return gameCenterUrl;
        }

        public void setGameCenterUrl(String gameCenterUrl) {
            this.gameCenterUrl = gameCenterUrl;
        }

        public long getGameCenterUrlVersion() {
            return gameCenterUrlVersion;
        }

        public void setGameCenterUrlVersion(long gameCenterUrlVersion) {
            this.gameCenterUrlVersion = gameCenterUrlVersion;
        }

        public int getGamePlayedTime() {
            return gamePlayedTime;
        }

        public void setGamePlayedTime(int gamePlayedTime) {
            this.gamePlayedTime = gamePlayedTime;
        }

        public int getGamePlayedCount() {
            return gamePlayedCount;
        }

        public void setGamePlayedCount(int gamePlayedCount) {
            this.gamePlayedCount = gamePlayedCount;
        }

        public int getShowAddGameTips() {
            return showAddGameTips;
        }

        public void setShowAddGameTips(int showAddGameTips) {
            this.showAddGameTips = showAddGameTips;
        }

        public int getAddShortcutTipsTime() {
            return addShortcutTipsTime;
        }

        public void setAddShortcutTipsTime(int addShortcutTipsTime) {
            this.addShortcutTipsTime = addShortcutTipsTime;
        }
    }



    /**
     * One entry of RateSettingInfo's settingData list: page, description and trigger condition
     * strings plus three int counts.
     */
    public static class SettingData{
        private String page;
        private String description;
        private String triggerCondition;
        /**
         * Times, days and trigger counts are plain ints with no lower bound, and 0 is also what an
         * absent value reads as.
         */
        private int impressionTimes;
        private int impressionDays;
        private int triggerTimes;

        public String getPage() {
            return page;
        }

        public void setPage(String page) {
            this.page = page;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getTriggerCondition() {
            return triggerCondition;
        }

        public void setTriggerCondition(String triggerCondition) {
            this.triggerCondition = triggerCondition;
        }

        public int getImpressionTimes() {
            return impressionTimes;
        }

        public void setImpressionTimes(int impressionTimes) {
            this.impressionTimes = impressionTimes;
        }

        public int getImpressionDays() {
            return impressionDays;
        }

        public void setImpressionDays(int impressionDays) {
            this.impressionDays = impressionDays;
        }

        public int getTriggerTimes() {
            return triggerTimes;
        }

        public void setTriggerTimes(int triggerTimes) {
            this.triggerTimes = triggerTimes;
        }
    }

    /**
     * Two boolean switches that both read false when unset.
     */
    public static class IABConfig {

        /**
         * The fields start with "is", but the accessors are isWebAdIABOpen/setWebAdIABOpen, so the
         * bean property is webAdIABOpen while the field is isWebAdIABOpen; field-based and
         * property-based mappers therefore use different names.
         */
        private boolean isWebAdIABOpen;
        private boolean isNativeAdIABOpen;

        public boolean isWebAdIABOpen() {
            return isWebAdIABOpen;
        }

        public void setWebAdIABOpen(boolean webAdIABOpen) {
            isWebAdIABOpen = webAdIABOpen;
        }

        public boolean isNativeAdIABOpen() {
            return isNativeAdIABOpen;
        }

        public void setNativeAdIABOpen(boolean nativeAdIABOpen) {
            isNativeAdIABOpen = nativeAdIABOpen;
        }
    }


}
