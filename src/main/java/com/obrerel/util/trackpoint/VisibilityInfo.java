/*
 * Holds one tracked item's view, bound data, list position and visibility measurements. Equality
 * and hash code both come from the root view's hashCode, so entries for the same view count as
 * equal in sets and maps whatever their data or position. rootView must therefore be set before an
 * entry is compared or hashed.
 */
package com.obrerel.util.trackpoint;

import android.view.View;

public class VisibilityInfo {
    private View rootView;
    private Object data;
    private int visibleTop = 0;
    private int visibleWidth = 0;
    private int visibleHeight = 0;
    private int position;
    private long timestamp = 0;
    /**
     * Stays 0 until setPercent is called.
     */
    private int percent;
    private boolean enabled = true;
    private boolean visible;

    public int getVisibleWidth() {
        return visibleWidth;
    }

    public int getVisibleHeight() {
        return visibleHeight;
    }

    public int getPosition() {
        return position;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getPercent() {
        return percent;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Compares only the root views' hash codes; data, position and measurements are ignored.
        return ((VisibilityInfo) obj).getRootView().hashCode() == rootView.hashCode() ? true : false;
    }

    public int getVisibleTop() {
        return visibleTop;
    }

    public View getRootView() {
        return rootView;
    }

    public Object getData() {
        return data;
    }

    @Override
    public int hashCode() {
        return rootView.hashCode();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setVisibleWidth(int visibleWidth) {
        this.visibleWidth = visibleWidth;
    }

    public void setVisibleHeight(int visibleHeight) {
        this.visibleHeight = visibleHeight;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPercent(int percent) {
        // Values of zero or less are replaced with 67: setPercent(0) stores 67, while
        // setPercent(50) stores 50.
        if (percent > 0) {
            this.percent = percent;
        } else {
            this.percent = 67;
        }
    }

    public void setVisibleTop(int visibleTop) {
        this.visibleTop = visibleTop;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
