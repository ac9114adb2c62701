/*
 * Serializable configuration bean for one ad source, carrying its placement id, type, priority,
 * waterfall wait time and cache time through plain getters and setters with no validation.
 */
package com.obrerel.biz.adc.bean;

import java.io.Serializable;

public class AdSource implements Serializable {
    private String placementId;
    private String type;
    private int priority;
    private long waterfallWaitTime;
    private long cacheTime;

    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getWaterfallWaitTime() {
        return waterfallWaitTime;
    }

    public void setWaterfallWaitTime(long waterfallWaitTime) {
        this.waterfallWaitTime = waterfallWaitTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Both hashCode and equals delegate to Object, so equality is by identity: two AdSource
     * instances with identical fields stay distinct in sets and in list lookups.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }
}
