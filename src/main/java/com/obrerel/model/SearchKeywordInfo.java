package com.obrerel.model;

import android.text.TextUtils;

import com.obrerel.util.ImageUrlUtils;

import java.io.Serializable;

public class SearchKeywordInfo implements Serializable {
    /**
     * keyID : 20 iconID : a2xk72sqxh keyword : Reggae
     */

    private String iconID;
    private int keyID;
    private String keyword;
    protected String iconMagicUrl;
    /**
     * type : UwncPage,
     * PlaylistDetails 播放联合DetailsVO, HomeSaveStyles 跳uwncWebView
     */
    private String type;
    private ActionData deeplinkData;

    public ActionData getDeeplinkData() {
        return deeplinkData;
    }

    public void setDeeplinkData(ActionData deeplinkData) {
        this.deeplinkData = deeplinkData;
    }

    public String getIconID() {
        return iconID;
    }

    public String getIconMagicUrl() {
        return iconMagicUrl;
    }

    public void setIconMagicUrl(String iconMagicUrl) {
        this.iconMagicUrl = iconMagicUrl;
    }

    /**
     * Prefers iconMagicUrl resized to sizeFlag and falls back to the raw iconID, which is not resized. An
     * empty iconMagicUrl counts as absent, like null. For example, iconMagicUrl "" returns iconID.
     * If neither is set, the result is null.
     */
    public String getIconID(String sizeFlag) {
        if (!TextUtils.isEmpty(getIconMagicUrl())) {
            return ImageUrlUtils.resizeImageUrl(getIconMagicUrl(), sizeFlag);
        } else return getIconID();
    }

    public int getKeyID() {
        return keyID;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setIconID(String iconID) {
        this.iconID = iconID;
    }

    public void setKeyID(int keyID) {
        this.keyID = keyID;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
