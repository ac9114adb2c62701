/*
 * Stores one int that chooses how a download tag is shown; because Java ints default to 0, an
 * unset value already yields the documented default.
 */
package com.obrerel.model.net;

import java.io.Serializable;

/**
 * 下载tags歌曲展示类型
 */
public class DownloadTagShowInfo implements Serializable {
    //歌曲或专辑下载标签展示类型: 0-VIP，1-FREE，默认0

    private int tagShowType;

    public int getTagShowType() {
        return tagShowType;
    }

    public void setTagShowType(int tagShowType) {
        this.tagShowType = tagShowType;
    }
}
