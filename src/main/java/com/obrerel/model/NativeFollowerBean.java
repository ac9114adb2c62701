/*
 * Adds a list of FollowerBean users to NativeBaseBean; the list is stored and returned exactly as
 * given.
 */
package com.obrerel.model;

import java.util.List;

public class NativeFollowerBean extends NativeBaseBean {
    private List<FollowerBean> users;

    public List<FollowerBean> getUsers() {
        return users;
    }

    public void setUsers(List<FollowerBean> users) {
        this.users = users;
    }

    /**
     * Pairs a user ID with an int follow status; both read 0 when unset.
     */
    public static class FollowerBean {
        private long boomID;//用户ID
        private int followStatus;//	关注状态

        public long getBoomID() {
            return boomID;
        }

        public int getFollowStatus() {
            return followStatus;
        }

        public void setBoomID(long boomID) {
            this.boomID = boomID;
        }

        public void setFollowStatus(int followStatus) {
            this.followStatus = followStatus;
        }
    }

}
