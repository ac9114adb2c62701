/*
 * Holds one named action with a list of key, value and type parameters and an optional
 * event-parameter string; it counts as an event when the constructor's name starts with "event".
 */
package com.obrerel.ui.web.action;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Action implements Serializable {

    private String name;
    private String eventParams;
    private final boolean isEvent;
    private List<ActionParam> activityParams = new ArrayList<>();

    public Action(String name) {
        // The flag is fixed here, so a later setName never changes it; a null name throws
        // NullPointerException.
        this.isEvent = name.indexOf("event") == 0;
        this.name = name;
    }

    /**
     * Parameters keep insertion order, and duplicate keys are kept as separate entries.
     */
    public void addParam(String key, String value, String type){
        ActionParam actionParam = new ActionParam(key, value, type);
        activityParams.add(actionParam);
    }

    public List<ActionParam> getActivityParams() {
        return activityParams;
    }

    public String getEventParams() {
        return eventParams;
    }

    public String getName() {
        return name;
    }

    public boolean isEvent() {
        return isEvent;
    }

    public void setEventParams(String eventParam) {
        this.eventParams = eventParam;
    }

    public void setName(String name) {
        this.name = name;
    }

}
