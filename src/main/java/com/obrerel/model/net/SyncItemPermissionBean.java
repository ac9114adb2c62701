/*
 * Holds three maps from string keys to integer values, one each for songs, episodes and videos.
 * The empty constructor leaves all three null, and the setters store the caller's map reference
 * directly.
 */
package com.obrerel.model.net;

import java.util.Map;

public class SyncItemPermissionBean {
    private Map<String, Integer> musics;
    private Map<String, Integer> episodes;
    private Map<String, Integer> videos;

    public SyncItemPermissionBean() {
    }

    public Map<String, Integer> getMusics() {
        return musics;
    }

    public void setMusics(Map<String, Integer> musics) {
        this.musics = musics;
    }

    public Map<String, Integer> getEpisodes() {
        return episodes;
    }

    public void setEpisodes(Map<String, Integer> episodes) {
        this.episodes = episodes;
    }

    public Map<String, Integer> getVideos() {
        return videos;
    }

    public void setVideos(Map<String, Integer> videos) {
        this.videos = videos;
    }
}
