package com.obrerel.model.net;

import java.io.Serializable;

/**
 * A suggested search keyword: the text, its type and the extra text shown beside it.
 */
public class Keyword implements Serializable {

    private String item;
    private String itemType;
    private String extend;

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getItemType() {
        return itemType;
    }

    public String getExtend() {
        return extend;
    }
}
