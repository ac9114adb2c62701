/*
 * Wraps a list of Col items with an integer item type, so that a multi-type list adapter from the
 * BaseRecyclerViewAdapterHelper library can pick a layout for each section. The ITEM_ constants
 * are the type values expected.
 */
package com.obrerel.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

public class ColSection implements MultiItemEntity {
    public static final int ITEM_HEAD = 0;
    public static final int ITEM_HORIZONTAL = 1;
    public static final int ITEM_VERTICAL = 2;

    private int itemType;

    private List<Col> cols;

    /**
     * Keeps only the elements that are Col instances and drops the rest. A null list gives an
     * empty list, so cols is never null after construction.
     */
    public ColSection(int type, List list) {
        this.itemType = type;
        cols = new ArrayList<Col>();
        if(list != null){
            for(Object col : list){
                if(col instanceof Col){
                    cols.add((Col) col);
                }
            }
        }
    }

    public List<Col> getCols() {
        return cols;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setCols(List<Col> cols) {
        this.cols = cols;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
