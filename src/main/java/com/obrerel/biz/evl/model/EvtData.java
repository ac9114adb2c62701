/*
 * Carries a flat record of mostly String attributes plus a few int, long and float values, filled
 * through setters and read back through getters. It is rendered either by toJson, which hands the
 * whole object to Gson, or by toString, which prints a shorter readable line. Every setter except
 * setAdSource and setNetworkState stores its argument unchanged. setAdSource stores what
 * AdEventReporter.getNetworkDisplayName returns, and setNetworkState takes no argument and samples
 * connectivity from AppUtils3 when it is called. The public constants are code values and key
 * names; the class never checks a field against them and enforces no call order, so any field
 * never set stays null or zero.
 */
package com.obrerel.biz.evl.model;

import app.ads.AdEventReporter;
import com.obrerel.util.AppUtils3;
import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Every instance field is a String or a primitive, so Java serialization can write the object
 * without extra work. Gson in toJson reads the same instance fields by reflection and skips the
 * static constants.
 */
public class EvtData implements Serializable {
    /**
     * Fixed code strings sharing the PLAYTYPE prefix. setPlayType accepts any string, and nothing
     * in this class compares playType with this set.
     */
    public static final String PLAYTYPE_NP = "np";
    public static final String PLAYTYPE_SP = "sp";
    public static final String PLAYTYPE_LP = "lp";
    public static final String PLAYTYPE_DP = "dp";
    public static final String PLAYTYPE_SSP = "ssp";
    public static final String PLAYTYPE_NDP = "ndp";

    /**
     * Public string constant whose value equals its own name; no field in this class is tied to
     * it.
     */
    public static final String S_D_Podcasts_ = "S_D_Podcasts_";
    /**
     * These three key constants spell exactly the field names networkState, actSessionId and
     * extJson. Those are also the keys Gson writes for these fields in toJson, so renaming either
     * a field or its constant breaks the match.
     */
    public final static String networkState_key = "networkState";//网络状态
    public final static String actSessionId_key = "actSessionId";
    public final static String extJson_key = "extJson";// 其它数据(json串)

    /**
     * Kept as an already built string, so Gson writes it as one quoted and escaped JSON string,
     * not as a nested object. This class never builds or parses its contents.
     */
    private String extJson;
    // Y:连接，N:未连接
    private String networkState;
    /**
     * id, title and name are independent fields with no link between them; toString prints title
     * and name but not id.
     */
    private String id;
    private String title;
    private String name;
    /**
     * Has a setter and a getter, is left out of toString, and appears in toJson only when
     * non-null.
     */
    private String actSessionId;

    /**
     * First field printed by toString; stored and returned as given, with no format check.
     */
    private String evtID;
    private String signLogSource;
    private String keyword;
    private String rcmdEngine;
    private String rcmdEngineVersion;
    private String itemID;
    private String showID;
    private String itemType;
    private String colGrpID;
    private String categoryID;
    private String category;
    private String productID;
    /**
     * Int fields such as this start at 0. Gson writes that 0 in toJson even when the field was
     * never set, whereas a null String field is dropped under Gson's default settings.
     */
    private int activityID;
    private String activityType;//活动类型
    private int contentId;
    private int contentType;
    private String contentName;
    private String trackId;

