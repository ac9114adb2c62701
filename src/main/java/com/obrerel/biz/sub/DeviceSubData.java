/*
 * Serializable wrapper for one DeviceSub, which stays null until it is set.
 */
package com.obrerel.biz.sub;

import java.io.Serializable;

public class DeviceSubData implements Serializable {
    private DeviceSub deviceSub;

    public DeviceSub getDeviceSub() {
        return deviceSub;
    }

    public void setDeviceSub(DeviceSub deviceSub) {
        this.deviceSub = deviceSub;
    }
}
