/*
 * Serializable holder for the artist part of a hot-search result: eight strings, including title,
 * subtitle, cover and icon IDs, plus a list of Col entries for artists. It uses plain accessors,
 * and every field starts null with no defaults.
 */
package com.obrerel.model;

import java.io.Serializable;
import java.util.List;

public class HotSearchArtistInfo implements Serializable {
    /**
     * The same eight String fields appear in HotSearchMusicInfo, which differs only in holding
     * Music entries instead of Col.
     */
    private String cover,bgc,smIconID,title,picColor,bigIconID,lowIconID,subTitle;
    /**
     * Stays null until set, because nothing here creates an empty list.
     */
    private List<Col> artists;

    public String getCover() {
        return cover;
    }

    public String getBgc() {
        return bgc;
    }

    public String getSmIconID() {
        return smIconID;
    }

    public String getTitle() {
        return title;
    }

    public String getPicColor() {
        return picColor;
    }

    public String getBigIconID() {
        return bigIconID;
    }

    public String getLowIconID() {
        return lowIconID;
    }

    public List<Col> getArtists() {
        return artists;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setBgc(String bgc) {
        this.bgc = bgc;
    }

    public void setSmIconID(String smIconID) {
        this.smIconID = smIconID;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPicColor(String picColor) {
        this.picColor = picColor;
    }

    public void setBigIconID(String bigIconID) {
        this.bigIconID = bigIconID;
    }

    public void setLowIconID(String lowIconID) {
        this.lowIconID = lowIconID;
    }

    public void setArtists(List<Col> artists) {
        this.artists = artists;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }
}
