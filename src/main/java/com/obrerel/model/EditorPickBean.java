/*
 * Holds the editor-picked search keyword list; the same list object is stored and returned, and it
 * is null until set.
 */
package com.obrerel.model;

import java.util.ArrayList;

public class EditorPickBean {
    private ArrayList<SearchKeywordInfo> pickKeyWordsList;

    public ArrayList<SearchKeywordInfo> getPickKeyWordsList() {
        return pickKeyWordsList;
    }

    public void setPickKeyWordsList(ArrayList<SearchKeywordInfo> pickKeyWordsList) {
        this.pickKeyWordsList = pickKeyWordsList;
    }
}
