/*
 * A response that holds a message text and a LycisInfo lyric payload.
 */
package com.obrerel.model;

import com.google.gson.Gson;

import java.io.Serializable;

public class ResponseLycisnfo implements Serializable {

    private String desc; //返回的信息
    private LycisInfo lyricInfo;

    public String getDesc() {
        return desc;
    }

    public LycisInfo getLyricInfo() {
        return lyricInfo;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setLyricInfo(LycisInfo lyricInfo) {
        this.lyricInfo = lyricInfo;
    }

    /**
     * Serializes the whole object, nested lyricInfo included, to JSON with a new Gson on each
     * call. Under Gson's default settings, null fields are left out.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
