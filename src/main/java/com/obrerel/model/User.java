/*
 * Holds one user's profile, account, social-login and counter data as a mostly public-field bean
 * that is Serializable and Cloneable. Most accessors just read or write a field, but a few derive
 * values. getCoin subtracts DownloadManager's total coin count, getAvatar(size) prefers a resized
 * iconMagicUrl, and getUserName falls back to name. getUid turns afid into text, and isVip tests
 * the raw isVip string. Some String fields start as "" while others, such as sign, countryCode and
 * userName, start as null, so a fresh user is not all non-null text.
 */
package com.obrerel.model;

import android.text.TextUtils;

import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.util.ImageUrlUtils;

import java.io.Serializable;

/**
 *  用户实体类
 */
public class User implements Cloneable, Serializable {
    /**
     * Keep this value fixed: Java serialization compares it, and a change makes previously
     * serialized User objects fail to read back with InvalidClassException.
     */
    private static final long serialVersionUID = -566240556078682292L;
    /**
     * Starts as empty text rather than null; getUserName returns it whenever userName is null or
     * empty.
     */
    public String name = "";//nickname
    /**
     * Returned by getAvatar(size) only when iconMagicUrl is empty; bigAvatar is never used as that
     * fallback.
     */
    public String avatar = "";
    public String bigAvatar = "";
    /**
     * Unlike most text fields here, sign has no initializer and is null on a new user, as are
     * clientCountryName, countryCode and userName.
     */
    public String sign;
    public String birthday = "";
    public String sex = "";
    public String country = "";
    /*用户地区名*/
    public String countryName = "";
    public String clientCountryName;
    public String countryCode;
    public String region = "";
    /*用户手机归属地*/
    public String phoneCountryCode = "";
    public String email = "";
    public String phone = "";
    /**
     * Numeric account id; getUid renders it as decimal text, so an id that was never set gives
     * "0".
     */
    public long afid;
    public int colID;
    /**
     * Raw coin balance; setCoin stores it as given, while getCoin reports it minus
     * DownloadManager's total and never changes this field.
     */
    public long coin;
    /**
     * 优惠券
     * */
    public int coupons;
    public long score;
    public String isCommentsLimit;
    /**
     * 等级
     */
    public int grade;
    public String vipType;
    /**
     * UserHonour implements Serializable, so a user holding one can still be serialized; a
     * non-serializable type here would throw NotSerializableException once the field is set.
     */
    public UserHonour userHonour;
    /**
     * 是否显示邀请好友功能
     */
    public boolean showInvite;

    private String goid;
    public String gonm = "";
    /** The password typed at login; transient, so it is never written with the saved user. */
    public transient String tmpPw;
    public String payPw;

    private String twid;
    public String twnm = "";

    public String linm = "";

    /**
     * Instagram 相关信息
     */
    public String ignm = "";

    /**
     * Facebook 相关信息
     */
    private String fbid;
    public String fbnm = "";

    /**
     * Raw flag string; isVip() counts only the exact value "T", while getIsVip returns it
     * unchanged.
     */
    private String isVip;

    /**
     * Null by default; getUserName uses name whenever this is null or empty.
     */
    public String userName;
    private int status;
    private String picColor;
    private String iconMagicUrl;
    public String verifiedInfo;
    private long pendingPointsCount;
    /**
     * 是否可以修改用户名
     */
    public boolean canChangeUserName;

    /**
     * 是否弹出修改用户名的Pop
     */
    public String openUserNamePop;
    //数据是否需要重新检测歌手索引
    public boolean checkArtistIndexs;
    private boolean blackPostBuzz;

    public long followerCount;

    public long followingCount;

    public String getAvatar() {
        return avatar;
    }

    public String getBigAvatar() {
        return bigAvatar;
    }


    public String getBirthday() {
        return birthday;
    }

    public String getClientCountryName() {
        return clientCountryName;
    }

    /**
     * 总金币数目减去下载中花费的金币数，结果为负数时返回0
     */
    public long getCoin() {
        // The int total is widened to long before subtracting, so a large balance cannot overflow
        // int here. Example: coin 100 with a download total of 30 returns 70; coin 20 with the
        // same total would be -10 and is clamped to 0.
        int totalCoins = DownloadManager.getInstance().getTotalCoins();
        long coins= coin - totalCoins;
        if(coins<0){
            return 0;
        }
        return coins;
    }

