package com.obrerel.model;

/**
 * A web page's request to save an image from a url.
 */
public class NativeImageBean extends NativeBaseBean {

    private String url;

    public String getUrl() {
        return url;
    }
}
