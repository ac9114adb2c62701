/*
 * Serializable pair of a cpId and an aggregator string; the no-argument constructor leaves both
 * null.
 */
package com.obrerel.model;

import android.text.TextUtils;

import java.io.Serializable;

public class MusicCPInfo implements Serializable {

    private String cpId;
    private String aggregator;

    public MusicCPInfo() {

    }

    public MusicCPInfo(String cpId, String aggregator) {
        this.cpId = cpId;
        this.aggregator = aggregator;
    }

    /**
     * True when either value is non-empty; null and "" both count as absent, so new
     * MusicCPInfo("", null) reports no CP.
     */
    public boolean hasCP() {
        return !TextUtils.isEmpty(cpId) || !TextUtils.isEmpty(aggregator);
    }

    public String getAggregator() {
        return aggregator;
    }

    public void setAggregator(String aggregator) {
        this.aggregator = aggregator;
    }

    public String getCpId() {
        return cpId;
    }

    public void setCpId(String cpId) {
        this.cpId = cpId;
    }

}
