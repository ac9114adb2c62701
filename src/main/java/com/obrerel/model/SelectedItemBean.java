/*
 * Records an item the user picked as an ID plus a type. The type values 1 and 2 match
 * RecommendData's DATA_TYPE_SINGER and DATA_TYPE_GENRE.
 */
package com.obrerel.model;

public class SelectedItemBean {
    private long itemId;//用户选择的数据Id（艺术家ID或者种类Id）
    private int type;//该itemId所代表类型（1：艺术家； 2：种类）

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getItemId() {
        return itemId;
    }

    public int getType() {
        return type;
    }
}
