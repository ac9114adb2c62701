package com.obrerel.model;

import java.io.Serializable;

/**
 * Base of every playable or collectable thing the server sends (songs, collections, videos,
 * podcast shows and episodes, users, audio ads). It holds the recommendation fields the server
 * adds to any of them and names each one by id and bean type, the key the caches and events use.
 */
public class Item implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String iconMagicUrl;
    private String rcmdEngine;
    private String rcmdEngineVersion;
    private int rank;
    private int floatRank;
    private boolean isForyou;

    /**
     * The id of the item within its bean type; each kind of item names its own.
     */
    public String getItemID() {
        return null;
    }

    /**
     * The type name the server and the favourite store use (MUSIC, COL, VIDEO, EPISODE, SHOW,
     * USER); each kind of item names its own.
     */
    public String getBeanType() {
        return "";
    }

    public String getIconMagicUrl() {
        return iconMagicUrl;
    }

    public void setIconMagicUrl(String iconMagicUrl) {
        this.iconMagicUrl = iconMagicUrl;
    }

    public String getRcmdEngine() {
        return rcmdEngine;
    }

    public void setRcmdEngine(String rcmdEngine) {
        this.rcmdEngine = rcmdEngine;
    }

    public String getRcmdEngineVersion() {
        return rcmdEngineVersion;
    }

    public void setRcmdEngineVersion(String rcmdEngineVersion) {
        this.rcmdEngineVersion = rcmdEngineVersion;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getFloatRank() {
        return floatRank;
    }

    public void setFloatRank(int floatRank) {
        this.floatRank = floatRank;
    }

    public boolean isForyou() {
        return isForyou;
    }

    public void setForyou(boolean foryou) {
        isForyou = foryou;
    }

    public void setPermission(int permission) {
    }

    public boolean isAllow(int permission) {
        return false;
    }

    public boolean isNotAllow(int permission) {
        return true;
    }

    public boolean isAbleSubscribe() {
        return false;
    }

    public boolean isAbleFreeDownload() {
        return false;
    }

    public String getCpID() {
        return null;
    }

    public String[] getAdTrackPoint() {
        return null;
    }

    public long getMediaSizeByQuality(String quality) {
        return 0;
    }

    public String getCurQuality(boolean isDownload) {
        return null;
    }
}
