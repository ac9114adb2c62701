/*
 * Holds a serializable ranking rule: a type, a list of string values, and the ranks at which no ad
 * request is made.
 */
package com.obrerel.biz.adc.bean;

import java.io.Serializable;
import java.util.List;

public class AdCPRank implements Serializable {

    private List<Integer> hideAdRequestRank; // 不请求广告的排名
    private String type;
    private List<String> value;

    public List<Integer> getHideAdRequestRank() {
        return hideAdRequestRank;
    }

    public String getType() {
        return type;
    }

    public List<String> getValue() {
        return value;
    }

    /**
     * True when rank is listed in hideAdRequestRank. A null list means no rank is hidden.
     */
    public boolean isNotRank(int rank) {
        return hideAdRequestRank != null && hideAdRequestRank.contains(rank);
    }

    public void setHideAdRequestRank(List<Integer> hideAdRequestRank) {
        this.hideAdRequestRank = hideAdRequestRank;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(List<String> value) {
        this.value = value;
    }
}
