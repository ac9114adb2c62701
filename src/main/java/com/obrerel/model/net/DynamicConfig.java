/*
 * Serializable holder for two display strings, a button text and a toast text, both stored as
 * given and null when unset.
 */
package com.obrerel.model.net;

import java.io.Serializable;

public class DynamicConfig implements Serializable {

    private String buttonText;
    private String toastText;

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getToastText() {
        return toastText;
    }

    public void setToastText(String toastText) {
        this.toastText = toastText;
    }
}
