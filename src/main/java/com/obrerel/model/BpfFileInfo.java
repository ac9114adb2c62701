/*
 * Public-field record of a song's ID, name, singer, cover and source URL, plus rcmdEngine, its
 * version and colId.
 */
package com.obrerel.model;

public class BpfFileInfo {

    public long musicId;
    public String name;//song name
    public String singerName;//singer Name
    public String cover;
    public String sourceUrl;
    public String rcmdEngine;
    public long rcmdEngineVersion;
    public long colId;

}
