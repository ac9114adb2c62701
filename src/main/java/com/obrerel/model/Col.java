/*
 * Holds a collection of Music items with its metadata, and colType picks among the kinds named by
 * the COL_TYPE_* constants. Most members are plain accessors. The logic sits in a few places.
 * equals matches by server colID or, before one exists, by localColID, and hashCode stays constant
 * to agree with that. getPreOrderType and isPreOrderCol turn isPreOrder, isAvailable and
 * orderStatus into a pre-order state. The icon getters prefer a resized magic URL when one is
 * present. cloneObject and newColDetail copy through a Gson JSON round trip, and the
 * three-argument constructor and isLocalCol read the signed-in user from UserManager.
 */
package com.obrerel.model;

import android.text.TextUtils;

import com.obrerel.biz.adc.bean.BPAdNativeInfo;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.ImageUrlUtils;
import com.google.gson.Gson;

import java.util.List;

public class Col extends Item {
    /**
     * colType holds one of the COL_TYPE_* values. The name-and-status constructor sets
     * COL_TYPE_COMMEN and the name-and-type constructor takes it from the caller, while the
     * no-argument constructor leaves 0, which matches no constant.
     */
    private int colType;
    private String iconID;
    /**
     * Starts as "" rather than null, so getSmIconIdOrLowIconId returns an empty string, not null,
     * when neither icon was ever set.
     */
    private String smIconID = "";
    private String lowIconID;
    private String bgc;
    /**
     * Starts as "", so a freshly built collection reports isSynced() false, and equals takes the
     * localColID path until a server ID is set.
     */
    private String colID = "";
    private String name;
    private Ower owner;
    private String descr;
    private boolean isFromGuideUser = false;
    private String alphaKey;
    private long updateTime;
    private long streamCount;
    private long ddate;
    private int collectCount;
    private int commentCount;
    private int shareCount;
    private int version;
    private String category;
    private String sex;
    private List<Music> musics;
    private String userName;
    private String vipType;
    private String avatar;
    private boolean isShow;
    private String liftNum;
    private String exID;
    private String isTop;
    private String isRecommend;
    private String isAvailable;
    private String isPublicCol;
    private Artist artist;
    private Artist beArtist;
    private Ower beOwner;
    private String picColor;
    private String isPreOrder;
    private int orderStatus;
    private int preOrderCount;
    private String availableTime;
    private String publicYear;
    private String exclusion;
    private String extend;
    private boolean isRelated;
    private boolean isRenderReported;
    private boolean isSynDownload;
    private int playCount;
    /**
     * Starts at -1, outside any list index, so a collection never placed in a list can be told
     * apart from one at index 0.
     */
    private int position = -1;
    private String preload;
    private float bid;
    private int afid;
    private String downloadAfid;
    private BPAdNativeInfo.BPAdBean bpAdBean;
    private boolean isEmpty;
    private boolean isShowEmptyTitle;
    private int resultType;

    public BPAdNativeInfo.BPAdBean getBpAdBean() {
        return bpAdBean;
    }

    public void setBpAdBean(BPAdNativeInfo.BPAdBean bpAdBean) {
        this.bpAdBean = bpAdBean;
    }

    public String getDownloadAfid() {
        return downloadAfid;
    }

    public void setDownloadAfid(String downloadAfid) {
        this.downloadAfid = downloadAfid;
    }

    /**
     * No setter exists for afid, nor for singerID, followerCount or exID below. These get a value
     * only by field reflection, such as the Gson conversions in this class, and otherwise keep
     * their defaults.
     */
    public int getAfid() {
        return afid;
    }

    public float getBid() {
        return bid;
    }

    public void setBid(float bid) {
        this.bid = bid;
    }

    /**
     * Identity used by equals when a colID is missing on either side. It is filled by the
     * three-argument constructor or setLocalColID.
     */
    private String localColID;
    private int status;
    /**
     * Set to 7 only by the name-and-status constructor. The other constructors leave 0 until
     * setPermission is called.
     */
    private int permission;
    public static final int PUBLIC_STATUS_FINISH = 0;

    public static final int PUBLIC_STATUS_ING = 1;
    public static final int PUBLIC_STATUS_CREATE = 2;

