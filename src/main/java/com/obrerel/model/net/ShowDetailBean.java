/*
 * Wraps a single ShowDTO in a data field, which stays null until setData is called.
 */
package com.obrerel.model.net;

import com.obrerel.model.podcast.ShowDTO;

public class ShowDetailBean {
    private ShowDTO data;

    public ShowDetailBean() {
    }

    public ShowDTO getData() {
        return data;
    }

    public void setData(ShowDTO data) {
        this.data = data;
    }
}
