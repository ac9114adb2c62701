/*
 * Serializable record of one device's subscription: type, trial flag, device id, remaining time
 * and pause state. buildSubDetailInfo turns it into a SubDetailInfo that holds a single premium
 * SubItem, so it can be handled like any other subscription detail.
 */
package com.obrerel.biz.sub;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceSub implements Serializable {
    private int curSubType;
    private int curSubIsTrial;
    private String deviceID;
    private long remainTime;
    private int pauseState;

    /**
     * Needs a non-null deviceSub. End time is now plus remainTime, so remainTime is treated as
     * milliseconds: 3,600,000 at clock T gives endTime T + 3,600,000. The returned SubDetailInfo
     * sets only its item list; curSubType, isVip, serverTms and gpSub keep their defaults.
     */
    public static SubDetailInfo buildSubDetailInfo(DeviceSub deviceSub) {
        SubItem subItem = new SubItem();
        subItem.setSubGrade(SubItem.SUB_GRADE_PREMIUM);
        subItem.setSubType(deviceSub.getCurSubType());
        subItem.setIsTrial(deviceSub.getCurSubIsTrial());
        subItem.setDeviceID(deviceSub.getDeviceID());
        subItem.setRemainTime(deviceSub.getRemainTime());
        subItem.setEndTime(deviceSub.getRemainTime()+System.currentTimeMillis());
        subItem.setPauseState(deviceSub.getPauseState());

        List<SubItem> subItems=new ArrayList<>();
        subItems.add(subItem);

        SubDetailInfo subDetailInfo=new SubDetailInfo();
        subDetailInfo.setSubItems(subItems);
        return subDetailInfo;
    }

    public int getCurSubIsTrial() {
        return curSubIsTrial;
    }

    public int getCurSubType() {
        return curSubType;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public int getPauseState() {
        return pauseState;
    }

    public long getRemainTime() {
        return remainTime;
    }


    public void setCurSubIsTrial(int curSubIsTrial) {
        this.curSubIsTrial = curSubIsTrial;
    }

    public void setCurSubType(int curSubType) {
        this.curSubType = curSubType;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setPauseState(int pauseState) {
        this.pauseState = pauseState;
    }

    public void setRemainTime(long remainTime) {
        this.remainTime = remainTime;
    }

}
