package com.obrerel.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The query values sent to a web page.
 */
public class WebQueryBean implements Serializable {

    private ArrayList<String> list;

    public ArrayList<String> getList() {
        return list;
    }

    public void setList(ArrayList<String> list) {
        this.list = list;
    }
}
