/*
 * A response wrapper for top-searched songs that pairs an int code with a TopSearchSongInfo
 * payload shaped like the sample above.
 */
package com.obrerel.model;

import java.io.Serializable;

public class TopSearchSongData implements Serializable {

    /**
     * code : 000000
     * data : {"songs":[{"artPrice":0,"artist":"The 1975","audioID":"dayw5ia876.mp3","encrType":1,"fileSize":6829251,"hasBonusTrack":"Y","imgID":"nltmmis927","mvID":"nznay0b7ao","pvID":"dayw5ia876","resType":0,"singerID":"onfazlyx9","title":"PVC","vipFlag":"N","vipType":0}]}
     */

    private int code;
    /**
     * Holds the songs array from the sample. It is null until set, so check it before reading
     * songs.
     */
    private TopSearchSongInfo data;

    public int getCode() {
        return code;
    }

    public TopSearchSongInfo getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(TopSearchSongInfo data) {
        this.data = data;
    }
}
