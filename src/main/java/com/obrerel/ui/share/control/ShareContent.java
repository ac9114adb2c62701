/*
 * Holds what a share shows and sends: title, description, image URL, link, an Action, a share type
 * string and the shared object, all settable after construction. The string constants supply the
 * share type values. isShareNoTemplatesView treats a missing type, a podcast show or an episode as
 * having no template view.
 */
package com.obrerel.ui.share.control;

import android.text.TextUtils;

import com.obrerel.ui.web.action.Action;

import java.io.Serializable;

/**
 * Serializing an instance succeeds only if action and shareObj are themselves serializable or
 * null.
 */
public class ShareContent implements Serializable {
    public static final String LINK = "link";//分享连接
    public static final String ALBUM = "ALBUM";
    public static final String ARTIST = "ARTIST";
    /**
     * Match on these constants' values, not their names: BUZZ holds "EXCLUSIVE" and PODCAST_SHOW
     * holds "SHOW".
     */
    public static final String BUZZ = "EXCLUSIVE";
    public static final String BUZZTAG = "BUZZTAG";
    public static final String GAME = "GAME";
    public static final String LIVE = "LIVE";
    public static final String MUSIC = "MUSIC";
    public static final String PLAYLIST = "PLAYLIST";
    public static final String PODCAST_SHOW = "SHOW";
    public static final String PODCAST_EPISODE = "EPISODE";
    public static final String USER = "USER";
    public static final String VIDEO = "VIDEO";
    public static final String MY_PROFILE_SHARE = "MY_PROFILE_SHARE";
    /**
     * Holds the same value as MUSIC, so a type equal to one equals the other.
     */
    public static final String ITEM_TYPE_MUSIC = "MUSIC";
    public static final String ITEM_TYPE_COL = "COL";
    /***
     * 显示的标题
     */
    private String title;
    /**
     * 描述
     */
    private String descr;
    /**
     * 显示的图片url
     */
    private String imageUrl;

    /***
     * 要分享的链接
     */
    private String url;
    private Action action;
    /**
     * 分享类型
     */
    private String shareType;
    /**
     * 要分享的对象
     */
    private Object shareObj;


    public ShareContent(String title, String descr, String imageUrl, String url, Action action, String shareType, Object shareObj) {
        this.title = title;
        this.descr = descr;
        this.imageUrl = imageUrl;
        this.url = url;
        this.action = action;
        this.shareType = shareType;
        this.shareObj = shareObj;
    }

    public Action getAction() {
        return action;
    }

    public String getDescr() {
        return descr;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Object getShareObj() {
        return shareObj;
    }

    public String getShareType() {
        return shareType;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * A null or empty type returns true, the same as "SHOW" and "EPISODE". Every other value
     * returns false, including lowercase "show", because equals is case-sensitive.
     */
    public boolean isShareNoTemplatesView() {
        if (TextUtils.isEmpty(shareType)) return true;
        if (shareType.equals(PODCAST_SHOW) || shareType.equals(PODCAST_EPISODE)) {
            return true;
        } else return false;
    }


    public void setAction(Action action) {
        this.action = action;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setShareObj(Object shareObj) {
        this.shareObj = shareObj;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // action and shareObj appear through their own toString.
        return "ShareContent{" +
                "title='" + title + '\'' +
                ", descr='" + descr + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", url='" + url + '\'' +
                ", action=" + action +
                ", shareType='" + shareType + '\'' +
                ", shareObj=" + shareObj +
                '}';
    }
}
