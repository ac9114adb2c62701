/*
 * Serializable record of one playback, filled in by callers through plain getters and setters; no
 * method here derives one field from another. It holds the item's id, name and type, flags for
 * error, start, stop, seek and completion, the duration, current position and play time, and three
 * flags for the 30, 60 and 180 second marks. Each field keeps its Java default (null, false or 0)
 * until it is set.
 */
package com.obrerel.biz.media;

import java.io.Serializable;

public class PlayTimeExceptionModle implements Serializable {

    private String itemID;
    private String itemName;
    /**
     * PlaybackSession sets this to "MUSIC", "EPISODE" or "VIDEO", matching the media it wraps.
     */
    private String itemType;

    private boolean isOnError;
    private boolean isPlayStart;
    private boolean isPlayStop;
    private boolean isSeekTime;
    private boolean isCompletion;
    /**
     * The units of duration, currentPosition and playTime are left to the callers; nothing here
     * converts them.
     */
    private long duration;
    private long currentPosition;
    private long playTime;

    /**
     * The three marks are set independently, so setting a later one does not set an earlier one.
     */
    private boolean isPlay30s;
    private boolean isPlay60s;
    private boolean isPlay180s;

    public long getCurrentPosition() {
        return currentPosition;
    }

    public long getDuration() {
        return duration;
    }

    public String getItemID() {
        return itemID;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemType() {
        return itemType;
    }

    public long getPlayTime() {
        return playTime;
    }

    public boolean isCompletion() {
        return isCompletion;
    }

    public boolean isOnError() {
        return isOnError;
    }

    public boolean isPlay180s() {
        return isPlay180s;
    }

    public boolean isPlay30s() {
        return isPlay30s;
    }

    public boolean isPlay60s() {
        return isPlay60s;
    }

    public boolean isPlayStart() {
        return isPlayStart;
    }

    public boolean isPlayStop() {
        return isPlayStop;
    }

    public boolean isSeekTime() {
        return isSeekTime;
    }

    public void setCompletion(boolean completion) {
        isCompletion = completion;
    }

    public void setCurrentPosition(long currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setOnError(boolean onError) {
        isOnError = onError;
    }

    public void setPlay180s(boolean play180s) {
        isPlay180s = play180s;
    }

    public void setPlay30s(boolean play30s) {
        isPlay30s = play30s;
    }

    public void setPlay60s(boolean play60s) {
        isPlay60s = play60s;
    }

    public void setPlayStart(boolean playStart) {
        isPlayStart = playStart;
    }

    public void setPlayStop(boolean playStop) {
        isPlayStop = playStop;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public void setSeekTime(boolean seekTime) {
        isSeekTime = seekTime;
    }

}
