/*
 * Holds one page of videos; getVideos returns the list as held, or null if unset.
 */
package com.obrerel.model.net;

import com.obrerel.model.Video;
import java.io.Serializable;
import java.util.List;

/**
 * A page of videos.
 */
public class VideoListBean implements Serializable {

    private List<Video> videos;

    public List<Video> getVideos() {
        return videos;
    }
}
