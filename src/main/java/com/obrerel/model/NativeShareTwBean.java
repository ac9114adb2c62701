package com.obrerel.model;

/**
 * A web page's request to share to Twitter.
 */
public class NativeShareTwBean extends NativeBaseBean {

    private String text;
    private String url;

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }
}
