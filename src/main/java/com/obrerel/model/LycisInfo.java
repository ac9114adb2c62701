package com.obrerel.model;

import android.text.TextUtils;

import com.obrerel.storage.cache.UserManager;
import com.google.gson.Gson;

import java.io.Serializable;

/**
 * The lyric record of a song as the server sends it: the media id of the lyric file, who added
 * it and who synced it, and whether each of the two steps was approved (status 1).
 */
public class LycisInfo implements Serializable {

    private String lyricID;
    private long musicID;
    private int lyricStatus;
    private int syncStatus;
    private User createUser;
    private User syncUser;

    public String getLyricID() {
        return lyricID;
    }

    public long getMusicID() {
        return musicID;
    }

    public int getLyricStatus() {
        return lyricStatus;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public User getCreateUser() {
        return createUser;
    }

    public User getSyncUser() {
        return syncUser;
    }

    /**
     * The name the lyric file is stored under: the last part of its media id.
     */
    public String getLyricFileName() {
        if (TextUtils.isEmpty(lyricID)) {
            return null;
        }
        return lyricID.substring(lyricID.lastIndexOf('/') + 1);
    }

    /**
     * True when the logged-in user added these lyrics.
     */
    public boolean isOwner() {
        String uid = UserManager.getInstance().getCurrentUid();
        return createUser != null && !TextUtils.isEmpty(uid) && uid.equals(createUser.getUid());
    }

    /**
     * The JSON form, as LycisInfoCache stores and reads it back.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
