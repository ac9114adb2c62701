/*
 * Caches a list of music files with a long time value. TIME_OUT is 60 * 1000 = 60000.
 */
package com.obrerel.model.net;

import com.obrerel.model.MusicFile;

import java.util.ArrayList;

public class TrendingSongCacheBean {
    public static final long TIME_OUT=60*1000;
    public ArrayList<MusicFile> musics;
    public long time;
}
