package com.obrerel.model;

/**
 * The login state a web page reports.
 */
public class LoginStatusBean extends NativeBaseBean {

    private String boomID;
    private String loginState;

    public String getBoomID() {
        return boomID;
    }

    public String getLoginState() {
        return loginState;
    }
}
