/*
 * Plain data for the share dialog. All fields are public with no accessors, and the two boolean
 * flags default to false.
 */
package com.obrerel.model;

/**
 * 分享弹窗的数据结构类
 */
public class ShareInfo {

    public String caption;
    public String description;
    public String id; // 分享的歌曲、专辑、视频的 ID
    public String link; // 点击后的跳转地址

    public String name;
    public String picture; // 分享到Facebook后展示的图片
    public String vesion;
    /**
     * 是否分享专辑或通过歌曲分享专辑
     */
    public boolean isCol;
    /**
     * 是否分享的音乐
     */
    public boolean isMusic;

}
