/*
 * Records one client update: a numeric version code and a version name, a download address, a list
 * of change notes, a force-update marker and button text.
 */
package com.obrerel.model;

import java.util.List;

/**
 * 该类为版本更新信息记录类
 *
 */
public class NewClientVersionInfo {
    /**
     * A plain int, so it reads 0 when never set.
     */
    private int versionCode;//版本号
    private String downloadUrl;//下载地址
    private String versionName;//版本名
    private List<String> items;//更新描述
    /**
     * Kept as a String rather than a boolean, and no method here turns it into a yes or no answer,
     * so callers compare the raw value.
     */
    private String isForceUpdate;//是否强制更新
    private String buttonText;//按钮文字

    public String getButtonText() {
        return buttonText;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getIsForceUpdate() {
        return isForceUpdate;
    }

    public List<String> getItems() {
        return items;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setIsForceUpdate(String isForceUpdate) {
        this.isForceUpdate = isForceUpdate;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

}
