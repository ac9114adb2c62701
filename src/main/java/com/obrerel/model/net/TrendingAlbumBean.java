/*
 * Wraps a public list of Col items with a rule description string.
 */
package com.obrerel.model.net;

import com.obrerel.model.Col;

import java.util.ArrayList;

public class TrendingAlbumBean {
    public ArrayList<Col> data;
    public String ruleDesc;
}
