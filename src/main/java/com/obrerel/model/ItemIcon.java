package com.obrerel.model;

import java.io.Serializable;

/**
 * An entry icon of a home group.
 */
public class ItemIcon implements Serializable {

    private String name;

    public String getName() {
        return name;
    }
}
