/*
 * Carries a raw Gson JsonObject together with a string naming its type, and extends NativeBaseBean
 * without adding behaviour.
 */
package com.obrerel.model;

import com.google.gson.JsonObject;

public class NativeGoShareBean extends NativeBaseBean {


    private JsonObject item;
    private String itemType;


    public JsonObject getItem() {
        return item;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItem(JsonObject item) {
        this.item = item;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }
}
