/*
 * Wraps one section of a video-detail list for an adapter that supports several row types. Each
 * group carries a tag string, a page index, a VideoListBean and a CommentsBean, all given to the
 * constructor and replaceable through setters. The adapter's row type comes from the tag in
 * getItemType.
 */
package com.obrerel.model;

import com.obrerel.model.net.CommentsBean;
import com.obrerel.model.net.VideoListBean;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class VideoDetailGroup implements MultiItemEntity {

    public static final String GROUP_VIDEOS = "group_videos";
    public static final String GROUP_COMMENTS = "group_comments";
    private String value;
    private int pageIndex;
    private VideoListBean videoListBean;
    private CommentsBean commentsBean;

    /**
     * Stores all four arguments as given, nulls included; nothing checks the tag against the two
     * constants.
     */
    public VideoDetailGroup(String value, int pageIndex, VideoListBean videoListBean, CommentsBean commentsBean) {
        this.value = value;
        this.pageIndex = pageIndex;
        this.videoListBean = videoListBean;
        this.commentsBean = commentsBean;
    }

    public CommentsBean getCommentsBean() {
        return commentsBean;
    }

    @Override
    public int getItemType() {
        // Type 0 only for the exact GROUP_VIDEOS tag; GROUP_COMMENTS, null and any other value all
        // map to 1.
        if (GROUP_VIDEOS.equals(getValue())) {
            return 0;
        }
        return 1;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public String getValue() {
        return value;
    }

    public VideoListBean getVideoListBean() {
        return videoListBean;
    }

    public void setCommentsBean(CommentsBean commentsBean) {
        this.commentsBean = commentsBean;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setVideoListBean(VideoListBean videoListBean) {
        this.videoListBean = videoListBean;
    }

}
