/*
 * Holds a command string, its parameters as a Gson JsonObject so any nested shape fits without a
 * fixed class, and a callback command string; nothing here checks that the fields are set.
 */
package com.obrerel.model;

import com.google.gson.JsonObject;

public class WebBean {
    private String ncmd;
    private JsonObject nparams;
    private String callbackWcmd;

    public String getCallbackWcmd() {
        return callbackWcmd;
    }

    public String getNcmd() {
        return ncmd;
    }

    public JsonObject getNparams() {
        return nparams;
    }

    public void setCallbackWcmd(String callbackWcmd) {
        this.callbackWcmd = callbackWcmd;
    }

    public void setNcmd(String ncmd) {
        this.ncmd = ncmd;
    }

    public void setNparams(JsonObject nparams) {
        this.nparams = nparams;
    }
}
