/*
 * Holds user account figures such as coupons, coin, grade, score, follow counts and pending
 * points, plus task, honour and subscription objects. Most fields have no modifier, so code in
 * this package can read them directly, while newlyTasks and userHonour are public with no
 * accessors, and subDetailInfo is private.
 */
package com.obrerel.model.net;

import com.obrerel.biz.sub.SubDetailInfo;
import com.obrerel.model.NewlyTasks;
import com.obrerel.model.UserHonour;

public class MutabUserInfoBean {
    /**
     * Numeric fields read 0 when never set; coin, score, remainTotalTimes and pendingPointsCount
     * are long, while coupons and grade are int.
     */
    int coupons;//卡券
    long coin;
    int grade;//等级
    long score;//积分
    String vipType;
    /**
     * The following and follower counts are Strings, not numbers, so callers must parse them
     * before any arithmetic.
     */
    String followingCount;//关注数目
    String followerCount;//粉丝数目
    String verifiedInfo;
    long remainTotalTimes;
    long pendingPointsCount;//待添加积分
    public NewlyTasks newlyTasks;
    public UserHonour userHonour;//荣誉信息
    /**
     * The only private field here, reached through getSubDetailInfo and setSubDetailInfo.
     */
    private SubDetailInfo subDetailInfo;

    public long getCoin() {
        return coin;
    }

    public int getCoupons() {
        return coupons;
    }

    public String getFollowerCount() {
        return followerCount;
    }

    public String getFollowingCount() {
        return followingCount;
    }

    public int getGrade() {
        return grade;
    }

    public long getPendingPointsCount() {
        return pendingPointsCount;
    }

    public long getRemainTotalTimes() {
        return remainTotalTimes;
    }

    public long getScore() {
        return score;
    }

    public SubDetailInfo getSubDetailInfo() {
        return subDetailInfo;
    }

    public String getVerifiedInfo() {
        return verifiedInfo;
    }

    public String getVipType() {
        return vipType;
    }

    public void setCoin(long coin) {
        this.coin = coin;
    }

    public void setCoupons(int coupons) {
        this.coupons = coupons;
    }

    public void setFollowerCount(String followerCount) {
        this.followerCount = followerCount;
    }

    public void setFollowingCount(String followingCount) {
        this.followingCount = followingCount;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setPendingPointsCount(long pendingPointsCount) {
        this.pendingPointsCount = pendingPointsCount;
    }

    public void setRemainTotalTimes(long remainTotalTimes) {
        this.remainTotalTimes = remainTotalTimes;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public void setSubDetailInfo(SubDetailInfo subDetailInfo) {
        this.subDetailInfo = subDetailInfo;
    }

    public void setVerifiedInfo(String verifiedInfo) {
        this.verifiedInfo = verifiedInfo;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }
}
