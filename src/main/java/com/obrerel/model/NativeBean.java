/*
 * Holder for three strings, wcmd, wparams and callbackNcmd, with getters and setters only and no
 * defaults, so unset values are null.
 */
package com.obrerel.model;

public class NativeBean {
    private String wcmd;
    private String wparams;
    private String callbackNcmd;


    public String getCallbackNcmd() {
        return callbackNcmd;
    }

    public String getWcmd() {
        return wcmd;
    }

    public String getWparams() {
        return wparams;
    }

    public void setCallbackNcmd(String callbackNcmd) {
        this.callbackNcmd = callbackNcmd;
    }

    public void setWcmd(String wcmd) {
        this.wcmd = wcmd;
    }

    public void setWparams(String wparams) {
        this.wparams = wparams;
    }
}
