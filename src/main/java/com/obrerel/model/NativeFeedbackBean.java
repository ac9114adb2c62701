/*
 * Adds one string, selectedTypeKey, to NativeBaseBean.
 */
package com.obrerel.model;

public class NativeFeedbackBean extends NativeBaseBean {
    private String selectedTypeKey;

    public String getSelectedTypeKey() {
        return selectedTypeKey;
    }

    public void setSelectedTypeKey(String selectedTypeKey) {
        this.selectedTypeKey = selectedTypeKey;
    }
}
