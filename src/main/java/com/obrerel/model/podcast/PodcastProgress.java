/*
 * Serializable pairing of an episode ID, an int progress value and optionally the Episode itself;
 * the setters do not keep episodeID and the episode's own ID in step.
 */
package com.obrerel.model.podcast;

import java.io.Serializable;

public class PodcastProgress implements Serializable {

    private String episodeID;
    private int progress;
    private Episode episode;

    public Episode getEpisode() {
        return episode;
    }

    public String getEpisodeID() {
        return episodeID;
    }

    public int getProgress() {
        return progress;
    }

    public void setEpisode(Episode episode) {
        this.episode = episode;
    }

    public void setEpisodeID(String episodeID) {
        this.episodeID = episodeID;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

}
