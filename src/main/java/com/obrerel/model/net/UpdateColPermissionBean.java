/*
 * Returns an integer code, a description string and a Col together as one result. Each field has a
 * plain getter and setter and stays 0 or null until set.
 */
package com.obrerel.model.net;

import com.obrerel.model.Col;

public class UpdateColPermissionBean {
    private int code;
    private Col col;
    private String desc;

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCol(Col col) {
        this.col = col;
    }

    public Col getCol() {
        return col;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

}
