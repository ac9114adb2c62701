/*
 * Wraps a list of SearchKeywordInfo entries. The list stays null until set, and the getter returns
 * the stored list itself.
 */
package com.obrerel.model;

import java.util.ArrayList;

public class SearchKeywordBean {
    private ArrayList<SearchKeywordInfo> barKeyWordsList;

    public ArrayList<SearchKeywordInfo> getBarKeyWordsList() {
        return barKeyWordsList;
    }

    public void setBarKeyWordsList(
            ArrayList<SearchKeywordInfo> barKeyWordsList) {
        this.barKeyWordsList = barKeyWordsList;
    }
}
