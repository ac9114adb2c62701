/*
 * Holds a public list of Col items with rcmdEngine and rcmdEngineVersion strings.
 */
package com.obrerel.model.net;

import com.obrerel.model.Col;

import java.util.ArrayList;

public class TrendingSuggestArtistBean {
    public ArrayList<Col> data;
    public String rcmdEngine;
    public String rcmdEngineVersion;
}
