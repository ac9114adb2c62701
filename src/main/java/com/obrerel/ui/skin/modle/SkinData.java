/*
 * Base for skin entries used as multi-type list items: it stores an int skin type, 0 by default,
 * with constants for four type codes and three skin names, and serializes itself to JSON through
 * Gson.
 */
package com.obrerel.ui.skin.modle;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;

import java.io.Serializable;

public class SkinData implements Serializable, MultiItemEntity {
    public static final int SKIN_TYPE_DEFUALT = 0;//默认
    public static final int SKIN_TYPE_COLOR = 1;//自定义换色
    public static final int SKIN_TYPE_SELF_DEFINITION = 2;//自定义皮肤
    public static final int SKIN_TYPE_DOWNLOAD_THEME = 3;//下载的主题
    public static final String SKIN_COLOR = "Color";//自定义换色
    public static final String SKIN_WHITE = "White";
    public static final String SKIN_DEFAULT_NAME = "Dark";
    private int skinType = SKIN_TYPE_DEFUALT;

    @Override
    public int getItemType() {
        // Returns 0 whatever skinType holds, so an adapter keyed on item type sees every entry,
        // ColorModle included, as the same kind.
        return SKIN_TYPE_DEFUALT;
    }

    public int getSkinType() {
        return skinType;
    }

    public void setSkinType(int skinType) {
        this.skinType = skinType;
    }
    @Override
    public String toString() {
        // Here only skinType is serialized, because the constants are static; ColorModle overrides
        // this method.
        return new Gson().toJson(this);
    }
}
