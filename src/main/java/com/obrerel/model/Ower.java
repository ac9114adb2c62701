/*
 * Serializable record of a user: numeric afid, user name and name, avatar and image addresses, VIP
 * marker and type, sex, sign and subType. It can be built empty or copied from a User, and its
 * lookups fall back when data is missing, as getUserName and getAvatar(size) show.
 */
package com.obrerel.model;

import android.text.TextUtils;

import com.obrerel.util.ImageUrlUtils;

import java.io.Serializable;

public class Ower implements Serializable {

    private int afid;
    private String userName;
    private String isVip;
    private String iconMagicUrl;
    private String ugcStaticAddr;
    private String name;
    private String avatar;
    private String sex;
    private int subType;
    private String sign;
    private String vipType;

    public Ower() {

    }


    public int getAfid() {
        return afid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getIconMagicUrl() {
        return iconMagicUrl;
    }

    public String getIsVip() {
        return isVip;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getSign() {
        return sign;
    }

    public int getSubType() {
        return subType;
    }

    public String getUgcStaticAddr() {
        return ugcStaticAddr;
    }

    public String getUserName() {
        // TextUtils.isEmpty treats both null and "" as empty, so either case returns name, which
        // may itself be null.
        if (TextUtils.isEmpty(userName)) {
            return name;
        }
        return userName;
    }

    public String getVipType() {
        return vipType;
    }

    public boolean isVip() {
        // Only the exact string "T" counts; null, "t" or any other value gives false.
        return "T".equals(isVip);
    }

    public void setAfid(int afid) {
        this.afid = afid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setIconMagicUrl(String iconMagicUrl) {
        this.iconMagicUrl = iconMagicUrl;
    }

    public void setIsVip(String vip) {
        isVip = vip;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }


    public void setUgcStaticAddr(String ugcStaticAddr) {
        this.ugcStaticAddr = ugcStaticAddr;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }


    /**
     * Integer.parseInt throws NumberFormatException when the uid is not a decimal int, for example
     * "abc" or a value above 2147483647. The VIP, icon, name, subType and type fields stay unset.
     */
    public Ower(User user) {
        setAfid(Integer.parseInt(user.getUid()));
        setUserName(user.getUserName());
        setAvatar(user.getAvatar());
        setSex(user.getSex());
        setSign(user.getSign());
    }

    /**
     * Passes size to ImageUrlUtils.resizeImageUrl unchanged; when iconMagicUrl is null or empty
     * the plain avatar is returned and size is ignored.
     */
    public String getAvatar(String size) {
        if (!TextUtils.isEmpty(iconMagicUrl))
            return ImageUrlUtils.resizeImageUrl(iconMagicUrl, size);
        else
            return getAvatar();
    }
}
