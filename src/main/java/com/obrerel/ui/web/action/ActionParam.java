package com.obrerel.ui.web.action;

import java.io.Serializable;

/**
 * One parameter of a web page's action: its key, its value as text and the value's type
 * ("int", "boolean", or any other for a string).
 */
public class ActionParam implements Serializable {

    private String key;
    private String value;
    private String type;

    public ActionParam(String key, String value, String type) {
        this.key = key;
        this.value = value;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }
}
