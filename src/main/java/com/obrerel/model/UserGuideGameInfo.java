/*
 * Plain data holder for one guide entry: name and description, icon and image ids, a target URL, a
 * show time, country and user-group filters, and from/to version pairs for Android and iOS. Every
 * field is private and reached only through its getter and setter. The setters store values
 * exactly as given, with no checks.
 */
package com.obrerel.model;

public class UserGuideGameInfo {

        /**
         * A single String kept as given; this class does not split or parse it.
         */
        private String countryCodes;

        private long showTime;

        private String url;

        private long androidToVersion;
        private String desc;

        private String iconId;
        private String imgId;
        private String id;
        private String name;
        private String userGroupId;
        private long iosToVersion;
        private long iosFromVersion;

        private long androidFromVersion;

    /**
     * The only reader of url, paired with setUrl; callers must use this name as written.
     */
    public String geUrl() {
        return url;
    }

    /**
     * Version bounds are kept as longs exactly as set; nothing here compares a from value with its
     * to value or with any app version.
     */
    public long getAndroidFromVersion() {
        return androidFromVersion;
    }

    public long getAndroidToVersion() {
        return androidToVersion;
    }

    public String getCountryCodes() {
        return countryCodes;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconId() {
        return iconId;
    }

    public String getId() {
        return id;
    }

    public String getImgId() {
        return imgId;
    }

    public long getIosFromVersion() {
        return iosFromVersion;
    }

    public long getIosToVersion() {
        return iosToVersion;
    }

    public String getName() {
        return name;
    }

    public long getShowTime() {
        return showTime;
    }

    public String getUserGroupId() {
        return userGroupId;
    }

    public void setAndroidFromVersion(long androidFromVersion) {
        this.androidFromVersion = androidFromVersion;
    }

    public void setAndroidToVersion(long androidToVersion) {
        this.androidToVersion = androidToVersion;
    }

    public void setCountryCodes(String countryCodes) {
        this.countryCodes = countryCodes;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public void setIosFromVersion(long iosFromVersion) {
        this.iosFromVersion = iosFromVersion;
    }

    public void setIosToVersion(long iosToVersion) {
        this.iosToVersion = iosToVersion;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserGroupId(String userGroupId) {
        this.userGroupId = userGroupId;
    }
}
