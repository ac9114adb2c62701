/*
 * Mutable record of one music download task. The constructor copies the song's id, name, lyric id,
 * cover, video, album and artist into a DownloadInfoBundle, and later setters change status,
 * priority, progress and flags. getTimestamp returns the long constructor argument named filePath,
 * and getFilePath returns the String argument named timestamp.
 */
package com.obrerel.biz.download.utils;

import com.obrerel.model.Music;

public class DownloadTaskInfo {
    /**
     * Final and set only by the constructor; returned by getTimestamp.
     */
    private final long filePath;
    private String timestamp;
    private int status;
    private int priority;
    private boolean autoDownload;

    private long downloadedSize;
    /**
     * Built once in the constructor and null when the song was null then; setMusic does not
     * rebuild it.
     */
    private DownloadInfoBundle musicBrief;
    private Music music;
    private boolean finished;
    private boolean cancelled;
    private boolean platform;


    /**
     * The fourth argument is stored in filePath and the first in timestamp.
     */
    public DownloadTaskInfo(String timestamp, final Music music, int priority, long filePath, boolean autoDownload) {
        this.timestamp = timestamp;
        this.music = music;
        this.priority = priority;
        this.filePath = filePath;
        this.autoDownload = autoDownload;
        if (music != null) {
            musicBrief=new DownloadInfoBundle(music.getMusicID(), music.getName(), music.getLyricID(),
                    music.getAlbumCover(), music.getVideo(), music.getBeAlbum(), music.getBeArtist());
        }
    }

    public long getTimestamp() {
        // Returns the long passed as the constructor's filePath argument.
        return filePath;
    }

    public int getStatus() {
        return status;
    }

    public String getFilePath() {
        // Replaces a null timestamp with an empty string on first read, so this never returns
        // null.
        if(timestamp==null){
            timestamp="";
        }
        return timestamp;
    }

    public Music getMusic() {
        return music;
    }

    public int getPriority() {
        return priority;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public DownloadInfoBundle getMusicBrief() {
        return musicBrief;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isAutoDownload() {
        return autoDownload;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setMusic(Music music) {
        this.music = music;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public void setAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
    }

    public void setPlatform(boolean platform) {
        this.platform = platform;
    }
}
