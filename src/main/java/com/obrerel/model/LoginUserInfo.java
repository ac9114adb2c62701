/*
 * Wraps the logged-in user's details in one nested Info object, which is the outer class's only
 * field. Info holds strings for the id, VIP flag, login state and session, plus User, UserHonour
 * and SubDetailInfo objects. Every field has a plain getter and setter, and none are checked.
 */
package com.obrerel.model;

import com.obrerel.biz.sub.SubDetailInfo;
import java.io.Serializable;

/**
 * The logged-in user's details sent to a web page.
 */
public class LoginUserInfo implements Serializable {

    /**
     * Stays null until setLoginUserInfo is called.
     */
    private Info loginUserInfo;

    public Info getLoginUserInfo() {
        return loginUserInfo;
    }

    public void setLoginUserInfo(Info loginUserInfo) {
        this.loginUserInfo = loginUserInfo;
    }

    /**
     * Info implements Serializable because serializing the outer object also writes this field.
     * User, UserHonour and SubDetailInfo must be serializable too for that to succeed.
     */
    public static class Info implements Serializable {

        private String boomID;
        /**
         * Held as a String rather than a boolean, so no flag parsing happens here.
         */
        private String isVip;
        private String loginState;
        private String sessionID;
        private User user;
        private UserHonour userHonour;
        private SubDetailInfo subDetailInfo;

        public String getBoomID() {
            return boomID;
        }

        public void setBoomID(String boomID) {
            this.boomID = boomID;
        }

        public String getIsVip() {
            return isVip;
        }

        public void setIsVip(String isVip) {
            this.isVip = isVip;
        }

        public String getLoginState() {
            return loginState;
        }

        public void setLoginState(String loginState) {
            this.loginState = loginState;
        }

        public String getSessionID() {
            return sessionID;
        }

        public void setSessionID(String sessionID) {
            this.sessionID = sessionID;
        }

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }

        public UserHonour getUserHonour() {
            return userHonour;
        }

        public void setUserHonour(UserHonour userHonour) {
            this.userHonour = userHonour;
        }

        public SubDetailInfo getSubDetailInfo() {
            return subDetailInfo;
        }

        public void setSubDetailInfo(SubDetailInfo subDetailInfo) {
            this.subDetailInfo = subDetailInfo;
        }
    }
}
