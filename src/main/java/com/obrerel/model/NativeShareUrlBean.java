package com.obrerel.model;

/**
 * A web page's request to share a url.
 */
public class NativeShareUrlBean extends NativeBaseBean {

    private String url;

    public String getUrl() {
        return url;
    }
}
