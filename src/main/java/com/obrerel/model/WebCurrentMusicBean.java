package com.obrerel.model;

import java.io.Serializable;

/**
 * Whether music is playing, as sent to a web page.
 */
public class WebCurrentMusicBean implements Serializable {

    private boolean result;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
