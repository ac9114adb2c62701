/*
 * Serializable result that carries a remaining count with its tip text, plus the matching
 * SubDetailInfo and DeviceSub. Accessors store and return values as given; unset object fields
 * stay null and the count stays 0.
 */
package com.obrerel.biz.sub;

import java.io.Serializable;

public class RewardAdSubResult implements Serializable {
    private int subscriptLeftCount;
    private String subscriptLeftTips;

    private SubDetailInfo subDetailInfo;
    private DeviceSub deviceSub;

    public DeviceSub getDeviceSub() {
        return deviceSub;
    }

    public SubDetailInfo getSubDetailInfo() {
        return subDetailInfo;
    }

    public int getSubscriptLeftCount() {
        return subscriptLeftCount;
    }

    public String getSubscriptLeftTips() {
        return subscriptLeftTips;
    }

    public void setDeviceSub(DeviceSub deviceSub) {
        this.deviceSub = deviceSub;
    }

    public void setSubDetailInfo(SubDetailInfo subDetailInfo) {
        this.subDetailInfo = subDetailInfo;
    }

    public void setSubscriptLeftCount(int subscriptLeftCount) {
        this.subscriptLeftCount = subscriptLeftCount;
    }

    public void setSubscriptLeftTips(String subscriptLeftTips) {
        this.subscriptLeftTips = subscriptLeftTips;
    }

}
