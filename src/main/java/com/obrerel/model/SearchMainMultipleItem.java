/*
 * One row of the search home list. Each row is tagged with one of the five LAYOUT_ITEM_TYPE values
 * and carries optional payloads: editor picks, discoveries, recent search strings and hot search
 * data. The row type is fixed in the constructor and read back through getItemType, which a
 * multi-type adapter uses to choose the layout. The payload fields start null and are set only
 * through their setters.
 */
package com.obrerel.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

public class SearchMainMultipleItem implements MultiItemEntity {

    /**
     * 最近搜索
     */
    public final static int LAYOUT_ITEM_TYPE_RECENT_SEARCH = 0;
    /**
     * 本周编辑推荐
     */
    public final static int LAYOUT_ITEM_TYPE_EDITOR_PICK = 1;
    /**
     * 发现新内容
     */
    public final static int LAYOUT_ITEM_TYPE_DISCOVERIES = 2;
    /**
     * 热搜
     */
    public final static int LAYOUT_ITEM_TYPE_HOT_SEARCH_SONG_AND_ARTIST = 3;
    /**
     * 广告
     */
    public final static int LAYOUT_ITEM_TYPE_AD = 4;
    
    /**
     * There is no setter, so a row never changes type after construction. For example, new
     * SearchMainMultipleItem(LAYOUT_ITEM_TYPE_AD) always reports 4.
     */
    private int itemType;
    private ArrayList<SearchKeywordInfo> editorPickList;
    private List<DiscoveriesInfo> DiscoveriesList;
    private ArrayList<String> recentSearchList;
    private HotSearchData hotSearchData;

    public List<DiscoveriesInfo> getDiscoveriesList() {
        return DiscoveriesList;
    }

    public void setDiscoveriesList(List<DiscoveriesInfo> discoveriesList) {
        this.DiscoveriesList = discoveriesList;
    }

    public HotSearchData getHotSearchData() {
        return hotSearchData;
    }

    public void setHotSearchData(HotSearchData hotSearchData) {
        this.hotSearchData = hotSearchData;
    }

    public SearchMainMultipleItem(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public ArrayList<SearchKeywordInfo> getEditorPickList() {
        return editorPickList;
    }

    public void setEditorPickList(
            ArrayList<SearchKeywordInfo> editorPickList) {
        this.editorPickList = editorPickList;
    }

    public ArrayList<String> getRecentSearchList() {
        return recentSearchList;
    }

    public void setRecentSearchList(
            ArrayList<String> recentSearchList) {
        this.recentSearchList = recentSearchList;
    }
}
