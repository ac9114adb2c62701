/*
 * Holds one comment with its author details, like state, counts and linked items, and uses
 * BaseTrackBean for tracking. Several getters derive a value instead of returning the stored
 * field: the text goes through AppUtils2, the user name falls back to name, the like and VIP flags
 * become booleans from "T" strings, and the avatar prefers a resized iconMagicUrl. getUniqueId
 * reports commentID, so setCommentID also changes that identifier.
 */
package com.obrerel.model;

import android.text.TextUtils;

import com.obrerel.util.AppUtils2;
import com.obrerel.util.ImageUrlUtils;

import java.util.List;

public class Comment extends BaseTrackBean {
    private String avatar;

    private String name;
    private String userName;

    private String isVip;

    private String vipType;

    private String comment;

    private List<String> sources;

    private long addDate;

    private String targetType;
    private String commentID;

    /**
     * Starts as an empty string, so isLike() returns false until a value is set.
     */
    private String isLike = "";

    private String country;
    private String countryName;

    private int likeCount;

    private int chatCount;

    private String iconMagicUrl;

    private String sex;

    private int subType;

    private String itemType;

    /**
     * Another Comment nested inside this one. Its emoji flag, as used from this comment, is stored
     * here in mIsBeCommentEmoji.
     */
    private Comment beComment;

    private boolean isExpanded;

    private String allItemIDs;

    private String allItemNames;

    private String allItemTypes;

    private boolean mIsCommentEmoji;

    private boolean mIsBeCommentEmoji;
    /**
     * 来源的 afId
     */
    private long afid;
    private int targetID;
    private List<CommentLinkInfo> itemInfos;

    /**
     * This is the only constructor. The ad flag goes to BaseTrackBean.setAd, and every other field
     * keeps its Java default (null, 0 or false), except isLike, which starts empty.
     */
    public Comment(String commentID,boolean isAd) {
        this.commentID = commentID;
        this.setAd(isAd);
    }

    public long getAddDate() {
        return addDate;
    }

    public long getAfid() {
        return afid;
    }

    public String getAllItemIDs() {
        return allItemIDs;
    }

    public String getAllItemNames() {
        return allItemNames;
    }

    public String getAllItemTypes() {
        return allItemTypes;
    }

    public String getAvatar() {
        return avatar;
    }

    public Comment getBeComment() {
        return beComment;
    }

    public int getChatCount() {
        return chatCount;
    }

    /**
     * Returns the stored text after AppUtils2.trimTrailingWhitespace, so the result can differ
     * from what setComment stored.
     */
    public String getComment() {
        return AppUtils2.trimTrailingWhitespace(comment);
    }

    public String getCommentID() {
        return commentID;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getIconMagicUrl() {
        return iconMagicUrl;
    }

    public boolean getIsBeCommentEmoji() {
        return mIsBeCommentEmoji;
    }

    public boolean getIsCommentEmoji() {
        return mIsCommentEmoji;
    }

    public String getIsVip() {
        return isVip;
    }

    public List<CommentLinkInfo> getItemInfos() {
        return itemInfos;
    }

    public String getItemType() {
        return itemType;
    }

    /**
     * Returns the raw like string; isLike() converts the same field to a boolean.
     */
    public String getLike() {
        return isLike;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public List<String> getSources() {
        return sources;
    }

    public int getSubType() {
        return subType;
    }

    public int getTargetID() {
        return targetID;
    }

    public String getTargetType() {
        return targetType;
    }

    /**
     * Uses commentID as the unique identifier, so two Comment objects with the same ID report the
     * same value.
     */
    @Override
    public String getUniqueId() {
        return commentID;
    }

    /**
     * Falls back to name when userName is null or empty. For example, userName "" with name "Ade"
     * returns "Ade". The result is still null if both are unset.
     */
    public String getUserName() {
        if(TextUtils.isEmpty(userName)){
            return name;
        }
        return userName;
    }

    public String getVipType() {
        return vipType;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    /**
     * The empty check stops a null value before equals is called, so null, "" and "F" all give
     * false. Only exactly "T" gives true.
     */
    public boolean isLike() {
        return !TextUtils.isEmpty(isLike) && isLike.equals("T");
    }

    /**
     * The constant comes first in equals, so a null isVip gives false. Any value other than
     * exactly "T", including "t", is false.
     */
    public boolean isVip() {
        return "T".equals(isVip);
    }

    public void setAddDate(long addDate) {
        this.addDate = addDate;
    }

    public void setAfid(long afid) {
        this.afid = afid;
    }

    public void setAllItemIDs(String allItemIDs) {
        this.allItemIDs = allItemIDs;
    }

    public void setAllItemNames(String allItemNames) {
        this.allItemNames = allItemNames;
    }

    public void setAllItemTypes(String allItemTypes) {
        this.allItemTypes = allItemTypes;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBeComment(Comment beComment) {
        this.beComment = beComment;
    }

    public void setChatCount(int chatCount) {
        this.chatCount = chatCount;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCommentID(String commentID) {
        this.commentID = commentID;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public void setIconMagicUrl(String iconMagicUrl) {
        this.iconMagicUrl = iconMagicUrl;
    }

    public void setIsBeCommentEmoji(boolean mIsBeCommentEmoji) {
        this.mIsBeCommentEmoji = mIsBeCommentEmoji;
    }

    public void setIsCommentEmoji(boolean mIsCommentEmoji) {
        this.mIsCommentEmoji = mIsCommentEmoji;
    }

    public void setIsLike(String isLike) {
        this.isLike = isLike;
    }

    public void setIsVip(String isVip) {
        this.isVip = isVip;
    }

    public void setItemInfos(List<CommentLinkInfo> itemInfos) {
        this.itemInfos = itemInfos;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSources(List<String> sources) {
        this.sources = sources;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setTargetID(int targetID) {
        this.targetID = targetID;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }

    /**
     * Prefers iconMagicUrl, resized to the requested size through ImageUrlUtils. When that URL is
     * null or empty, it returns the plain avatar field and ignores size.
     */
    public String getAvatar(String size){
        if(!TextUtils.isEmpty(iconMagicUrl)){
            return ImageUrlUtils.resizeImageUrl(iconMagicUrl,size);
        }
        return getAvatar();

    }

}
