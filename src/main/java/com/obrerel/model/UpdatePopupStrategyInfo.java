/*
 * Describes an update popup strategy: the texts to show, the strategy ID, the versionCode it
 * targets, how often to show the popup and at which moment. Every field has a getter and a setter,
 * and the sID accessors are named getsID and setsID.
 */
package com.obrerel.model;

import java.io.Serializable;

// 升级弹窗策略信息
public class UpdatePopupStrategyInfo implements Serializable {
    /**
     * title : 附近发现好友及乐迷功能
     * content : 和身边的人一起听音乐的功能，但现在只能在这儿了!
     * sID : 总的策略id
     * versionCode : 符合此策略的版本（原生版本的versionCode字段）
     * frequency : 弹窗频次(天)
     * timing : 弹窗时机(0代表从第一个Tab页hammermill后，1代表打开APP时)
     * buttonText : update
     */
    private String title;
    private String content;
    /**
     * Int fields default to 0 until set, so a 0 in sID, versionCode, frequency or timing cannot be
     * told apart from a value never assigned. A timing of 0 also has its own meaning, the
     * first-tab case.
     */
    private int sID;
    private int versionCode;
    private int frequency;
    private int timing;
    private String buttonText;

    public String getButtonText() {
        return buttonText;
    }

    public String getContent() {
        return content;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getTiming() {
        return timing;
    }

    public String getTitle() {
        return title;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public int getsID() {
        return sID;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setTiming(int timing) {
        this.timing = timing;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setsID(int sID) {
        this.sID = sID;
    }
}