    /**
     * COL_TYPE_HISTORY is the only negative type. No method in this class branches on any COL_TYPE
     * value; they are only stored in colType.
     */
    public static final int COL_TYPE_HISTORY = -1;
    public static final int COL_TYPE_COMMEN = 1;
    public static final int COL_TYPE_SINGER = 2;
    public static final int COL_TYPE_AD = 3;
    public static final int COL_TYPE_BRAND = 4;
    public static final int COL_TYPE_ALBUM = 5;
    public static final int COL_TYPE_LOCAL_MY_MUSIC = 6;
    public static final int COL_TYPE_LOCAL_FAVOURITE_MUSIC = 7;
    public static final int COL_TYPE_THIRD_PARTY = 8;
    public static final int COL_TYPE_LOCAL_SEARCH_MUSIC = 9;
    public static final int COL_TYPE_SELECTED_MUSIC = 10;

    /**
     * Sets permission 7 and colType COL_TYPE_COMMEN. Owner is set from UserManager's user copy
     * only when someone is signed in. With no user, owner stays null, so isLocalCol returns false
     * for this collection.
     */
    public Col(String localColID, String name, int status) {
        this.localColID = localColID;
        this.name = name;
        this.status = status;
        this.permission = 7;
        if (UserManager.getInstance().isLoggedIn()) {
            setOwner(new Ower(UserManager.getInstance().getUserCopy()));
        }
        colType = COL_TYPE_COMMEN;
    }

    /**
     * Leaves colID "", localColID null and permission 0. Two collections built this way are equal:
     * both colIDs are empty and both localColIDs null, so equals falls through to "".equals("").
     */
    public Col(String name, int colType) {
        this.colType = colType;
        this.name = name;
    }

    /**
     * Keeps every field initializer, such as colID "" and position -1. Gson builds instances
     * through a no-argument constructor when one exists, so those defaults remain for fields
     * absent from the JSON.
     */
    public Col() {

    }


    public int getColPublicStatus() {
        return status;
    }

    public void setColPublicStatus(int status) {
        this.status = status;
    }

    public String getLocalColID() {
        return localColID;
    }

    public void setLocalColID(String localColID) {
        this.localColID = localColID;
    }

    public int getColType() {
        return colType;
    }

    public void setColType(int colType) {
        this.colType = colType;
    }

    public String getAlphaKey() {
        return alphaKey;
    }

    public void setAlphaKey(String alphaKey) {
        this.alphaKey = alphaKey;
    }

    private boolean isCompleteEdit;

