/*
 * Extends Video with detail-page fields: banner id, description, version code, type, video URL, a
 * download marker and a view count. Video.newVideoDetial builds one by copying a Video's fields
 * through Gson, which leaves these extra fields at their defaults until they are set.
 */
package com.obrerel.model;

import android.text.TextUtils;

public class VideoDetail extends Video {
    private String bannerID;
    private String descr;
    private int versionCode;
    private String type;
    private String videoUrl;
    /**
     * Written only through setIsDownloaded; it is separate from the inherited isDownloaded(),
     * which consults the download cache.
     */
    private String isDownloaded;

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    private int viewCount;

    public VideoDetail(String videoID, String name) {
        super(videoID, name);
    }

    public String getBannerID() {
        return bannerID;
    }

    public String getDescr() {
        return descr;
    }

    public String getType() {
        return type;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVideoIcon() {
        // Prefers the artist's small-or-low icon when an artist exists and that value is
        // non-empty, then the video's own iconID; otherwise it returns "" rather than null.
        if (getArtist() != null && !TextUtils.isEmpty(getArtist().getSmIconIdOrLowIconId())) {
            return getArtist().getSmIconIdOrLowIconId();
        } else if (!TextUtils.isEmpty(getIconID())) {
            return getIconID();
        }
        return "";
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setBannerID(String bannerID) {
        this.bannerID = bannerID;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setIsDownloaded(String isDownloaded) {
        this.isDownloaded = isDownloaded;
    }


}
