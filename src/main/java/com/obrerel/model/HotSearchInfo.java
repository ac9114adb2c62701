/*
 * Pairs the artist and music parts of a hot-search payload. Either one may be null on its own, and
 * no logic here links them.
 */
package com.obrerel.model;

import java.io.Serializable;

public class HotSearchInfo implements Serializable {
    private HotSearchArtistInfo artistInfo;
    private HotSearchMusicInfo musicInfo;

    public HotSearchArtistInfo getArtistInfo() {
        return artistInfo;
    }

    public HotSearchMusicInfo getMusicInfo() {
        return musicInfo;
    }

    public void setArtistInfo(HotSearchArtistInfo artistInfo) {
        this.artistInfo = artistInfo;
    }

    public void setMusicInfo(HotSearchMusicInfo musicInfo) {
        this.musicInfo = musicInfo;
    }
}
