/*
 * Holds one podcast episode under data; unlike the list holders it has a setter, so code can fill
 * or replace it directly.
 */
package com.obrerel.model.net;

import com.obrerel.model.podcast.Episode;
import java.io.Serializable;

/**
 * The detail of a podcast episode.
 */
public class EpisodeDetailBean implements Serializable {

    private Episode data;

    public Episode getData() {
        return data;
    }

    public void setData(Episode data) {
        this.data = data;
    }
}
