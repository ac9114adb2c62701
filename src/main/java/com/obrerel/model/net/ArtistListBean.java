/*
 * Wraps a list of Col entries in a data field with a plain getter and setter.
 */
package com.obrerel.model.net;

import com.obrerel.model.Col;

import java.util.List;

public class ArtistListBean {
    private List<Col> data;

    public List<Col> getData() {
        return data;
    }

    public void setData(List<Col> data) {
        this.data = data;
    }
}
