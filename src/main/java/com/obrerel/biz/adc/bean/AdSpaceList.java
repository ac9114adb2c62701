/*
 * Serializable top-level container for ad space configuration, holding the list of AdSpace entries
 * and a single adDelayedTime value, both through plain getters and setters.
 */
package com.obrerel.biz.adc.bean;

import java.io.Serializable;
import java.util.List;

public class AdSpaceList implements Serializable {
    private int adDelayedTime;
    private List<AdSpace> spaces;

    public int getAdDelayedTime() {
        return adDelayedTime;
    }

    public void setAdDelayedTime(int adDelayedTime) {
        this.adDelayedTime = adDelayedTime;
    }

    public List<AdSpace> getSpaces() {
        return spaces;
    }

    public void setSpaces(List<AdSpace> spaces) {
        this.spaces = spaces;
    }

}
