/*
 * Serializable description of one subscription entry: grade, type, end time, remaining time, trial
 * flag, device id and pause state. It also checks for the 30-minute type and the paused state.
 */
package com.obrerel.biz.sub;

import java.io.Serializable;

public class SubItem implements Serializable{

    //sub grades
    public static final int SUB_GRADE_PREMIUM_LITE = 100;
    public static final int SUB_GRADE_PREMIUM = 200;

    //sub types
    public static final int SUB_TYPE_30_MIN_PREMIUM = 7;

    /**
     * 订阅grade，SUB_GRADE_PREMIUM_LITE=100,SUB_GRADE_PREMIUM=200
     */
    private int subGrade;

    /**
     * 订阅类型
     */
    private int subType;

    /**
     * 该订阅过期时间
     */
    private long endTime;
    /**
     * 该订阅剩余使用时间
     */
    private long remainTime;

    /**
     * 是否试用
     */
    private int isTrial;

    /**
     * device id
     */
    private String deviceID;

    /**
     * 1-暂停中
     */
    private int pauseState;


    public String getDeviceID() {
        return deviceID;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getIsTrial() {
        return isTrial;
    }

    public int getPauseState() {
        return pauseState;
    }

    public long getRemainTime() {
        return remainTime;
    }

    public int getSubGrade() {
        return subGrade;
    }

    public int getSubType() {
        return subType;
    }

    // 是否30min订阅
    public boolean is30MinSub() {
        // True only when subType is exactly 7; the grade plays no part.
        return subType == SUB_TYPE_30_MIN_PREMIUM;
    }

    public boolean isPaused() {
        // Only pauseState 1 counts as paused; 0 or any other value reads as not paused.
        return pauseState==1;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    /**
     * Setters store each value independently. Nothing keeps endTime and remainTime consistent, so
     * a caller that sets one must update the other if both are needed.
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setIsTrial(int isTrial) {
        this.isTrial = isTrial;
    }

    public void setPauseState(int pauseState) {
        this.pauseState = pauseState;
    }

    public void setRemainTime(long remainTime) {
        this.remainTime = remainTime;
    }

    public void setSubGrade(int subGrade) {
        this.subGrade = subGrade;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

}
