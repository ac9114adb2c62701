/*
 * Holds a public list of ShowDTO items alongside a rule description string.
 */
package com.obrerel.model.net;

import com.obrerel.model.podcast.ShowDTO;

import java.util.ArrayList;

public class TrendingShowBean {
    public ArrayList<ShowDTO> data;
    private String ruleDesc;
}
