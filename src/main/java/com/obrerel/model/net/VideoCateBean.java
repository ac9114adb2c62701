/*
 * Wraps a list of VideoCate items with a getter and setter. The setter stores the list reference
 * as passed.
 */
package com.obrerel.model.net;

import com.obrerel.model.VideoCate;

import java.util.List;

public class VideoCateBean {
    private List<VideoCate> cates;

    public List<VideoCate> getCates() {
        return cates;
    }

    public void setCates(List<VideoCate> cates) {
        this.cates = cates;
    }
}
