/*
 * Serializable holder of two string lists, cpIds and aggregators. The lists are stored and
 * returned as given, with no copying, and null until set.
 */
package com.obrerel.model;

import java.io.Serializable;
import java.util.List;

public class MusicCPBean implements Serializable {

    private List<String> cpIds;
    private List<String> aggregators;

    public List<String> getCpIds() {
        return cpIds;
    }

    public void setCpIds(List<String> cpIds) {
        this.cpIds = cpIds;
    }

    public List<String> getAggregators() {
        return aggregators;
    }

    public void setAggregators(List<String> aggregators) {
        this.aggregators = aggregators;
    }
}
