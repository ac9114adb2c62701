/*
 * Adds a single passData string on top of whatever NativeBaseBean carries.
 */
package com.obrerel.model;

public class SetPassDataBean extends NativeBaseBean{
    private String passData;

    public String getPassData() {
        return passData;
    }

    public void setPassData(String passData) {
        this.passData = passData;
    }
}
