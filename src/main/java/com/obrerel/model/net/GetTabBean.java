/*
 * Serializable wrapper for a list of NewSongOrReleaseTabBean entries held under data, null until
 * setData runs.
 */
package com.obrerel.model.net;

import java.io.Serializable;
import java.util.List;

public class GetTabBean implements Serializable {
    private List<NewSongOrReleaseTabBean> data;

    public List<NewSongOrReleaseTabBean> getData() {
        return data;
    }

    public void setData(List<NewSongOrReleaseTabBean> data) {
        this.data = data;
    }
}
