package com.obrerel.biz.media;

import android.util.SparseBooleanArray;

import com.obrerel.model.Item;
import com.obrerel.model.MusicFile;
import com.obrerel.model.VideoFile;
import com.obrerel.model.podcast.Episode;

import java.io.FileDescriptor;
import java.util.UUID;

/**
 * State of one playback attempt for a single item or video. It holds a random session ID,
 * preparation and retry state, the resolved URLs and a PlayTimeExceptionModle.
 */
public class PlaybackSession {

    private Item item;

    private int playIndex;

    /**
     * Playback rate multiplier; 1 is normal speed.
     */
    public float speed = 1f;

    private String sessionId;

    /**
     * Integer-keyed booleans; hasFlag returns false for any key never set.
     */
    private final SparseBooleanArray flags = new SparseBooleanArray();

    private boolean preloading;
    private boolean prepared;
    private boolean active = true;
    private int retryCount;
    private boolean autoPlay = true;
    private String playUrl;
    private int duration;
    private PlayTimeExceptionModle playTimeModel;
    private long lastPlayTime;
    private int bufferTime;
    private int bufferSize;
    private String localUrl;
    private FileDescriptor fileDescriptor;
    private String filePath;
    private String title;
    private String sourceUrl;
    private int sourceType2;
    private String proxyUrl;
    private boolean artwork;
    private boolean completed;
    private String cacheKey;
    private boolean subscribed;

    /**
     * item must be non-null. Only the MUSIC and EPISODE bean types fill the time model's ID, name
     * and type; for any other type they stay null. The casts assume the bean type matches the
     * item's class.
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
            // Only episode sessions set flag 7 in construction.
            setFlag(7, ((Episode) item).isPlayerOver());
        }
    }

    private VideoFile video;

    /**
     * Video sessions leave item null, so getMediaItem returns the video and getBeanType returns
     * null.
     */
    public PlaybackSession(VideoFile video) {
        this.sessionId = UUID.randomUUID().toString();
        this.video = video;
        playTimeModel = new PlayTimeExceptionModle();
        playTimeModel.setItemID(video.getVideoID());
        playTimeModel.setItemName(video.getName());
        playTimeModel.setItemType("VIDEO");
    }

    public void setFlag(int flag, boolean flagValue) {
        flags.put(flag, flagValue);
    }

    public void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
    }

    public void setFileDescriptor(FileDescriptor fileDescriptor) {
        this.fileDescriptor = fileDescriptor;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLastPlayTime(long lastPlayTime) {
        this.lastPlayTime = lastPlayTime;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setPreloading(boolean preloading) {
        this.preloading = preloading;
    }

    public void setProxyUrl(String proxyUrl) {
        this.proxyUrl = proxyUrl;
    }

    /**
     * Stored as sourceType2 and read back by getSourceType.
     */
    public void setSourceType(int sourceType) {
        this.sourceType2 = sourceType;
    }

    public void setBufferTime(int bufferTime) {
        this.bufferTime = bufferTime;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    /** Whether the listener had a subscription when this session started. */
    public void setPlayerOver(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public void setArtwork(boolean artwork) {
        this.artwork = artwork;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public int getPlayIndex() {
        return playIndex;
    }

    public FileDescriptor getFileDescriptor() {
        return fileDescriptor;
    }

    public Item getMediaItem() {
        // item takes precedence over video when both are set.
        return item == null ? video : item;
    }

    public String getBeanType() {
        return item != null ? item.getBeanType() : null;
    }

    public String getTitle() {
        return title;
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

    public String getSourceUrl() {
        return sourceUrl;
    }

    public int getDuration() {
        return duration;
    }

    public PlayTimeExceptionModle getPlayTimeModel() {
        return playTimeModel;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getProxyUrl() {
        return proxyUrl;
    }

    public int getSourceType() {
        return sourceType2;
    }

    public int getBufferTime() {
        return bufferTime;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public boolean isActive() {
        return active;
    }

    public boolean hasFlag(int flag) {
        return flags.get(flag);
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPreloading() {
        return preloading;
    }

    public boolean isArtwork() {
        return artwork;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

}
