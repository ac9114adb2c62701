package com.obrerel.model.podcast;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The author of a podcast show or episode.
 */
public class Author implements Serializable {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Reads the "name" key; a null object gives null.
     */
    public static Author initAuthorFromJSON(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Author author = new Author();
        author.name = jsonObject.optString("name", null);
        return author;
    }
}
