/*
 * A serializable description of one discovery entry: its content identity, collection IDs, cover
 * images, colors, recommender details and play permission. Most members are plain accessors. Only
 * getCoverUrl(size) derives a value, preferring a resized iconMagicUrl over coverUrl.
 */
package com.obrerel.model;

import android.text.TextUtils;

import com.obrerel.util.ImageUrlUtils;

import java.io.Serializable;

public class DiscoveriesInfo implements Serializable {

    private int allowPlay;
    private String bgc;
    private int colId;
    private int contentType;
    private String contentName;
    /**
     * colIDs (a string) and colIdList (an array) are stored independently. Setting one does not
     * update the other, and neither updates colId or firstColId.
     */
    private String colIDs;
    private String[] colIdList;
    private String picColor;
    private String defaultCoverUrl;
    private String coverUrl;
    private String defaultPicColor;
    private int contentId;
    private String rcmdEngine;
    private int rcmdEngineVersion;
    private int firstColId;
    /**
     * Protected rather than private, so subclasses can read it directly. getCoverUrl(String) reads
     * it through getIconMagicUrl, so an override of that getter also takes effect there.
     */
    protected String iconMagicUrl;

    public int getAllowPlay() {
        return allowPlay;
    }

    public String getBgc() {
        return bgc;
    }

    public String getColIDs() {
        return colIDs;
    }

    public int getColId() {
        return colId;
    }

    public String[] getColIdList() {
        return colIdList;
    }

    public int getContentId() {
        return contentId;
    }

    public String getContentName() {
        return contentName;
    }

    public int getContentType() {
        return contentType;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDefaultCoverUrl() {
        return defaultCoverUrl;
    }

    public String getDefaultPicColor() {
        return defaultPicColor;
    }

    public int getFirstColId() {
        return firstColId;
    }

    public String getIconMagicUrl() {
        return iconMagicUrl;
    }

    public String getPicColor() {
        return picColor;
    }

    public String getRcmdEngine() {
        return rcmdEngine;
    }

    public int getRcmdEngineVersion() {
        return rcmdEngineVersion;
    }

    public void setAllowPlay(int allowPlay) {
        this.allowPlay = allowPlay;
    }

    public void setBgc(String bgc) {
        this.bgc = bgc;
    }

    public void setColIDs(String colIDs) {
        this.colIDs = colIDs;
    }

    public void setColId(int colId) {
        this.colId = colId;
    }

    public void setColIdList(String[] colIdList) {
        this.colIdList = colIdList;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setDefaultCoverUrl(String defaultCoverUrl) {
        this.defaultCoverUrl = defaultCoverUrl;
    }

    public void setDefaultPicColor(String defaultPicColor) {
        this.defaultPicColor = defaultPicColor;
    }

    public void setFirstColId(int firstColId) {
        this.firstColId = firstColId;
    }

    public void setIconMagicUrl(String iconMagicUrl) {
        this.iconMagicUrl = iconMagicUrl;
    }

    public void setPicColor(String picColor) {
        this.picColor = picColor;
    }

    public void setRcmdEngine(String rcmdEngine) {
        this.rcmdEngine = rcmdEngine;
    }

    public void setRcmdEngineVersion(int rcmdEngineVersion) {
        this.rcmdEngineVersion = rcmdEngineVersion;
    }

    /**
     * When getIconMagicUrl() is non-empty, it is resized to size through ImageUrlUtils; otherwise
     * the plain coverUrl is returned and size is ignored. For example, with iconMagicUrl null and
     * coverUrl set, any size returns coverUrl unchanged. defaultCoverUrl is never used as a
     * fallback here.
     */
    public String getCoverUrl(String size){
        if(!TextUtils.isEmpty(getIconMagicUrl())){
            return ImageUrlUtils.resizeImageUrl(getIconMagicUrl(),size);
        }
        return getCoverUrl();
    }
}