    private String playSource;          //播放来源
    private String saveSource;          //收藏来源
    private String downloadSource;      //下载来源
    private String visitSource;         //访问来源
    private String followSource;
    private String shotSource;
    private String singSource;          //唱歌来源
    /**
     * Its accessors are getsID and setsID, keeping the lower-case s. Both toString and toJson
     * label the value sID.
     */
    private String sID;
    private String sgID;
    private String playType;          //播放类型
    private String playTime;          //播放时间
    private String colID;
    private String localItemName;
    private String localItemArtist;
    private String localItemType;
    private String localAlbumtitle;
    private String quality;
    private String cmd;
    private String msgID;
    private String afid;
    private String userName;
    /**
     * One of the few numeric fields toString prints, shown without quotes, for example
     * stayTime=1500.
     */
    private long stayTime;
    private String actSource;
    private String clickSource;
    private String fcmID;
    private String campaign;
    private String topicID;
    private String bannerID;
    private int artistID;
    /**
     * Reached through getArtistIDs and setArtistIDs, but Gson keys it by this field name, so the
     * JSON carries artistisIDs, not artistIDs.
     */
    private String artistisIDs;
    private String artistName;
    private String partner;
    private String adID;
    private String transID;
    private String placementID;
    private String spaceName;
    private String spaceID;
    /**
     * Written within this class only by setAdSource, which stores the display name returned by
     * AdEventReporter.getNetworkDisplayName rather than the raw argument.
     */
    private String adSource;
    private String adSdkVersion;
    private String templateID;
    private String networkType;
    private String tag;
    private String desc;
    private String shareTemplate;
    private int keyID;
    /**
     * loadTime, stayTime and consumingTime carry no unit in this class. They are stored and
     * serialized as the raw long the caller passes.
     */
    private long loadTime;
    private String fastestHost;
    private String slowestHost;
    private String errorCode;
    private long consumingTime;
    private String fromHost;
    /**
     * Exposed as getResponseCode and setResponseCode, yet Gson names the JSON key httpCode after
     * this field.
     */
    private int httpCode; // API响应码
    private String categoryPosition;
    private String itemPosition;
    private String tabName;
    private String type;
    private String duration;
    private String moduleID;
    private String modulePosition;
    private String moduleType;
    /**
     * Revenue values are kept as strings, so Gson writes them quoted, for example "0.12", and no
     * rounding or parsing happens here.
     */
    private String actualRevenue;
    private String adTime;
    private String adRevenue;
    private String mediationSource;//广告渠道
    /**
     * A float, so Gson writes it with a decimal point, 0.0 when never set, and with float
     * precision only.
     */
    private float bid;
    private String adBodyText;
    private String adHeadline;
    private String adPlayTime;
    private String pageID;
    private String downloadedAfid;
    private String sharedAfid;
    private String sharedDeviceid;
    private String toAfid;
    private String commentID;
    private String groupID;
    private String taichiThreshold; // 太极阈值
    private String strategyCatID;
    private int gameID;
    private int cmgears;
    private int guideID;
    private String gameType;
    private String gamerangkingType;
    private String taskType;
    private int errorID;
    /**
     * Accessed through getApiUrl and setApiUrl, while the key toJson produces is relativeUrl.
     */
    private String relativeUrl; // API的relative url
    /**
     * Accessed through getUserGroupId and setUserGroupId, whose casing differs from the field.
     * Gson uses this field's userGroupID spelling as the key.
     */
    private String userGroupID; // 用户分组id

    /**
     * enableQUIC is an int while isQUIC below is a String. Gson therefore writes enableQUIC as a
     * number, 0 when unset, and leaves isQUIC out while it is null.
     */
    private int enableQUIC;
    private String isQUIC;
    /**
     * Only a setter exists for this field, so the value can be read back only through toJson,
     * where Gson finds it by reflection.
     */
    private String phase;
    private String traceID;
    private String opID;
    private String taskProgress;
    private int isFinal;
    private String androidId; // 手机设备ID
    private String host;
    private String propertyId;
    private String accountFunction;

    public int getIsFinal() {
        return isFinal;
    }

    public void setIsFinal(int isFinal) {
        this.isFinal = isFinal;
    }

    public String getTaskProgress() {
        return taskProgress;
    }

    public void setTaskProgress(String taskProgress) {
        this.taskProgress = taskProgress;
    }


    public String getOpID() {
        return opID;
    }

    public void setOpID(String opID) {
        this.opID = opID;
    }


    public String getTraceID() {
        return traceID;
    }

    public void setTraceID(String traceID) {
        this.traceID = traceID;
    }

    public void setPhase(String phase) {
        this.phase = phase;
    }

    public String getIsQUIC() {
        return isQUIC;
    }

    public void setIsQUIC(String isQUIC) {
        this.isQUIC = isQUIC;
    }

    public int getEnableQUIC() {
        return enableQUIC;
    }

