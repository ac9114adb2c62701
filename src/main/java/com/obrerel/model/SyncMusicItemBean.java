/*
 * Carries a track's synced counters for comments, shares and favorites, plus the user's like
 * state. All five are set by the constructor and can be changed through setters.
 */
package com.obrerel.model;

public class SyncMusicItemBean {

    /**
     * musicId
     */
    private String musicId;

    /**
     * 评论数量
     */
    private int commentCount;

    /**
     * 分享次数
     */
    private int shareCount;

    /**
     * 收藏曲目数量:如这条歌曲被1107个usre收藏了，那么就返回1107
     */
    private int favoriteCount;

    /**
     * Y代表用户已经like该歌，N代表用户未like该歌。
     */
    private String isLike;

    /**
     * This is the only constructor, so every instance needs all five values. The order is musicId,
     * commentCount, shareCount, favoriteCount, isLike, and the three counts are all int, so
     * swapped arguments still compile.
     */
    public SyncMusicItemBean(String musicId, int commentCount, int shareCount, int favoriteCount, String isLike) {
        this.musicId = musicId;
        this.commentCount = commentCount;
        this.shareCount = shareCount;
        this.favoriteCount = favoriteCount;
        this.isLike = isLike;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    /**
     * The flag is a String rather than a boolean, so test it with "Y".equals(getIsLike()), which
     * also handles null.
     */
    public String getIsLike() {
        return isLike;
    }

    public String getMusicId() {
        return musicId;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setCommentCount(final int commentCount) {
        this.commentCount = commentCount;
    }

    public void setFavoriteCount(final int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public void setIsLike(final String isLike) {
        this.isLike = isLike;
    }

    public void setMusicId(final String musicId) {
        this.musicId = musicId;
    }

    public void setShareCount(final int shareCount) {
        this.shareCount = shareCount;
    }

}
