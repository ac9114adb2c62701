/*
 * Groups a session id, a User and a Gson JsonObject for subInfo. Because subInfo stays a
 * JsonObject, its structure is left unparsed here, and callers read its members by key.
 */
package com.obrerel.model.net;

import com.obrerel.model.User;
import com.google.gson.JsonObject;

public class TudcBindBean {
    private String sessionID;
    private JsonObject subInfo;
    private User user;
    public String getSessionID() {
        return sessionID;
    }

    public JsonObject getSubInfo() {
        return subInfo;
    }
    public User getUser() {
        return user;
    }
    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public void setSubInfo(JsonObject subInfo) {
        this.subInfo = subInfo;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
