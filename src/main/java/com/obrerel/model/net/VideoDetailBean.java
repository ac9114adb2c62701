/*
 * Pairs a VideoDetail with five integer counters (comments, collects, views, shares, downloads)
 * and an isDownloaded flag kept as a string. All fields are private with plain accessors and no
 * validation. Counters are not checked for negatives, and an unset counter reads as 0, so callers
 * cannot tell it from a real zero.
 */
package com.obrerel.model.net;

import com.obrerel.model.VideoDetail;

public class VideoDetailBean {

    private int commentCount;

    private int collectCount;

    private int viewCount;

    private int shareCount;

    private int downloadCount;

    /**
     * The flag is kept as a String rather than a boolean, so callers compare its text and get null
     * when it is unset.
     */
    private String isDownloaded;

    private VideoDetail video;

    public int getCollectCount() {
        return collectCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public String getIsDownloaded() {
        return isDownloaded;
    }

    public int getShareCount() {
        return shareCount;
    }

    public VideoDetail getVideo() {
        return video;
    }

    public int getViewCount() {
        return viewCount;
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

    public void setIsDownloaded(String isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public void setVideo(VideoDetail video) {
        this.video = video;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }
}