    /**
     * Every non-static, non-transient field, including those the superclass declares, is
     * serialized and read back into a new Col. Nested objects such as owner and the musics list
     * are therefore new instances, and editing the copy leaves this one untouched. Called on a
     * ColDetail, the result is a plain Col without the ColDetail-only fields.
     */
    public Col cloneObject() {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), Col.class);
    }

    public boolean isCompleteEdit() {
        return isCompleteEdit;
    }

    public void setCompleteEdit(boolean completeEdit) {
        isCompleteEdit = completeEdit;
    }

    public int getPermission() {
        return permission;
    }

    @Override
    public void setPermission(int permission) {
        this.permission = permission;
    }


    public boolean isEmpty() {
        return isEmpty;
    }

    public void setEmpty(boolean empty) {
        isEmpty = empty;
    }

    /**
     * Compares the signed-in uid with the owner's afid turned into text by string concatenation.
     * For example, uid "42" and an owner whose getAfid() yields 42 give "42".equals("42") and
     * true. A null owner or an empty uid gives false.
     */
    public boolean isLocalCol() {
        String uid = UserManager.getInstance().getCurrentUid();
        if (owner != null && !TextUtils.isEmpty(uid)) {
            return uid.equals(owner.getAfid() + "");
        }
        return false;
    }

    public boolean isShowEmptyTitle() {
        return isShowEmptyTitle;
    }

    public void setShowEmptyTitle(boolean showEmptyTitle) {
        isShowEmptyTitle = showEmptyTitle;
    }

    /**
     * The results getPreOrderType can return. The trailing digits run 0 to 5 and then 9.
     */
    public static final String PREORDER_TYPE_NO_PREORDER_0 = "PREORDER_TYPE_NO_PREORDER_0";
    public static final String PREORDER_TYPE_NO_AVAILABLE_NO_PREORDER_1 = "PREORDER_TYPE_NO_AVAILABLE_NO_PREORDER_1";
    public static final String PREORDER_TYPE_NO_AVAILABLE_PREORDER_2 = "PREORDER_TYPE_NO_AVAILABLE_PREORDER_2";
    public static final String PREORDER_TYPE_AVAILABLE_NO_PREORDER_3 = "PREORDER_TYPE_AVAILABLE_NO_PREORDER_3";
    public static final String PREORDER_TYPE_AVAILABLE_PREORDER_4 = "PREORDER_TYPE_AVAILABLE_PREORDER_4";
    public static final String PREORDER_TYPE_AVAILABLE_DOWNLOADED_5 = "PREORDER_TYPE_AVAILABLE_DOWNLOADED_5";
    public static final String PREORDER_TYPE_ERROR_9 = "PREORDER_TYPE_ERROR_9";

    /**
     * orderStatus values tested by getPreOrderType. Any other value, such as 2, sends a pre-order
     * collection to PREORDER_TYPE_ERROR_9.
     */
    public static final int ALBUM_ORDER_STATUS_PREORDERED = 1;
    public static final int ALBUM_ORDER_STATUS_CANCELLED = 0;
    public static final int ALBUM_ORDER_STATUS_DOWNED = 3;

    /**
     * Reads only the argument, never this object's own fields. A null col gives ERROR_9. An
     * isPreOrder other than "T", null included, gives NO_PREORDER_0 whatever the rest holds. With
     * "T", isAvailable and orderStatus pick the result: "F" with 0 or 1 gives 1 or 2, and "T" with
     * 0, 1 or 3 gives 3, 4 or 5. Anything else, such as "F" with 3 or a null isAvailable, gives
     * ERROR_9.
     */
    public String getPreOrderType(Col col) {
        if (col == null) {
            return PREORDER_TYPE_ERROR_9;
        }
        if (col.getIsPreOrder() != null && col.getIsPreOrder().equals("T")) {
            if (col.getIsAvailable() != null && "F".equals(col.getIsAvailable()) && col.getOrderStatus() == ALBUM_ORDER_STATUS_CANCELLED) {
                return PREORDER_TYPE_NO_AVAILABLE_NO_PREORDER_1;
            } else if (col.getIsAvailable() != null && "F".equals(col.getIsAvailable()) && col.getOrderStatus() == ALBUM_ORDER_STATUS_PREORDERED) {
                return PREORDER_TYPE_NO_AVAILABLE_PREORDER_2;
            } else if (col.getIsAvailable() != null && col.getIsAvailable().equals("T") && col.getOrderStatus() == ALBUM_ORDER_STATUS_CANCELLED) {
                return PREORDER_TYPE_AVAILABLE_NO_PREORDER_3;
            } else if (col.getIsAvailable() != null && col.getIsAvailable().equals("T") && col.getOrderStatus() == ALBUM_ORDER_STATUS_PREORDERED) {
                return PREORDER_TYPE_AVAILABLE_PREORDER_4;
            } else if (col.getIsAvailable() != null && col.getIsAvailable().equals("T") && col.getOrderStatus() == ALBUM_ORDER_STATUS_DOWNED) {
                return PREORDER_TYPE_AVAILABLE_DOWNLOADED_5;
            } else {
                return PREORDER_TYPE_ERROR_9;
            }
        } else {
            return PREORDER_TYPE_NO_PREORDER_0;
        }
    }

    /**
     * 确定 是否是preordere col
     * 是preordere col
     */
    public boolean isPreOrderCol(Col col) {
        // Reads only the argument. Returns true exactly when isPreOrder is "T" and isAvailable is
        // "F", the pair behind results 1 and 2 of getPreOrderType. orderStatus is ignored here, so
        // "F" with orderStatus 3 still returns true.
        if (col == null)
            return false;
        if (col.getIsPreOrder() != null && col.getIsPreOrder().equals("T") &&
                col.getIsAvailable() != null && col.getIsAvailable().equals("F")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        // When either collection has no colID yet and either has a localColID, the two are
        // matched by localColID. Otherwise they are matched by colID alone.
        if (obj instanceof Col) {
            Col c = (Col) obj;
            // Example: this with colID "" and localColID "L1" against one with colID "C9" and
            // localColID "L1" takes this branch and is equal. With both colIDs "C9" and different
            // localColIDs, the branch is skipped and the colID test makes them equal.
            if ((TextUtils.isEmpty(colID) || TextUtils.isEmpty(c.getColID()))
                    && (!TextUtils.isEmpty(localColID) || !TextUtils.isEmpty(c.getLocalColID()))) {
                return TextUtils.equals(localColID, c.getLocalColID());
            }
            return c.getColID().equals(colID);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Copies may be matched by colID or by localColID, so no single field hashes alike for
        // all equal copies; every collection shares one hash.
        return Col.class.hashCode();
    }

    /**
     * Both the default "" and null count as not synced, since TextUtils.isEmpty treats them alike.
     */
    public boolean isSynced() {
        return !TextUtils.isEmpty(colID);
    }

    public long getStreamCount() {
        return streamCount;
    }

    public void setStreamCount(long streamCount) {
        this.streamCount = streamCount;
    }

    public String getIsPreOrder() {
        return isPreOrder;
    }

    public void setIsPreOrder(String isPreOrder) {
        this.isPreOrder = isPreOrder;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getPreOrderCount() {
        return preOrderCount;
    }

    public void setPreOrderCount(int preOrderCount) {
        this.preOrderCount = preOrderCount;
    }

    public String getIsAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(String isAvailable) {
        this.isAvailable = isAvailable;
    }

    public String getAvailableTime() {
        return availableTime;
    }

    public void setAvailableTime(String availableTime) {
        this.availableTime = availableTime;
    }

    public String getIsPublicCol() {
        return isPublicCol;
    }

    public void setIsPublicCol(String isPublicCol) {
        this.isPublicCol = isPublicCol;
    }

    public String getPublicYear() {
        return publicYear;
    }

    public void setPublicYear(String publicYear) {
        this.publicYear = publicYear;
    }

    public String getExclusion() {
        return exclusion;
    }

    public void setExclusion(String exclusion) {
        this.exclusion = exclusion;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public boolean isRelated() {
        return isRelated;
    }

    public void setRelated(boolean relate) {
        isRelated = relate;
    }

    public String getPicColor() {
        return picColor;
    }

    public void setPicColor(String picColor) {
        this.picColor = picColor;
    }

    public Artist getArtist() {
        return artist;
    }

    public void setArtist(Artist artist) {
        this.artist = artist;
    }

    public Artist getBeArtist() {
        return beArtist;
    }

    public void setBeArtist(Artist beArtist) {
        this.beArtist = beArtist;
    }

    public Ower getBeOwner() {
        return beOwner;
    }

    public void setBeOwner(Ower beOwner) {
        this.beOwner = beOwner;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isSynDownload() {
        return isSynDownload;
    }

    public void setSynDownload(boolean synDownload) {
        isSynDownload = synDownload;
    }

    public int getLoadType() {
        return loadType;
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    private int loadType;

    public String getPreload() {
        return preload;
    }

    public void setPreload(String preload) {
        this.preload = preload;
    }

    public boolean isRenderReported() {
        return isRenderReported;
    }

    public void setRenderReported(boolean renderReported) {
        isRenderReported = renderReported;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLiftNum() {
        return liftNum;
    }

    public void setLiftNum(String liftNum) {
        this.liftNum = liftNum;
    }

    public String getVipType() {
        return vipType;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public List<Music> getMusics() {
        return musics;
    }

    public void setMusics(List<Music> musics) {
        this.musics = musics;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getDdate() {
        return ddate;
    }

    public void setDdate(long ddate) {
        this.ddate = ddate;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public String getIsTop() {
        return isTop;
    }

    public void setIsTop(String isTop) {
        this.isTop = isTop;
    }

    public String getIsRecommend() {
        return isRecommend;
    }

    public void setIsRecommend(String isRecommend) {
        this.isRecommend = isRecommend;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public String getColID() {
        return colID;
    }

    public void setColID(String colID) {
        this.colID = colID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Ower getOwner() {
        return owner;
    }

    public void setOwner(Ower owner) {
        this.owner = owner;
    }

    public String getDescr() {
        // Null and empty both come back as "", so callers can use the result without a null check.
        return TextUtils.isEmpty(descr) ? "" : descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public boolean isFromGuideUser() {
        return isFromGuideUser;
    }

    public void setFromGuideUser(boolean fromGuideUser) {
        isFromGuideUser = fromGuideUser;
    }

    public void setSmIconID(String smIconID) {
        this.smIconID = smIconID;
    }

    public String getSmIconID() {
        return smIconID;
    }

    public String getLowIconID() {
        return lowIconID;
    }

    public void setLowIconID(String lowIconID) {
        this.lowIconID = lowIconID;
    }

    public String getIconID() {
        return iconID;
    }

    public void setIconID(String iconID) {
        this.iconID = iconID;
    }

    public String getBgc() {
        return bgc;
    }

    public void setBgc(String bgc) {
        this.bgc = bgc;
    }

    public String getExID() {
        return exID;
    }

    private int singerID;
    private int followerCount;

    public int getSingerID() {
        return singerID;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    private String bigIconID = "";
    private String bannerID1 = "";
    private String bannerID;
    private String adImgID;
    private String[] adTrackPoint;

    public String getAdImgID() {
        return adImgID;
    }

    public void setAdImgID(String adImgID) {
        this.adImgID = adImgID;
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements changes this
     * collection's track points.
     */
    @Override
    public String[] getAdTrackPoint() {
        return adTrackPoint;
    }

    public void setAdTrackPoint(String[] adTrackPoint) {
        this.adTrackPoint = adTrackPoint;
    }

    public String getBannerID() {
        return bannerID;
    }

    public void setBannerID(String bannerID) {
        this.bannerID = bannerID;
    }

    public String getBigIconID() {
        return bigIconID;
    }

    public void setBigIconID(String bigIconID) {
        this.bigIconID = bigIconID;
    }

    /**
     * A non-empty getIconMagicUrl() wins and is passed with size to ImageUrlUtils.resizeImageUrl.
     * Otherwise the stored bigIconID, "" by default, is returned and size is ignored.
     */
    public String getBigIconID(String size) {
        if (!TextUtils.isEmpty(getIconMagicUrl())) {
            return ImageUrlUtils.resizeImageUrl(getIconMagicUrl(), size);
        }
        return getBigIconID();
    }

    public String getBannerID1() {
        return bannerID1;
    }

    public void setBannerID1(String bannerID1) {
        this.bannerID1 = bannerID1;
    }

    private String albumType;

    public String getAlbumType() {
        return albumType;
    }

    public void setAlbumType(String albumType) {
        this.albumType = albumType;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    private int categoryID;

    private int publishStatus = 0;

    public int getPublishStatus() {
        return publishStatus;
    }

    public void setPublishStatus(int publishStatus) {
        this.publishStatus = publishStatus;
    }

    /**
     * When AppUtils2.shouldShowPromptLevel2() is true, smIconID is returned even if lowIconID is
     * set. Otherwise a non-empty lowIconID takes priority. Example: lowIconID "" and smIconID "s1"
     * give "s1".
     */
    public String getSmIconIdOrLowIconId() {
        if (AppUtils2.shouldShowPromptLevel2()) {
            return smIconID;
        }
        if (!TextUtils.isEmpty(lowIconID)) {
            return lowIconID;
        }
        return smIconID;
    }

    /**
     * The same magic-URL preference as getBigIconID(size), falling back to the no-argument version
     * and its icon choice.
     */
    public String getSmIconIdOrLowIconId(String size) {
        if (!TextUtils.isEmpty(getIconMagicUrl())) {
            return ImageUrlUtils.resizeImageUrl(getIconMagicUrl(), size);
        }
        return getSmIconIdOrLowIconId();
    }

    /**
     * Converts through JSON into a ColDetail. On a plain Col, all Col fields carry over, and the
     * ColDetail-only fields such as singers and colPrice keep null or 0 because the JSON holds no
     * values for them.
     */
    public ColDetail newColDetail() {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), ColDetail.class);
    }

    public int getResultType() {
        return resultType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    /**
     * The same conversion as the instance newColDetail, except that a null argument returns null.
     */
    public static ColDetail newColDetail(Col col) {
        if (col == null) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(col), ColDetail.class);
    }

    // album type
    public static final String ALBUM_TYPE_ALBUM = "ALBUM";
    public static final String ALBUM_TYPE_SINGLE = "SINGLE";
    public static final String ALBUM_TYPE_EP = "EP";
    public static final String EXCLUSION_T = "T";

    /**
     * Item identity is the server colID, so an unsynced collection reports "" here.
     * ColEntity.getUniqueId concatenates these values.
     */
    @Override
    public String getItemID() {
        return getColID();
    }

    /**
     * Every Col reports "COL", ColDetail included, since ColDetail does not override this.
     */
    @Override
    public String getBeanType() {
        return "COL";
    }
}
