/*
 * Serializable, mutable holder for an item, its index and a result code, plus a VIP counter that
 * countVipMusics increments by one from zero and setVipMusicCount overwrites.
 */
package com.obrerel.biz.media;

import com.obrerel.model.Item;

import java.io.Serializable;

public class PlayCheckerTempBean implements Serializable {

    private int index;
    private int result;
    private Item item;
    private int vipMusicCount;

    public PlayCheckerTempBean() {

    }

    public void countVipMusics() {
        vipMusicCount++;
    }

    public int getIndex() {
        return index;
    }

    public Item getItem() {
        return item;
    }

    public int getResult() {
        return result;
    }

    public int getVipMusicCount() {
        return vipMusicCount;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setVipMusicCount(int vipMusicCount) {
        this.vipMusicCount = vipMusicCount;
    }


}
