/*
 * Holds an error code and description, and WebShareBean extends it; errorCode reads 0 until it is
 * set.
 */
package com.obrerel.model;

public class WebBaseBean{
    private int errorCode;
    private String desc;

    public String getDesc() {
        return desc;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
