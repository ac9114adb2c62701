/*
 * Adds to Col the fields for singers, users, pricing, recommendation dates and content counts.
 * Col.newColDetail builds one by copying a Col through Gson, so these extra fields start at null
 * or 0 and get values only from later setters or from JSON that contains them.
 */
package com.obrerel.model;

import java.util.List;

/**
 * Inherits Col.equals and hashCode unchanged. Since equals tests instanceof Col, a ColDetail and a
 * plain Col with the same colID compare equal and share a hash.
 */
public class ColDetail extends Col {
    private List<Singer> singers;
    private User user;
    private int discount;
    private String recDate;
    private String recMonth;
    private String unit;
    private int colPrice;
    private People userInfo;
    private int subCoin;
    /**
     * These counts are plain ints, so a count missing from the data reads 0, unlike
     * ColDynamicData, which starts its counts at -1.
     */
    private int songCount;
    private int videoCount;
    private int albumCount;
    private int playlistCount;

    public List<Singer> getSingers() {
        return singers;
    }

    public void setSingers(List<Singer> singers) {
        this.singers = singers;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }


    public String getRecDate() {
        return recDate;
    }

    public void setRecDate(String recDate) {
        this.recDate = recDate;
    }

    public String getRecMonth() {
        return recMonth;
    }

    public void setRecMonth(String recMonth) {
        this.recMonth = recMonth;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getColPrice() {
        return colPrice;
    }

    public void setColPrice(int colPrice) {
        this.colPrice = colPrice;
    }

    public People getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(People userInfo) {
        this.userInfo = userInfo;
    }

    public int getSubCoin() {
        return subCoin;
    }

    public void setSubCoin(int subCoin) {
        this.subCoin = subCoin;
    }

    public int getSongCount() {
        return songCount;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public int getPlaylistCount() {
        return playlistCount;
    }

    public void setPlaylistCount(int playlistCount) {
        this.playlistCount = playlistCount;
    }
}