    public int getColID() {
        return colID;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public int getCoupons() {
        return coupons;
    }

    public String getEmail() {
        return email;
    }

    /*
     * Facebook Id
     */
    public String getFbid() {
        return fbid;
    }

    /*
     * Facebook Nm
     */
    public String getFbnm() {
        return fbnm;
    }

    public long getFollowerCount() {
        return followerCount;
    }

    public long getFollowingCount() {
        return followingCount;
    }

    public String getGoid() {
        return goid;
    }

    public String getGonm() {
        return gonm;
    }

    public int getGrade() {
        return grade;
    }

    public String getIconMagicUrl() {
        return iconMagicUrl;
    }

    /**
     * When iconMagicUrl holds text, it and thumbnailSize go to ImageUrlUtils.resizeImageUrl.
     * Otherwise the plain avatar is returned and thumbnailSize is ignored, so a fresh user gets
     * "".
     */
    public String getAvatar(String thumbnailSize) {
        String headImg;
        if (!TextUtils.isEmpty(iconMagicUrl)) {
            headImg = ImageUrlUtils.resizeImageUrl(iconMagicUrl, thumbnailSize);
        } else {
            headImg = getAvatar();
        }
        return headImg;
    }

    /*
     * Instagram nm
     */

    public String getIgnm() {
        return ignm;
    }

    public String getIsCommentsLimit() {
        return isCommentsLimit;
    }

    public String getIsVip() {
        return isVip;
    }

    public String getLinm() {
        return linm;
    }

    public String getName() {
        return name;
    }

    public String getOpenUserNamePop() {
        return openUserNamePop;
    }

    public String getPayPw() {
        return payPw;
    }

    public long getPendingPointsCount() {
        return pendingPointsCount;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoneCountrycode() {
        return phoneCountryCode;
    }

    public String getPicColor() {
        return picColor;
    }

    public String getRegion() {
        return region;
    }

    public long getScore() {
        return score;
    }

    public int getSecondType() {
        return secondType;
    }

    public String getSex() {
        return sex;
    }

    public String getSign() {
        return sign;
    }

    public int getStatus() {
        return status;
    }

    public String getTmpPw() {
        return tmpPw;
    }

    /*
     * Twitter id
     */
    public String getTwid() {
        return twid;
    }

    /*
     * Twitter nm
     */
    public String getTwnm() {
        return twnm;
    }

    public String getUid() {
        // String concatenation renders the long in decimal, e.g. afid 12345 gives "12345".
        return afid + "";
    }

    public String getUserName() {
        // TextUtils.isEmpty is true for both null and "", so either falls back to name; e.g.
        // userName null and name "abc" returns "abc".
        if (TextUtils.isEmpty(userName)) return name;
        return userName;
    }

    public String getVerifiedInfo() {
        return verifiedInfo;
    }

    public String getVipType() {
        return vipType;
    }

    public boolean isBlackPostBuzz() {
        return blackPostBuzz;
    }

    public boolean isCanChangeUserName() {
        return canChangeUserName;
    }

    public boolean isChangeCountryCode() {
        return changeCountryCode;
    }

    public boolean isCheckArtistIndexs() {
        return checkArtistIndexs;
    }

    public boolean isShowInvite() {
        return showInvite;
    }

    public boolean isVip() {
        // The constant comes first so a null isVip gives false instead of throwing; any value
        // other than exactly "T", including "t", is false.
        return "T".equals(isVip);
    }

    public void setAfid(long afid) {
        this.afid = afid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBigAvatar(String bigAvatar) {
        this.bigAvatar = bigAvatar;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setBlackPostBuzz(boolean blackPostBuzz) {
        this.blackPostBuzz = blackPostBuzz;
    }

    public void setCanChangeUserName(boolean canChangeUserName) {
        this.canChangeUserName = canChangeUserName;
    }

    public void setChangeCountryCode(boolean changeCountryCode) {
        this.changeCountryCode = changeCountryCode;
    }

    public void setCheckArtistIndexs(boolean checkArtistIndexs) {
        this.checkArtistIndexs = checkArtistIndexs;
    }

    public void setClientCountryName(String clientCountryName) {
        this.clientCountryName = clientCountryName;
    }

    public void setCoin(long coin) {
        this.coin = coin;
    }

    public void setColID(int colID) {
        this.colID = colID;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Writes both fields in one call; the one-argument overload leaves clientCountryName as it
     * was.
     */
    public void setCountryCode(String countryCode, String clientCountryName) {
        this.countryCode = countryCode;
        this.clientCountryName = clientCountryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setCoupons(int coupons) {
        this.coupons = coupons;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFbid(String fbid) {
        this.fbid = fbid;
    }

    public void setFbnm(String fbnm) {
        this.fbnm = fbnm;
    }

    public void setFollowerCount(long followerCount) {
        this.followerCount = followerCount;
    }

    public void setFollowingCount(long followingCount) {
        this.followingCount = followingCount;
    }

    public void setGoid(String goid) {
        this.goid = goid;
    }

    public void setGonm(String gonm) {
        this.gonm = gonm;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setIconMagicUrl(String iconMagicUrl) {
        this.iconMagicUrl = iconMagicUrl;
    }

    public void setIgnm(String ignm) {
        this.ignm = ignm;
    }

    public void setIsCommentsLimit(String isCommentsLimit) {
        this.isCommentsLimit = isCommentsLimit;
    }

    public void setIsVip(String isVip) {
        this.isVip = isVip;
    }

    public void setLinm(String linm) {
        this.linm = linm;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpenUserNamePop(String openUserNamePop) {
        this.openUserNamePop = openUserNamePop;
    }

    public void setPayPw(String payPw) {
        this.payPw = payPw;
    }

    public void setPendingPointsCount(long pendingPointsCount) {
        this.pendingPointsCount = pendingPointsCount;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoneCountrycode(String phoneCountrycode) {
        this.phoneCountryCode = phoneCountrycode;
    }

    public void setPicColor(String picColor) {
        this.picColor = picColor;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public void setSecondType(int secondType) {
        this.secondType = secondType;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setShowInvite(boolean showInvite) {
        this.showInvite = showInvite;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTmpPw(String tmpPw) {
        this.tmpPw = tmpPw;
    }

    public void setTwid(String twid) {
        this.twid = twid;
    }

    public void setTwnm(String twnm) {
        this.twnm = twnm;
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

    //是否修改过国家地
    public boolean changeCountryCode;
    private int secondType;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
