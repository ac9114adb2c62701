/*
 * Serializable holder for the music part of a hot-search result: the same eight strings as
 * HotSearchArtistInfo, including title, subtitle, cover and icon IDs, plus a list of Music
 * entries. It uses plain accessors with no defaults or checks.
 */
package com.obrerel.model;

import java.io.Serializable;
import java.util.List;

public class HotSearchMusicInfo implements Serializable {
    private String cover,bgc,smIconID,title,picColor,bigIconID,lowIconID,subTitle;
    /**
     * Stays null until setMusics runs. The setter keeps the caller's list reference rather than a
     * copy.
     */
    private List<Music> musics;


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

    public List<Music> getMusics() {
        return musics;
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

    public void setMusics(List<Music> musics) {
        this.musics = musics;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }
}
