package com.obrerel.model;

/**
 * A web page's request to save a base64 image.
 */
public class NativeBase64ImageBean extends NativeBaseBean {

    private String data;

    public String getData() {
        return data;
    }
}
