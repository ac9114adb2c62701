/*
 * Models one video with its metadata, counters, permission bits and download-cache state, as a
 * subclass of Item. initVideoFromJSON fills a new instance from a JSON object by matching keys to
 * field names through reflection. The permission mask drives isAllow and the isAble* checks. The
 * download checks fetch the cached copy by ID from DownloadCacheManager and combine its ID range,
 * fileVersion and DRM flag with the subscription state from UserManager. equals and hashCode rest
 * on videoID alone, and newVideoDetial copies the fields into a VideoDetail through a Gson round
 * trip.
 */
package com.obrerel.model;

import android.text.TextUtils;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.util.ImageUrlUtils;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Video extends Item {
    /**
     * IDs below this bound count as platform videos in isPlatform, so "999999999" is platform and
     * "1000000000" is not.
     */
    protected static final long LOCAL_BEGIN_ID = 1000000000L;
    /**
     * Video类型：boomplay平台
     * */
    public static final String VIDEO_TYPE_BOOM_PLAY = "OBREREL";
    /**
     * Video类型：youtobe
     * */
    public static final String VIDEO_TYPE_YOU_TO_BE = "YOUTUBE";
    private static final long serialVersionUID = -1039997501264246152L;
    /**
     * 艺人信息
     * */
    private Artist artist;

    private String videoID;
    private String name;

    private int coin;
    private String duration;
    private String hasCopyright;
    private String iconID;
    /**
     * 1.试听 2.购买
     * 4.订阅 8.免费下载
     * 32.Lite订阅
     * */
    private int permission;
    private String picColor;
    private int collectCount;
    private int commentCount;
    private int downloadCount;
    private int shareCount;
    /**
     * 视频来源地址
     * */
    private String sourceUrl;
    /**
     * 视频类型: OBREREL 或 YOUTUBE
     */
    private String videoSource;
    private List<Singer> singers;
    private String sourceID;
    /** 版本标识 */
    int fileVersion=0;
    /**
     * 是否DRM
     * */
    boolean isDrm;
    /**
     * 是否本地资源
     */
    boolean isLocal;

    /**
     * Sets only the ID and name; every other field keeps its Java default until a setter or
     * initVideoFromJSON fills it.
     */
    public Video(String videoID, String name) {
        super();
        this.videoID = videoID;
        this.name = name;
    }

    /**
     * Returns null for a null object. Each non-final field declared in Video and its superclasses
     * is made accessible and looked up by its exact field name. A nested object is used only for
     * "artist" and an array only for "singers"; other nested values are skipped. Anything else is
     * assigned as is, so a type the field cannot take, such as a string for the int permission,
     * makes Field.set throw IllegalArgumentException out of this method.
     */
    public static Video initVideoFromJSON(JSONObject jsonObj) throws Exception {
        if (jsonObj == null)
            return null;

        Video video = new Video(null,null);
        // Starting at Video.class rather than the runtime class means fields declared only in
        // subclasses such as VideoDetail are never filled here; the walk stops before Object.
        for (Class<?> clazz = Video.class; clazz != null && clazz != Object.class;
             clazz = clazz.getSuperclass()) {
            Field fields[] = clazz.getDeclaredFields();
            for (Field field : fields) {
                // Final fields, such as the static constants and serialVersionUID, are left
                // untouched.
                if (!Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    String name = field.getName();
                    Object value = jsonObj.opt(name);
                    // opt gives null for a missing key and JSONObject.NULL for an explicit JSON
                    // null; either way the field keeps its current value.
                    if (value == null || value == JSONObject.NULL) {
                        continue;
                    }

                    if (value instanceof JSONObject) {
                        if ("artist".equals(name)) {
                            field.set(video, Artist.initArtistFromJSON((JSONObject) value));
                        }
                    } else if (value instanceof JSONArray) {
                        if ("singers".equals(name)) {
                            field.set(video, Singer.initSingerFromJSON((JSONArray) value));
                        }
                    } else {
                        // org.json yields Integer, Long, Double, Boolean or String here; Field.set
                        // unwraps and widens, so an Integer fits an int or long field but a Double
                        // does not fit an int.
                        field.set(video, value);
                    }
                }
            }
        }
        return video;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when both IDs are non-empty and identical; a video with a null or empty ID is
        // unequal to every video, itself included.
        if (o instanceof Video) {
            Video c = (Video) o;
            if (TextUtils.isEmpty(c.getVideoID()))
                return false;
            if (TextUtils.isEmpty(videoID))
                return false;
            else if (c.getVideoID().equals(videoID))
                return true;
            else
                return false;
        }
        return false;
    }

    public Artist getArtist() {
        return artist;
    }

    public int getCoin() {
        return coin;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public String getDuration() {
        return duration;
    }

    public int getFileVersion() {
        return fileVersion;
    }

    public String getHasCopyright() {
        return hasCopyright;
    }

    public String getIconID() {
        return iconID;
    }

    public String getName() {
        return this.name;
    }

    public int getPermission() {
        return permission;
    }

    public String getPicColor() {
        return picColor;
    }

    public int getShareCount() {
        return shareCount;
    }

    public List<Singer> getSingers() {
        return singers;
    }

    public String getSourceID() {
        return sourceID;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getVideoID() {
        return videoID;
    }

    public String getVideoSource() {
        return videoSource;
    }

    @Override
    public int hashCode() {
        // Hashes videoID only, matching equals; a null ID and "" both give 0.
        return videoID == null ? 0 : videoID.hashCode();
    }

    @Override
    public boolean isAbleFreeDownload() {
        return isAllow(8);
    }

    /**
     * check if able to lite subscribe
     */
    public boolean isAbleLiteSubscribe() {
        return isAllow(32);
    }

    /**
     * check if able to Purchase now.
     */
    public boolean isAblePurchase() {
        return isAllow(2);
    }

    /**
     * check if able to play
     */
    public boolean isAbleStreaming() {
        return isAllow(1);
    }

    /**
     * check if able to subscribe
     */
    @Override
    public boolean isAbleSubscribe() {
        return isAllow(4);
    }

    @Override
    public boolean isAllow(int p) {
        // True only if every bit of p is set: with permission 5 (1|4), isAllow(4) and isAllow(5)
        // are true, while isAllow(2) and isAllow(6) are false.
        return (this.permission & p) == p ? true : false;
    }

    //本地视频是否下载
    public boolean isDownloaded() {
        // Answers from the cached copy, not this object. An uncached or non-platform ID gives
        // false. A cached copy with fileVersion 0 counts only if it is DRM, and any other
        // fileVersion always counts.
        Video v = DownloadCacheManager.getInstance().getVideo(getVideoID());
        if (v == null) return false;
        if (!v.isPlatform()) return false;
        if (v.getFileVersion() == 0) {
            return v.isDrm();
        }
        return true;
    }

    public boolean isDrm() {
        return isDrm;
    }

    public boolean isLocal() {
        // With no cached copy, this object's own isLocal flag answers. A cached platform ID is
        // never local, and a cached non-platform copy answers with its own flag.
        Video v = DownloadCacheManager.getInstance().getVideo(getVideoID());
        if (v == null) return isLocal;
        if (v.isPlatform()) return false;
        return v.isLocal;
    }

    @Override
    public boolean isNotAllow(int p) {
        // True only if no bit of p is set; for permission 5 both isNotAllow(6) and isAllow(6) are
        // false, so the two are not opposites for masks with several bits.
        return (p & this.permission) == 0 ? true : false;
    }

    /**
     * 用于过滤boomplay  本地视频 0-10亿
     */
    public boolean isPlatform() {
        // Delegates to the static check on this video's ID, so a null or empty ID is not platform.
        return isPlatform(videoID);
    }

    //本地视频是否付费
    public boolean isPurchase() {
        // For a cached platform copy with fileVersion 0 this is the reverse of isDownloaded, true
        // when the copy is not DRM. An uncached, non-platform or non-zero-version copy gives
        // false.
        Video s = DownloadCacheManager.getInstance().getVideo(getVideoID());
        if (s == null) return false;
        if (!s.isPlatform()) return false;
        if (s.getFileVersion() == 0) {
            return !s.isDrm();
        }
        return false;
    }

    //本地视频是否为无效下载
    public boolean isUnValidDownloaded() {
        // Reads permission bits and flags from the cached copy, not this object, and free-download
        // bit 8 always means not invalid. At fileVersion 0 only a DRM copy can be invalid; at any
        // other version subscribe bit 4 must be set. Example: fileVersion 0, DRM, permission 32
        // and UserManager reporting no subscription gives true, while the same copy with
        // permission 8|32 gives false.
        Video v = DownloadCacheManager.getInstance().getVideo(videoID);
        if (v == null) return false;
        if (!v.isPlatform()) return false;
        if (v.isAbleFreeDownload()) return false;
        if (v.getFileVersion() == 0) {
            if (v.isDrm()) {
                return (v.isAbleLiteSubscribe() && !UserManager.getInstance().hasSubscription())//非vip lite用户
                        || (v.isAbleSubscribe() && UserManager.getInstance().getSubscriptionLevel() != 1);//非vip用户
            } else return false;
        } else {
            // A copy at this version with lite bit 32 but not bit 4 is never reported invalid.
            return v.isAbleSubscribe()
                    && ((v.isAbleLiteSubscribe() && !UserManager.getInstance().hasSubscription())
                    || ((v.isAbleSubscribe() && UserManager.getInstance().getSubscriptionLevel() != 1)));//lite和vip不合法
        }
    }

    //本地视频是否为有效下载
    public boolean isValidDownloaded() {
        // Mirrors isUnValidDownloaded with the subscription tests inverted, but the two are not
        // complements. A non-DRM copy at fileVersion 0, or a copy at another version without bit
        // 4, is neither valid nor invalid. Example: fileVersion 1, permission 36 (4|32) and
        // hasSubscription true gives true.
        Video v = DownloadCacheManager.getInstance().getVideo(getVideoID());
        if (v == null) return false;
        if (!v.isPlatform()) return false;
        if (v.isAbleFreeDownload()) return true;
        if (v.getFileVersion() == 0) {
            if (v.isDrm()) {
                return (v.isAbleLiteSubscribe() && UserManager.getInstance().hasSubscription())//是vip lite用户
                        || (v.isAbleSubscribe() && UserManager.getInstance().getSubscriptionLevel() == 1);//是vip用户
            } else {
                return false;
            }
        } else {
            return v.isAbleSubscribe()
                    && ((v.isAbleLiteSubscribe() && UserManager.getInstance().hasSubscription())//用户为lite用户
                    || (v.isAbleSubscribe() && UserManager.getInstance().getSubscriptionLevel() == 1));//用户为vip用户
        }
    }

    public VideoDetail newVideoDetial() {
        // Serializes this video to JSON and reads it back as a VideoDetail, giving a separate
        // object. Fields only VideoDetail declares, such as descr or videoUrl, keep their
        // defaults.
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), VideoDetail.class);
    }

    public void setArtist(Artist artist) {
        this.artist = artist;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public void setDrm(boolean isDrm) {
        this.isDrm = isDrm;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setHasCopyright(String hasCopyright) {
        this.hasCopyright = hasCopyright;
    }

    public void setIconID(String iconID) {
        this.iconID = iconID;
    }

    @Override
    public void setPermission(int permission) {
        this.permission = permission;
    }

    public void setPicColor(String picColor) {
        this.picColor = picColor;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public void setSingers(List<Singer> singers) {
        this.singers = singers;
    }

    public void setSourceID(String sourceID) {
        this.sourceID = sourceID;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setVideoID(String videoID) {
        this.videoID = videoID;
    }

    public void setVideoSource(String videoSource) {
        this.videoSource = videoSource;
    }

    /**
     * check is obrerel local
     * */
    public static boolean isPlatform(String videoID){
        // Long.parseLong throws NumberFormatException for a non-numeric ID, and that exception
        // reaches callers such as isDownloaded and isLocal through the cached copy's check.
        if(TextUtils.isEmpty(videoID)) return false;
        return Long.parseLong(videoID) < LOCAL_BEGIN_ID;
    }

    public String getIconID(String thumbnailSize) {
        String headImg;
        // When iconMagicUrl has text it is resized to thumbnailSize; otherwise the plain iconID is
        // returned and thumbnailSize is ignored.
        if (!TextUtils.isEmpty(iconMagicUrl)) {
            headImg = ImageUrlUtils.resizeImageUrl(iconMagicUrl, thumbnailSize);
        } else {
            headImg = getIconID();
        }
        return headImg;
    }

    @Override
    public String getItemID() {
        // The item's ID is the video ID, so an unset video gives null here.
        return getVideoID();
    }

    @Override
    public String getBeanType() {
        // Fixed type tag; VideoDetail does not override it, so details report "VIDEO" too.
        return "VIDEO";
    }
}
