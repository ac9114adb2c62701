/*
 * A Serializable key that decides which download an entry refers to. For the item types EPISODE,
 * MUSIC and VIDEO, equality and hash use that type's content id. For any other type they use the
 * download id. Keys come either from an id and a type, or from a DownloadFile through
 * fromDownloadFile, which also records the download id.
 */
package com.obrerel.biz.download.utils;

import android.text.TextUtils;

import com.obrerel.model.DownloadFile;

import java.io.Serializable;

class FileDownloadKeyBean implements Serializable {
    private String episodeID;
    private String musicId;
    private String videoId;
    private String downloadId;
    private String itemType;

    /**
     * This constructor leaves downloadId null. For an unrecognized type every id field is
     * therefore null, and two such keys compare equal because TextUtils.equals treats two nulls as
     * equal.
     */
    FileDownloadKeyBean(String id, String itemType) {
        this.itemType = itemType;
        if ("EPISODE".equals(this.itemType)) {
            this.episodeID = id;
        } else if ("MUSIC".equals(this.itemType)) {
            this.musicId = id;
        } else if ("VIDEO".equals(this.itemType)) {
            this.videoId = id;
        }
    }

    private FileDownloadKeyBean(String id) {
        this.downloadId = id;
    }

    /**
     * The download id is always recorded. The type-specific id is read from the file's nested
     * episode, music or video object, which must be non-null for that type.
     */
    public static FileDownloadKeyBean fromDownloadFile(DownloadFile file) {
        String type = file.getItemType();
        FileDownloadKeyBean fileDownloadKeyBean = new FileDownloadKeyBean(file.getDownloadID());
        fileDownloadKeyBean.itemType = type;
        if ("EPISODE".equals(type)) {
            fileDownloadKeyBean.episodeID = file.getEpisode().getEpisodeID();
            return fileDownloadKeyBean;
        } else if ("MUSIC".equals(type)) {
            fileDownloadKeyBean.musicId = file.getMusicFile().getMusicID();
            return fileDownloadKeyBean;
        } else if ("VIDEO".equals(type)) {
            fileDownloadKeyBean.videoId = file.getVideoFile().getVideoID();
            return fileDownloadKeyBean;
        } else {
            return fileDownloadKeyBean;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FileDownloadKeyBean tmp = (FileDownloadKeyBean) o;
        // Types are compared first, so keys with the same id but different types, for example
        // MUSIC "a1" and VIDEO "a1", are never equal.
        if (!TextUtils.equals(this.itemType, tmp.itemType)) {
            return false;
        }
        // The later branches test tmp.itemType, which matches this.itemType once the check above
        // has passed.
        if ("EPISODE".equals(this.itemType)) {
            return TextUtils.equals(tmp.episodeID, this.episodeID);
        } else if ("MUSIC".equals(tmp.itemType)) {
            return TextUtils.equals(tmp.musicId, this.musicId);
        } else if ("VIDEO".equals(tmp.itemType)) {
            return TextUtils.equals(tmp.videoId, this.videoId);
        } else {
            return TextUtils.equals(tmp.downloadId, this.downloadId);
        }
    }

    @Override
    public int hashCode() {
        // When the chosen id is null or empty, the hash falls back to Object's identity-based
        // hash. Otherwise it is the id's hash, so MUSIC "m1" hashes as "m1".hashCode().
        int hash = super.hashCode();
        if ("EPISODE".equals(this.itemType)) {
            return !TextUtils.isEmpty(this.episodeID) ? this.episodeID.hashCode() : hash;
        } else if ("MUSIC".equals(this.itemType)) {
            return !TextUtils.isEmpty(this.musicId) ? this.musicId.hashCode() : hash;
        } else if ("VIDEO".equals(this.itemType)) {
            return !TextUtils.isEmpty(this.videoId) ? this.videoId.hashCode() : hash;
        } else {
            return !TextUtils.isEmpty(this.downloadId) ? this.downloadId.hashCode() : hash;
        }
    }

    public String getDownloadId() {
        return this.downloadId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public String getEpisodeID() {
        return this.episodeID;
    }

    public void setEpisodeID(String episodeID) {
        this.episodeID = episodeID;
    }

    public String getItemType() {
        return this.itemType;
    }

    /**
     * Changing the type or an id field changes equals and hashCode, so a key must not be changed
     * while it sits in a hash-based collection.
     */
    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getMusicId() {
        return this.musicId;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public String getVideoId() {
        return this.videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
