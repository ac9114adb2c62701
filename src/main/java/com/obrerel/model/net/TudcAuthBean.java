/*
 * Groups a session id, a token and a User with an isNewUser flag held as a string, a
 * SubDetailInfo, and an integer playVideoCoin count. It also carries public newlyTasks and
 * userHonour objects. Private fields have plain getters and setters with no checks, and each stays
 * null or 0 until set.
 */
package com.obrerel.model.net;

import com.obrerel.biz.sub.SubDetailInfo;
import com.obrerel.model.NewlyTasks;
import com.obrerel.model.User;
import com.obrerel.model.UserHonour;

public class TudcAuthBean {

    private String sessionID;
    private User user;
    private String token;
    /**
     * The flag is kept as a String rather than a boolean, so callers compare its text and get null
     * when it is absent.
     */
    private String isNewUser;
    private SubDetailInfo subDetailInfo;
    private int playVideoCoin ;
    /**
     * newlyTasks and userHonour have no accessors, so they are read and written directly as public
     * fields.
     */
    public NewlyTasks newlyTasks;
    public UserHonour userHonour;
    public String getIsNewUser() {
        return isNewUser;
    }

    public int getPlayVideoCoin() {
        return playVideoCoin;
    }

    public String getSessionID() {
        return sessionID;
    }

    public SubDetailInfo getSubDetailInfo() {
        return subDetailInfo;
    }

    public String getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }

    public void setIsNewUser(String isNewUser) {
        this.isNewUser = isNewUser;
    }

    public void setPlayVideoCoin(int playVideoCoin) {
        this.playVideoCoin = playVideoCoin;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public void setSubDetailInfo(SubDetailInfo subDetailInfo) {
        this.subDetailInfo = subDetailInfo;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
