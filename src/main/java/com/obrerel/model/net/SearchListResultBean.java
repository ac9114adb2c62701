/*
 * Pairs a list of songs with a list of videos; both fields are package-visible and have plain
 * accessors with no checks.
 */
package com.obrerel.model.net;

import com.obrerel.model.Music;
import com.obrerel.model.Video;

import java.util.List;

public class SearchListResultBean {
    List<Music> musics;
    List<Video> videos;

    public List<Music> getMusics() {
        return musics;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public void setMusics(List<Music> musics) {
        this.musics = musics;
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }
}
