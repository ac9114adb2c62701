package com.obrerel.model.bean;

import java.io.Serializable;

/**
 * A Facebook friend sent to the server: the friend's Facebook id and name.
 */
public class USCBean implements Serializable {

    private String id;
    private String name;

    public USCBean(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
