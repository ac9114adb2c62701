/*
 * Describes a user as an Item: afid, names, avatar, country, follower and following counts,
 * activity and buzz counts, VIP and follow markers, and verification text. Identity rests on afid
 * alone, since equals, hashCode and getItemID all derive from it, while getBeanType labels each
 * instance "USER". getUserName and getAvatar(size) fall back to name and to the stored avatar when
 * the preferred value is empty.
 */
package com.obrerel.model;

import android.text.TextUtils;

import com.obrerel.util.ImageUrlUtils;

public class People extends Item {

    private int afid;
    private String userName;
    private String isVip;
    private int activities;
    private String ugcStaticAddr;
    private int followerCount;
    private String countryName;
    private String countryCode;
    private int followingCount;
    private String name;
    private String avatar;
    private String sex;
    private int buzzCounts;
    private int subType;
    /**
     * A string, not a boolean, and no method here interprets it.
     */
    private String isFollowed;
    private String sign;
    private String verifiedInfo;
    private String vipType;

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null, and a subclass of People equals a People with the same
        // afid; every other field, names included, is ignored.
        if (!(o instanceof People)) {
            return false;
        }
        return afid == ((People) o).getAfid();
    }

    @Override
    public int hashCode() {
        // The int afid serves as its own hash, which keeps hashCode consistent with equals: equal
        // afid means equal hash.
        return afid;
    }

    public int getAfid() {
        return afid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getFollowingCount() {
        return followingCount;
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

    public int getActivities() {
        return activities;
    }

    public String getUgcStaticAddr() {
        return ugcStaticAddr;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public int getBuzzCounts() {
        return buzzCounts;
    }

    public String getIsFollowed() {
        return isFollowed;
    }

    public String getUserName() {
        // Null or empty userName returns name instead.
        if (TextUtils.isEmpty(userName)) {
            return name;
        }
        return userName;
    }

    public String getVerifiedInfo() {
        return verifiedInfo;
    }

    public String getVipType() {
        return vipType;
    }

    public String getIsVip() {
        return isVip;
    }

    /**
     * Only the exact string "T" yields true.
     */
    public boolean isVip() {
        return "T".equals(isVip);
    }

    public void setActivities(int activities) {
        this.activities = activities;
    }

    public void setAfid(int afid) {
        this.afid = afid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBuzzCounts(int buzzCounts) {
        this.buzzCounts = buzzCounts;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public void setFollowingCount(int followingCount) {
        this.followingCount = followingCount;
    }

    public void setIsFollowed(String isFollowed) {
        this.isFollowed = isFollowed;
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

    public void setVerifiedInfo(String verifiedInfo) {
        this.verifiedInfo = verifiedInfo;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }

    public void setIsVip(String vip) {
        isVip = vip;
    }

    public String getAvatar(String size) {
        // getIconMagicUrl is not declared in this class and is inherited. When it returns null or
        // empty, size is ignored and the stored avatar is returned.
        if (!TextUtils.isEmpty(getIconMagicUrl()))
            return ImageUrlUtils.resizeImageUrl(getIconMagicUrl(), size);
        else
            return getAvatar();
    }

    @Override
    public String getItemID() {
        // String.valueOf(afid) gives "0" for an unset afid and "12345" for afid 12345.
        return String.valueOf(afid);
    }

    @Override
    public String getBeanType() {
        // A fixed constant that does not depend on any field.
        return "USER";
    }
}
