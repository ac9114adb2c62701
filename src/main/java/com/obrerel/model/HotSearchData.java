/*
 * Top-level hot-search result: an int code alongside a HotSearchInfo payload that stays null until
 * it is set.
 */
package com.obrerel.model;

import java.io.Serializable;

public class HotSearchData implements Serializable {
    private int code;
    private HotSearchInfo data;

    public int getCode() {
        return code;
    }

    public HotSearchInfo getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(HotSearchInfo data) {
        this.data = data;
    }
}
