/*
 * Holds one recommendation on the guide page, either an artist or a genre as set by type, with a
 * selection flag kept locally. Its type also serves as the adapter view type through getItemType,
 * which lets a multi-type list pick a layout for each kind.
 */
package com.obrerel.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * 引导页推荐数据
 */
public class RecommendData implements Serializable , MultiItemEntity {
    private long itemId;//数据id
    private String name;//数据名称（艺术家显示头像下面的名字，种类显示中间的色板内）
    private String iconMagicUrl;//图标（艺术家需要显示头像图标）
    private int type;//类型
    private boolean isSelected;//是否被选中（本地判断）
    private boolean isRecommend;//是否推荐
    public static final int DATA_TYPE_SINGER = 1;//艺术家
    public static final int DATA_TYPE_GENRE = 2;//种类
    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIconMagicUrl(String iconMagicUrl) {
        this.iconMagicUrl = iconMagicUrl;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setRecommend(boolean recommend) {
        isRecommend = recommend;
    }

    public long getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    public String getIconMagicUrl() {
        return iconMagicUrl;
    }

    public int getType() {
        return type;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isRecommend() {
        return isRecommend;
    }

    /**
     * Returns type unchanged, so DATA_TYPE_SINGER gives item type 1 and DATA_TYPE_GENRE gives 2.
     * Any other type value passes through as it is.
     */
    @Override
    public int getItemType() {
        return getType();
    }

}
