/*
 * Mutable state for playing one Item or one VideoFile. Each session gets a random UUID id and its
 * own PlayTimeExceptionModle, pre-filled with the media's id, name and type. The constructor used
 * decides which of item and video is set, and getMediaItem returns whichever one that is. Boolean
 * flags are stored by int key in a sparse array. All other fields are plain values set and read by
 * the playback code: status, position, duration, source, quality and subscription details.
 */
package com.obrerel.biz.media;

import android.util.SparseBooleanArray;

import com.obrerel.model.Item;
import com.obrerel.model.MusicFile;
import com.obrerel.model.VideoFile;
import com.obrerel.model.podcast.Episode;

import java.io.FileDescriptor;
import java.util.UUID;

public class PlaybackSession {

    private Item item;

    private int playIndex;

    /**
     * Public playback speed, defaulting to 1f; this class never reads it.
     */
    public float speed = 1f;

    private String sessionId;

    /**
     * Keys that were never set read as false through hasFlag.
     */
    private final SparseBooleanArray flags = new SparseBooleanArray();

    private boolean playing;
    private boolean prepared;
    /**
     * A new session counts as active until setActive(false) is called.
     */
    private boolean active = true;
    private int position;
    private boolean autoPlay = true;
    private String colID;
    private int duration;
    private PlayTimeExceptionModle playTimeModel;
    private long lastPlayTime;
    private int subTrialStatus;
    private int subType;
    private String playType;
    private FileDescriptor fileDescriptor;
    private String filePath;
    private String keyword;
    private String playSource;
    private int sourceType;
    private String quality;
    private boolean artwork;
    private boolean completed;
    private String cacheKey;
    private boolean subscribed;

    /**
     * item must be non-null, since its bean type is read at once. The casts assume that a "MUSIC"
     * item is a MusicFile and an "EPISODE" item is an Episode. Any other bean type leaves the
     * model's id, name and type null.
     */
    public PlaybackSession(Item item) {
        sessionId = UUID.randomUUID().toString();
        this.item = item;
        playTimeModel = new PlayTimeExceptionModle();
        if ("MUSIC".equals(item.getBeanType())) {
            playTimeModel.setItemID(((MusicFile) item).getMusicID());
            playTimeModel.setItemName(((MusicFile) item).getName());
            playTimeModel.setItemType("MUSIC");
        } else if ("EPISODE".equals(item.getBeanType())) {

            playTimeModel.setItemID(((Episode) item).getEpisodeID());
            playTimeModel.setItemName(((Episode) item).getTitle());
            playTimeModel.setItemType("EPISODE");
            // Copies the episode's isPlayerOver value into flag 7 at creation; later changes to
            // the episode are not picked up.
            setFlag(7, ((Episode) item).isPlayerOver());
        }
    }

    private VideoFile video;

    /**
     * item stays null in a video session, so getBeanType returns null and getMediaItem returns the
     * video.
     */
    public PlaybackSession(VideoFile video) {
        this.sessionId = UUID.randomUUID().toString();
        this.video = video;
        playTimeModel = new PlayTimeExceptionModle();
        playTimeModel.setItemID(video.getVideoID());
        playTimeModel.setItemName(video.getName());
        playTimeModel.setItemType("VIDEO");
    }

    /**
     * Overwrites any earlier value stored for the same key.
     */
    public void setFlag(int flag, boolean flagValue) {
        flags.put(flag, flagValue);
    }

    public void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
    }

    public void setFileDescriptor(FileDescriptor fileDescriptor) {
        this.fileDescriptor = fileDescriptor;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setLastPlayTime(long lastPlayTime) {
        this.lastPlayTime = lastPlayTime;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setPlaySource(String playSource) {
        this.playSource = playSource;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setPlayType(String playType) {
        this.playType = playType;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setSubTrialStatus(int subTrialStatus) {
        this.subTrialStatus = subTrialStatus;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    /** Whether the listener had a subscription when this session started. */
    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public void setArtwork(boolean artwork) {
        this.artwork = artwork;
    }

    public String getColID() {
        return colID;
    }

    public int getPlayIndex() {
        return playIndex;
    }

    public FileDescriptor getFileDescriptor() {
        return fileDescriptor;
    }

    /**
     * item takes priority; video is returned only when no item was given.
     */
    public Item getMediaItem() {
        return item == null ? video : item;
    }

    public String getBeanType() {
        return item != null ? item.getBeanType() : null;
    }

    public String getKeyword() {
        return keyword;
    }

    public long getLastPlayTime() {
        return lastPlayTime;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getPlaySource() {
        return playSource;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Returns the same instance every time, so callers change the session's record in place.
     */
    public PlayTimeExceptionModle getPlayTimeModel() {
        return playTimeModel;
    }

    public String getPlayType() {
        return playType;
    }

    public int getPosition() {
        return position;
    }

    public String getQuality() {
        return quality;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getSubTrialStatus() {
        return subTrialStatus;
    }

    public int getSubType() {
        return subType;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Returns false for keys that were never set, through SparseBooleanArray.get's default.
     */
    public boolean hasFlag(int flag) {
        return flags.get(flag);
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isArtwork() {
        return artwork;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setColID(String colID) {
        this.colID = colID;
    }

}
