/*
 * Serializable wrapper around a list of ArtistTypeByTime entries kept in times and read or
 * replaced through its getter and setter.
 */
package com.obrerel.model.net;

import java.io.Serializable;
import java.util.List;

public class ArtistCatalog implements Serializable {
    private List<ArtistTypeByTime> times;

    public List<ArtistTypeByTime> getTimes() {
        return times;
    }

    public void setTimes(List<ArtistTypeByTime> times) {
        this.times = times;
    }
}
