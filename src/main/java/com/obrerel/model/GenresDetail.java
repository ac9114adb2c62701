/*
 * Tags GenresNewBean data with one of three item types so that a MultiItemEntity adapter can pick
 * a row layout, and carries the row's DiscoveriesInfo.
 */
package com.obrerel.model;

import com.obrerel.model.net.GenresNewBean;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class GenresDetail extends GenresNewBean implements MultiItemEntity {

    private DiscoveriesInfo discoveriesInfo;
    public static final int ITEM_TYPE_ARTISTS = 0;
    public static final int ITEM_TYPE_ALBUMS = 1;
    public static final int ITEM_TYPE_PLAYLISTS = 2;
    private int itemType;

    public DiscoveriesInfo getDiscoveriesInfo() {
        return discoveriesInfo;
    }
    @Override
    public int getItemType() {
        return itemType;
    }
    /**
     * The id is the item type alone, so rows of the same type share one id.
     */
    @Override
    public String getUniqueId() {
        return String.valueOf(itemType);
    }
    public void setDiscoveriesInfo(DiscoveriesInfo discoveriesInfo) {
        this.discoveriesInfo = discoveriesInfo;
    }
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