    public void setEnableQUIC(int enableQUIC) {
        this.enableQUIC = enableQUIC;
    }

    public int getErrorID() {
        return errorID;
    }

    public void setErrorID(int errorID) {
        this.errorID = errorID;
    }

    /**
     * Stores any int; the CMGEARS constants are not enforced, so setCmgears(9) is kept as 9 and
     * serialized as such.
     */
    public void setCmgears(int cmgears) {
        this.cmgears = cmgears;
    }

    public int getGuideID() {
        return guideID;
    }

    public void setGuideID(int guideID) {
        this.guideID = guideID;
    }

    public int getCmgears() {
        return cmgears;
    }

    /**
     * Int values 1 to 4 offered for cmgears; an unset cmgears reads as 0, outside this set.
     */
    public static final int CMGEARS_1 = 1;
    public static final int CMGEARS_2 = 2;
    public static final int CMGEARS_3 = 3;
    public static final int CMGEARS_4 = 4;

    public final static String SearchResults = "SearchResults";
    /**
     * The value of this constant differs from its name, so trace it by the string Download_Share
     * rather than by the constant name.
     */
    public final static String BPS_SHARE_PARTNER = "Download_Share";

    // ext_json常用key
    public final static String ext_json_tcn = "tcn"; //太极位置
    /**
     * Neither this key nor the one above is read in this class; extJson stays an opaque string.
     */
    public final static String ext_json_tvn = "tvn"; //太极版本

    /**
     * Sequential codes 1 to 6 for the int errorID. setErrorID does not check them, and an unset
     * errorID reads as 0, which none of these codes uses, so 0 can be told apart from every code.
     */
    public final static int ERRORID_1 = 1;
    public final static int ERRORID_2 = 2;
    public final static int ERRORID_3 = 3;
    public final static int ERRORID_4 = 4;
    public final static int ERRORID_5 = 5;
    public final static int ERRORID_6 = 6;

    /**
     * Sequential codes 1 to 19 for guideID, likewise unchecked by setGuideID; a guideID never set
     * reads as 0, below this range.
     */
    public final static int GUIDEID_1 = 1;
    public final static int GUIDEID_2 = 2;
    public final static int GUIDEID_3 = 3;
    public final static int GUIDEID_4 = 4;
    public final static int GUIDEID_5 = 5;
    public final static int GUIDEID_6 = 6;
    public final static int GUIDEID_7 = 7;
    public final static int GUIDEID_8 = 8;
    public final static int GUIDEID_9 = 9;
    public final static int GUIDEID_10 = 10;
    public final static int GUIDEID_11 = 11;
    public final static int GUIDEID_12 = 12;
    public final static int GUIDEID_13 = 13;
    public final static int GUIDEID_14 = 14;
    public final static int GUIDEID_15 = 15;
    public final static int GUIDEID_16 = 16;
    public final static int GUIDEID_17 = 17;
    public final static int GUIDEID_18 = 18;
    public final static int GUIDEID_19 = 19;

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getCommentID() {
        return commentID;
    }

    public void setCommentID(String commentID) {
        this.commentID = commentID;
    }

    public String getExtJson() {
        return extJson;
    }

    public void setExtJson(String extJson) {
        this.extJson = extJson;
    }

    public String getApiUrl() {
        return relativeUrl;
    }

    public void setApiUrl(String relativeUrl) {
        this.relativeUrl = relativeUrl;
    }

    /**
     * Returns httpCode. A record whose code was never set returns 0, which lies outside the range
     * of HTTP status codes.
     */
    public int getResponseCode() {
        return httpCode;
    }

    public String getActualRevenue() {
        return actualRevenue;
    }

    /**
     * Copies the argument into actualRevenue as given, despite the parameter's different name. No
     * conversion happens, so the caller supplies the final string.
     */
    public void setActualRevenue(String currentAdRevenue) {
        this.actualRevenue = currentAdRevenue;
    }

    public String getAdTime() {
        return adTime;
    }

    public void setAdTime(String adTime) {
        this.adTime = adTime;
    }


    public String getAdRevenue() {
        return adRevenue;
    }

