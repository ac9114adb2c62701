/*
 * A plain bean holding a login result: a description, an error code, the boomID and the login
 * state, each with a getter and setter and no checks.
 */
package com.obrerel.model;

import java.io.Serializable;

/**
 * The login reply sent to a web page.
 */
public class LoginBean implements Serializable {

    private String desc;
    /**
     * As an int it reads 0 when never set.
     */
    private int errorCode;
    private String boomID;
    private String loginState;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getBoomID() {
        return boomID;
    }

    public void setBoomID(String boomID) {
        this.boomID = boomID;
    }

    public String getLoginState() {
        return loginState;
    }

    public void setLoginState(String loginState) {
        this.loginState = loginState;
    }
}
