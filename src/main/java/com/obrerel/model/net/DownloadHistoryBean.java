/*
 * Download history reply: the songs sit one level down, in the HistoryData under data, so callers
 * must null-check getData() before calling getMusics().
 */
package com.obrerel.model.net;

import com.obrerel.model.Music;
import java.io.Serializable;
import java.util.List;

/**
 * The songs the user downloaded before.
 */
public class DownloadHistoryBean implements Serializable {

    private HistoryData data;

    public HistoryData getData() {
        return data;
    }

    public static class HistoryData implements Serializable {

        private List<Music> musics;

        public List<Music> getMusics() {
            return musics;
        }
    }
}
