/*
 * Follower page reply: data holds a FollowerInfo with the follower list and an id string, and
 * callers must null-check data before reading either of them.
 */
package com.obrerel.model.net;

import com.obrerel.model.People;
import java.io.Serializable;
import java.util.List;

/**
 * A page of a user's followers.
 */
public class FollowListBean implements Serializable {

    private FollowerInfo data;

    public FollowerInfo getData() {
        return data;
    }

    public static class FollowerInfo implements Serializable {

        private List<People> followers;
        private String id;

        public List<People> getFollowers() {
            return followers;
        }

        public String getId() {
            return id;
        }
    }
}
