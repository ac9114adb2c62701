/*
 * Wraps a list of ShowDTO entries in a data field; the empty constructor leaves it null until
 * setData runs.
 */
package com.obrerel.model.net;

import com.obrerel.model.podcast.ShowDTO;

import java.util.List;

public class PodcastBean {

    public PodcastBean() {
    }

    private List<ShowDTO> data;


    public List<ShowDTO> getData() {
        return data;
    }

    public void setData(List<ShowDTO> data) {
        this.data = data;
    }
}
