/*
 * Holds a URL plus two boolean flags for NativeBaseBean requests; the class only stores these
 * values and gives them no behaviour.
 */
package com.obrerel.model;

public class NativeNewWebBean extends NativeBaseBean{

    private String url;
    /**
     * Both flags default to false when never set, as Java boolean fields do.
     */
    private boolean refreshCurrentWhenCloseNew;
    private boolean syncPassData;

    public String getUrl() {
        return url;
    }

    public boolean isRefreshCurrentWhenCloseNew() {
        return refreshCurrentWhenCloseNew;
    }

    public boolean isSyncPassData() {
        return syncPassData;
    }

    public void setRefreshCurrentWhenCloseNew(boolean refreshCurrentWhenCloseNew) {
        this.refreshCurrentWhenCloseNew = refreshCurrentWhenCloseNew;
    }

    public void setSyncPassData(boolean syncPassData) {
        this.syncPassData = syncPassData;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
