/*
 * Serializable result that holds whether the ad-reward subscription was opened, the DeviceSub and
 * SubDetailInfo that go with it, and the total remaining ad subscription time. Accessors store and
 * return values with no checks, so the object fields stay null until set.
 */
package com.obrerel.biz.sub;

import java.io.Serializable;

public class RewardAdSubOpenResult implements Serializable {
    private boolean openAdSub;
    private DeviceSub deviceSub;
    private long totalAdSubRemainTime;
    private SubDetailInfo subDetailInfo;

    public DeviceSub getDeviceSub() {
        return deviceSub;
    }

    public SubDetailInfo getSubDetailInfo() {
        return subDetailInfo;
    }

    public long getTotalAdSubRemainTime() {
        return totalAdSubRemainTime;
    }

    public boolean isOpenAdSub() {
        return openAdSub;
    }

    public void setDeviceSub(DeviceSub deviceSub) {
        this.deviceSub = deviceSub;
    }

    public void setOpenAdSub(boolean openAdSub) {
        this.openAdSub = openAdSub;
    }

    public void setSubDetailInfo(SubDetailInfo subDetailInfo) {
        this.subDetailInfo = subDetailInfo;
    }

    public void setTotalAdSubRemainTime(long totalAdSubRemainTime) {
        this.totalAdSubRemainTime = totalAdSubRemainTime;
    }


}
