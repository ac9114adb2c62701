/*
 * A Serializable holder of four integer settings (type, versionCode, frequency and gID), shaped
 * like the sample above the fields; each has a plain getter and setter.
 */
package com.obrerel.model;

import java.io.Serializable;

public class GoogleSettingInfo implements Serializable {

    /**
     * type : 0
     * versionCode : 0
     * frequency : 12
     * gID : 29
     */

    private int type;
    private int versionCode;
    private int frequency;
    private int gID;

    public int getFrequency() {
        return frequency;
    }

    public int getType() {
        return type;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * The accessors keep the field's lowercase g, so their names are getgID and setgID.
     */
    public int getgID() {
        return gID;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setgID(int gID) {
        this.gID = gID;
    }
}
