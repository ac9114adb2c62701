/*
 * Describes one genre or category for display and tracking: ids, name, description, banner and
 * icon references. getUniqueId keys it by categoryID for BaseTrackBean, and getIconID(sizePx)
 * chooses which icon reference to show.
 */
package com.obrerel.model;

import android.text.TextUtils;

import com.obrerel.util.ImageUrlUtils;

public class Genre extends BaseTrackBean {

    private String bannerID;
    private String category;

    private int categoryID;
    private String description;
    private String iconID;
    private String iconMagicUrl;
    private String name;

    /**
     * categoryID defaults to 0, so genres without one all share the id "0".
     */
    @Override
    public String getUniqueId() {
        return String.valueOf(categoryID);
    }

    public String getBannerID() {
        return bannerID;
    }

    public String getCategory() {
        return category;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public String getDescription() {
        return description;
    }

    public String getIconID() {
        return iconID;
    }

    public String getIconMagicUrl() {
        return iconMagicUrl;
    }

    public String getName() {
        return name;
    }

    public void setBannerID(String bannerID) {
        this.bannerID = bannerID;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIconID(String iconID) {
        this.iconID = iconID;
    }

    public void setIconMagicUrl(String iconMagicUrl) {
        this.iconMagicUrl = iconMagicUrl;
    }

    public void setName(String name) {
        this.name = name;
    }


    /**
     * Prefers iconMagicUrl, passed with sizePx through ImageUrlUtils.resizeImageUrl. When that URL
     * is null or empty, the plain iconID comes back and sizePx is ignored.
     */
    public String getIconID(String sizePx) {
        if (!TextUtils.isEmpty(getIconMagicUrl())) {
            return ImageUrlUtils.resizeImageUrl(getIconMagicUrl(), sizePx);
        }else {
            return getIconID();
        }
    }
}
