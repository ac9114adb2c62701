package com.obrerel.model;

import java.io.Serializable;

/**
 * An entry of the library's favourites list: its title string and item type.
 */
public class LibFavourites implements Serializable {

    private int nameId;
    private String itemType;

    public int getNameId() {
        return nameId;
    }

    public String getItemType() {
        return itemType;
    }
}
