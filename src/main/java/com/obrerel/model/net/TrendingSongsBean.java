/*
 * Holds a public list of MusicFile items alongside a rule description string.
 */
package com.obrerel.model.net;

import com.obrerel.model.MusicFile;

import java.util.ArrayList;

public class TrendingSongsBean {
    public ArrayList<MusicFile> data;
    private String ruleDesc;
}
