/*
 * Serializable grouping of AdScene entries under a type string and a list of string values.
 * TYPE_AGGREGATOR and TYPE_CP name two type values, but setType accepts any string.
 */
package com.obrerel.biz.adc.bean;

import java.io.Serializable;
import java.util.List;

public class CpAdScene implements Serializable {

    public static final String TYPE_AGGREGATOR = "Aggregator";
    public static final String TYPE_CP = "CP";

    private String type;
    private List<String> value;
    private List<AdScene> scenes;

    public List<AdScene> getScenes() {
        return scenes;
    }

    public void setScenes(List<AdScene> scenes) {
        this.scenes = scenes;
    }



    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getValue() {
        return value;
    }

    public void setValue(List<String> value) {
        this.value = value;
    }
}
