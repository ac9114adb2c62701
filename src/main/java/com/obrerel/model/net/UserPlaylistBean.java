/*
 * Combines a User, a list of Col items, a separate colCount, the string flags isFollowed and
 * isVip, and a public userHonour. colCount is its own field and is not derived from cols.size(),
 * so the two are not kept in step here.
 */
package com.obrerel.model.net;

import com.obrerel.model.Col;
import com.obrerel.model.User;
import com.obrerel.model.UserHonour;

import java.util.List;

public class UserPlaylistBean {
    private User user;
    private List<Col> cols;

    /**
     * Both flags are strings rather than booleans, so callers compare their text and get null when
     * a flag is unset.
     */
    private String isFollowed;
    private String isVip;

    private int colCount;

    public UserHonour userHonour;

    public int getColCount() {
        return colCount;
    }

    public List<Col> getCols() {
        return cols;
    }

    public String getIsFollowed() {
        return isFollowed;
    }

    public String getIsVip() {
        return isVip;
    }

    public User getUser() {
        return user;
    }

    public void setColCount(int colCount) {
        this.colCount = colCount;
    }

    public void setCols(List<Col> cols) {
        this.cols = cols;
    }

    public void setIsFollowed(String isFollowed) {
        this.isFollowed = isFollowed;
    }

    public void setIsVip(String isVip) {
        this.isVip = isVip;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
