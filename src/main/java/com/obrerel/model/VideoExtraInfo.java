package com.obrerel.model;

/**
 * A row of the video_sort table: a downloaded video's id, the platform video it was saved from
 * (null for a video found on the device), how often it was played, when it was added and whether
 * it is synced. exist marks rows whose file the last scan found.
 */
public class VideoExtraInfo {

    private final String videoID;
    private final Video platformVideo;
    private int playTimes;
    private final long addTimes;
    private final boolean isSync;
    private boolean exist;

    public VideoExtraInfo(String videoID, Video platformVideo, int playTimes, long addTimes, boolean isSync) {
        this.videoID = videoID;
        this.platformVideo = platformVideo;
        this.playTimes = playTimes;
        this.addTimes = addTimes;
        this.isSync = isSync;
    }

    public String getVideoID() {
        return videoID;
    }

    public Video getPlatformVideo() {
        return platformVideo;
    }

    public int getPlayTimes() {
        return playTimes;
    }

    public long getAddTimes() {
        return addTimes;
    }

    public boolean isSync() {
        return isSync;
    }

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }
}