    public void setAdRevenue(String adRevenue) {
        this.adRevenue = adRevenue;
    }

    public float getBid() {
        return bid;
    }

    public void setBid(float bid) {
        this.bid = bid;
    }

    public String getAdBodyText() {
        return adBodyText;
    }

    public void setAdBodyText(String adBodyText) {
        this.adBodyText = adBodyText;
    }

    public String getAdHeadline() {
        return adHeadline;
    }

    public void setAdHeadline(String adHeadline) {
        this.adHeadline = adHeadline;
    }

    public String getAdPlayTime() {
        return adPlayTime;
    }

    public void setAdPlayTime(String adPlayTime) {
        this.adPlayTime = adPlayTime;
    }

    public String getTaskType() {
        return taskType;
    }

    public String getGamerangkingType() {
        return gamerangkingType;
    }

    public void setGamerangkingType(String gamerangkingType) {
        this.gamerangkingType = gamerangkingType;
    }

    public String getGameType() {
        return gameType;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public int getGameID() {
        return gameID;
    }

    public void setGameID(int gameID) {
        this.gameID = gameID;
    }

    public String getTaichiThreshold() {
        return taichiThreshold;
    }

    public void setTaichiThreshold(String taichiThreshold) {
        this.taichiThreshold = taichiThreshold;
    }

    public String getStrategyCatID() {
        return strategyCatID;
    }

    public void setStrategyCatID(String strategyCatID) {
        this.strategyCatID = strategyCatID;
    }

    public String getAfid() {
        return afid;
    }

    public void setAfid(String afid) {
        this.afid = afid;
    }

    public String getSharedAfid() {
        return sharedAfid;
    }

    public void setSharedAfid(String sharedAfid) {
        this.sharedAfid = sharedAfid;
    }

    public String getDownloadedAfid() {
        return downloadedAfid;
    }

    public void setDownloadedAfid(String downloadedAfid) {
        this.downloadedAfid = downloadedAfid;
    }

    /**
     * Reads modtype, which is declared near the end of the class. Instance fields may be used in
     * methods above their declaration, so the order has no effect.
     */
    public String getModtype() {
        return modtype;
    }

    public void setModtype(String modtype) {
        this.modtype = modtype;
    }

    public String getModword() {
        return modword;
    }

    public void setModword(String modword) {
        this.modword = modword;
    }

    public int getCpID() {
        return cpID;
    }

    public void setCpID(int cpID) {
        this.cpID = cpID;
    }

    /**
     * Declared between methods; placement does not change its default, so cpID starts at 0 like
     * the other int fields.
     */
    private int cpID;

    public int getKeyID() {
        return keyID;
    }

    public void setKeyID(int keyID) {
        this.keyID = keyID;
    }

    public String getActSource() {
        return actSource;
    }

    /**
     * The only setter that returns this, so a caller can chain calls, for example new
     * EvtData().setActSource(src).toJson(). All other setters return void.
     */
    public EvtData setActSource(String actSource) {
        this.actSource = actSource;
        return this;
    }

    public String getFcmID() {
        return fcmID;
    }

    public void setFcmID(String fcmID) {
        this.fcmID = fcmID;
    }

    public String getCampaign() {
        return campaign;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    public String getCategoryPosition() {
        return categoryPosition;
    }

    public void setCategoryPosition(String categoryPosition) {
        this.categoryPosition = categoryPosition;
    }

    public String getItemPosition() {
        return itemPosition;
    }

    public void setItemPosition(String itemPosition) {
        this.itemPosition = itemPosition;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public int getActivityID() {
        return activityID;
    }

    public void setActivityID(int activityID) {
        this.activityID = activityID;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getContentName() {
        return contentName;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public String getFastestHost() {
        return fastestHost;
    }

    public void setFastestHost(String fastestHost) {
        this.fastestHost = fastestHost;
    }

    public String getSlowestHost() {
        return slowestHost;
    }

    public void setSlowestHost(String slowestHost) {
        this.slowestHost = slowestHost;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public long getConsumingTime() {
        return consumingTime;
    }


    public void setConsumingTime(long consumingTime) {
        this.consumingTime = consumingTime;
    }

    public String getFromHost() {
        return fromHost;
    }

    public void setFromHost(String fromHost) {
        this.fromHost = fromHost;
    }

    public void setResponseCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getSpaceName() {
        return spaceName;
    }

    public void setSpaceName(String spaceName) {
        this.spaceName = spaceName;
    }

    public String getSpaceID() {
        return spaceID;
    }

    public void setSpaceID(String spaceID) {
        this.spaceID = spaceID;
    }

    public String getAdSource() {
        return adSource;
    }

    public void setAdSource(String adSource) {
        // getAdSource may return a different string from the one passed in here. What happens for
        // a null or unrecognised name depends on AdEventReporter.getNetworkDisplayName.
        this.adSource = AdEventReporter.getNetworkDisplayName(adSource);
    }

    public String getAdSdkVersion() {
        return adSdkVersion;
    }

    public void setAdSdkVersion(String adSdkVersion) {
        this.adSdkVersion = adSdkVersion;
    }

    public String getsID() {
        return sID;
    }

    public void setsID(String sID) {
        this.sID = sID;
    }

    public String getSgID() {
        return sgID;
    }

    public void setSgID(String sgID) {
        this.sgID = sgID;
    }


    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getStayTime() {
        return stayTime;
    }

    public void setStayTime(long stayTime) {
        this.stayTime = stayTime;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Plain assignment with no format check; the matching getter is further down, next to
     * getNetworkState.
     */
    public void setActSessionId(String actSessionId) {
        this.actSessionId = actSessionId;
    }

    public void setSharedDeviceid(String sharedDeviceid) {
        this.sharedDeviceid = sharedDeviceid;
    }

    public String getSharedDeviceid() {
        return sharedDeviceid;
    }


    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getAndroidId() {
        return androidId;
    }


    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }


    public String getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(String propertyId) {
        this.propertyId = propertyId;
    }


    /**
     * Records whether AppUtils3.isNetworkConnected reports a connection. The value is a snapshot
     * from this call and is not refreshed later. Until this method runs, networkState stays null,
     * and toJson leaves it out.
     */
    public void setNetworkState() {
        this.networkState = AppUtils3.isNetworkConnected() ? "Y" : "N";
    }


    public String getToAfid() {
        return toAfid;
    }

    public void setToAfid(String toAfid) {
        this.toAfid = toAfid;
    }

    public String getMediationSource() {
        return mediationSource;
    }

    public void setMediationSource(String mediationSource) {
        this.mediationSource = mediationSource;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Declared after its accessors. Like shareButton, modtype and modword, it appears in toJson
     * when set but never in toString.
     */
    private String label;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPageID() {
        return pageID;
    }

    public void setPageID(String pageID) {
        this.pageID = pageID;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getModuleID() {
        return moduleID;
    }

    public void setModuleID(String moduleID) {
        this.moduleID = moduleID;
    }

    public String getModulePosition() {
        return modulePosition;
    }

    public void setModulePosition(String modulePosition) {
        this.modulePosition = modulePosition;
    }

    public String getModuleType() {
        return moduleType;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getPlacementID() {
        return placementID;
    }

    public void setPlacementID(String placementID) {
        this.placementID = placementID;
    }

    public String getTransID() {
        return transID;
    }

    public void setTransID(String transID) {
        this.transID = transID;
    }

    public String getAdID() {
        return adID;
    }

    public void setAdID(String adID) {
        this.adID = adID;
    }

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public int getArtistID() {
        return artistID;
    }

    public void setArtistID(int artistID) {
        this.artistID = artistID;
    }

    public String getArtistIDs() {
        return artistisIDs;
    }

    public void setArtistIDs(String artistisIDs) {
        this.artistisIDs = artistisIDs;
    }

    public String getShowID() {
        return showID;
    }

    public void setShowID(String showID) {
        this.showID = showID;
    }

    public String getBannerID() {
        return bannerID;
    }

    public void setBannerID(String bannerID) {
        this.bannerID = bannerID;
    }

    public String getTopicID() {
        return topicID;
    }

    public void setTopicID(String topicID) {
        this.topicID = topicID;
    }


    public String getRcmdEngineVersion() {
        return rcmdEngineVersion;
    }

    public void setRcmdEngineVersion(String rcmdEngineVersion) {
        this.rcmdEngineVersion = rcmdEngineVersion;
    }

    public String getRcmdEngine() {
        return rcmdEngine;
    }

    public void setRcmdEngine(String rcmdEngine) {
        this.rcmdEngine = rcmdEngine;
    }

    public String getMsgID() {
        return msgID;
    }

    public void setMsgID(String msgID) {
        this.msgID = msgID;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getLocalItemType() {
        return localItemType;
    }

    public void setLocalItemType(String localItemType) {
        this.localItemType = localItemType;
    }

    public String getLocalItemArtist() {
        return localItemArtist;
    }

    public void setLocalItemArtist(String localItemArtist) {
        this.localItemArtist = localItemArtist;
    }

    public String getLocalItemName() {
        return localItemName;
    }

    public void setLocalItemName(String localItemName) {
        this.localItemName = localItemName;
    }

    public String getLocalAlbumtitle() {
        return localAlbumtitle;
    }

    public void setLocalAlbumtitle(String localAlbumtitle) {
        this.localAlbumtitle = localAlbumtitle;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategoryID(String categoryID) {
        this.categoryID = categoryID;
    }

    public String getColGrpID() {
        return colGrpID;
    }

    public void setColGrpID(String colGrpID) {
        this.colGrpID = colGrpID;
    }

    /**
     * Leaves every field at its default, null for Strings and 0 for numbers. toJson on such an
     * instance prints only the numeric fields, for example "activityID":0 and "bid":0.0.
     */
    public EvtData() {
    }

    public String getEvtID() {
        return evtID;
    }

    public void setEvtID(String evtID) {
        this.evtID = evtID;
    }

    public String getPlaySource() {
        return playSource;
    }

    public void setPlaySource(String playSource) {
        this.playSource = playSource;
    }

    public String getPlayTime() {
        return playTime;
    }

    public void setPlayTime(String playTime) {
        this.playTime = playTime;
    }

    public String getPlayType() {
        return playType;
    }

    public void setPlayType(String playType) {
        this.playType = playType;
    }

    public String getColID() {
        return colID;
    }

    public void setColID(String colID) {
        this.colID = colID;
    }

    public String getDownloadSource() {
        return downloadSource;
    }

    public void setDownloadSource(String downloadSource) {
        this.downloadSource = downloadSource;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }


    public String getSignLogSource() {
        return signLogSource;
    }

    public void setSignLogSource(String signLogSource) {
        this.signLogSource = signLogSource;
    }

    public String getVisitSource() {
        return visitSource;
    }

    public void setVisitSource(String visitSource) {
        this.visitSource = visitSource;
    }

    public String getFollowSource() {
        return followSource;
    }

    public void setFollowSource(String followSource) {
        this.followSource = followSource;
    }

    public String getClickSource() {
        return clickSource;
    }

    public void setClickSource(String clickSource) {
        this.clickSource = clickSource;
    }

    public String getShotSource() {
        return shotSource;
    }

    public void setShotSource(String shotSource) {
        this.shotSource = shotSource;
    }

    public String getSaveSource() {
        return saveSource;
    }

    public void setSaveSource(String saveSource) {
        this.saveSource = saveSource;
    }

    public String getSingSource() {
        return singSource;
    }

    public void setSingSource(String singSource) {
        this.singSource = singSource;
    }

    /**
     * Returns null until setNetworkState has been called at least once; the only other possible
     * values are Y and N.
     */
    public String getNetworkState() {
        return networkState;
    }

    public String getActSessionId() {
        return actSessionId;
    }

    public String getShareTemplate() {
        return shareTemplate;
    }

    public void setShareTemplate(String shareTemplate) {
        this.shareTemplate = shareTemplate;
    }

    public String getShareButton() {
        return shareButton;
    }

    public void setShareButton(String shareButton) {
        this.shareButton = shareButton;
    }

    public String getAccountFunction() {
        return accountFunction;
    }

    public void setAccountFunction(String accountFunction) {
        this.accountFunction = accountFunction;
    }

    private String shareButton;

    /**
     * Pairs with setCategoryID declared much earlier. categoryID is printed by toString and
     * written by toJson.
     */
    public String getCategoryID() {
        return categoryID;
    }

    private String modtype;
    private String modword;

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getTemplateID() {
        return templateID;
    }

    public void setTemplateID(String templateID) {
        this.templateID = templateID;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getUserGroupId() {
        return userGroupID;
    }

    public void setUserGroupId(String userGroupID) {
        this.userGroupID = userGroupID;
    }


    /**
     * Builds one readable line from a fixed subset of fields in a fixed order. Most String values
     * are wrapped in single quotes, while stayTime, artistID and artistisIDs are printed without
     * them. A null String prints as the word null, because string concatenation turns null into
     * that text. Fields outside the list, such as the ad revenue, game, QUIC, trace and label
     * fields, never appear here, so toJson is the way to see the whole record.
     */
    @Override
    public String toString() {
        return "EvtData{" +
                "evtID='" + evtID + '\'' +
                ", signLogSource='" + signLogSource + '\'' +
                ", keyword='" + keyword + '\'' +
                ", rcmdEngine='" + rcmdEngine + '\'' +
                ", rcmdEngineVersion='" + rcmdEngineVersion + '\'' +
                ", itemID='" + itemID + '\'' +
                ", itemType='" + itemType + '\'' +
                ", colGrpID='" + colGrpID + '\'' +
                ", categoryID='" + categoryID + '\'' +
                ", category='" + category + '\'' +
                ", productID='" + productID + '\'' +
                ", name='" + name + '\'' +
                ", networkState='" + networkState + '\'' +
                ", playSource='" + playSource + '\'' +
                ", downloadSource='" + downloadSource + '\'' +
                ", visitSource='" + visitSource + '\'' +
                ", followSource='" + followSource + '\'' +
                ", playType='" + playType + '\'' +
                ", playTime='" + playTime + '\'' +
                ", colID='" + colID + '\'' +
                ", localItemName='" + localItemName + '\'' +
                ", localItemArtist='" + localItemArtist + '\'' +
                ", localItemType='" + localItemType + '\'' +
                ", quality='" + quality + '\'' +
                ", cmd='" + cmd + '\'' +
                ", msgID='" + msgID + '\'' +
                ", afid='" + afid + '\'' +
                ", userName='" + userName + '\'' +
                ", stayTime=" + stayTime +
                ", actSource='" + actSource + '\'' +
                ", fcmID='" + fcmID + '\'' +
                ", campaign='" + campaign + '\'' +
                ", topicID='" + topicID + '\'' +
                ", title='" + title + '\'' +
                ", bannerID='" + bannerID + '\'' +
                ", artistID=" + artistID +
                ", artistisIDs=" + artistisIDs +
                ", artistName='" + artistName + '\'' +
                ", partner='" + partner + '\'' +
                ", adID='" + adID + '\'' +
                ", transID='" + transID + '\'' +
                ", placementID='" + placementID + '\'' +
                ", spaceName='" + spaceName + '\'' +
                ", spaceID='" + spaceID + '\'' +
                ", adSource='" + adSource + '\'' +
                ", adSdkVersion='" + adSdkVersion + '\'' +
                ", templateID='" + templateID + '\'' +
                ", networkType='" + networkType + '\'' +
                ", tag='" + tag + '\'' +
                ", desc='" + desc + '\'' +
                ", shareTemplate='" + shareTemplate + '\'' +
                ", sID='" + sID + '\'' +
                '}';
    }


    /**
     * Creates a new Gson with default settings on each call and serializes this object by
     * reflection. Instance fields are written under their field names, static constants are
     * skipped, null Strings are omitted and primitives are always written. Keys therefore follow
     * field names rather than accessor names, for example relativeUrl instead of apiUrl and
     * httpCode instead of responseCode.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }


}
