/*
 * Describes one target in a share dialog: its title, icon, request code, tracking tag, optional
 * ShareContent and optional button ID. The three constructors fill different subsets of these. Any
 * field a constructor skips stays null until its setter runs, since the numeric fields are boxed
 * Integers.
 */
package com.obrerel.model;

import com.obrerel.ui.share.control.ShareContent;

import java.io.Serializable;

public class DialogShareBean implements Serializable {

    private String shareTargetTitle;//分享目标的文本
    private Integer shareIcon;//分享目标的图标
    private Integer shareRequestCode; //分享目标的id号
    private ShareContent shareContent; //分享内容
    private String trackTag; //点击事件打点标记

    /**
     * Leaves shareContent and buttonId null.
     */
    public DialogShareBean(String shareTargetTitle,Integer shareIcon,Integer shareRequestCode,String trackTag){
        this.shareTargetTitle=shareTargetTitle;
        this.shareIcon=shareIcon;
        this.shareRequestCode=shareRequestCode;
        this.trackTag=trackTag;
    }
    /**
     * Sets buttonId instead of trackTag. Beans built this way return null from getTrackTag and
     * getShareContent unless their setters are called.
     */
    public DialogShareBean(String shareTargetTitle,Integer shareIcon,Integer shareRequestCode, Integer  buttonId){
        this.shareTargetTitle=shareTargetTitle;
        this.shareIcon=shareIcon;
        this.shareRequestCode=shareRequestCode;
        this.buttonId=buttonId;
    }

    /**
     * Same as the first constructor plus shareContent; buttonId stays null.
     */
    public DialogShareBean(String shareTargetTitle, Integer shareIcon, Integer shareRequestCode,String trackTag,ShareContent shareContent) {
        this.shareContent = shareContent;
        this.shareTargetTitle = shareTargetTitle;
        this.shareIcon = shareIcon;
        this.shareRequestCode = shareRequestCode;
        this.trackTag = trackTag;
    }

    /**
     * Has no initializer, so it is null unless the second constructor or setButtonId sets it.
     */
    private Integer buttonId;

    public Integer getButtonId() {
        return buttonId;
    }

    public void setButtonId(Integer buttonId) {
        this.buttonId = buttonId;
    }

    public ShareContent getShareContent() {
        return shareContent;
    }

    public void setShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
    }

    public Integer getShareIcon() {
        return shareIcon;
    }

    public void setShareIcon(Integer shareIcon) {
        this.shareIcon = shareIcon;
    }

    public Integer getShareRequestCode() {
        return shareRequestCode;
    }

    public void setShareRequestCode(Integer shareRequestCode) {
        this.shareRequestCode = shareRequestCode;
    }

    public String getShareTargetTitle() {
        return shareTargetTitle;
    }

    public void setShareTargetTitle(String shareTargetTitle) {
        this.shareTargetTitle = shareTargetTitle;
    }

    public String getTrackTag() {
        return trackTag;
    }

    public void setTrackTag(String trackTag) {
        this.trackTag = trackTag;
    }

    /**
     * Builds a readable string from the title, icon, request code, tracking tag and shareContent.
     */
    @Override
    public String toString() {
        return "DialogShareBean{" +
                "shareTargetTitle='" + shareTargetTitle + '\'' +
                ", shareIcon=" + shareIcon +
                ", shareRequestCode=" + shareRequestCode +
                ", trackTag='" + trackTag + '\'' +
                ", shareContent=" + shareContent +
                '}';
    }

}
