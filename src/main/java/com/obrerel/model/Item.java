package com.obrerel.model;

import com.obrerel.model.podcast.Episode;
import com.obrerel.model.podcast.ShowDTO;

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
     * The id of the item within its bean type: musicID, colID, videoID, episodeID, showID or the
     * user's afid.
     */
    public String getItemID() {
        if (this instanceof Music) {
            return ((Music) this).getMusicID();
        } else if (this instanceof Col) {
            return ((Col) this).getColID();
        } else if (this instanceof Video) {
            return ((Video) this).getVideoID();
        } else if (this instanceof Episode) {
            return ((Episode) this).getEpisodeID();
        } else if (this instanceof ShowDTO) {
            return ((ShowDTO) this).getShowID();
        } else if (this instanceof People) {
            return String.valueOf(((People) this).getAfid());
        }
        return null;
    }

    /**
     * The type name the server and the favourite store use: MUSIC, COL, VIDEO, EPISODE, SHOW or
     * USER.
     */
    public String getBeanType() {
        if (this instanceof Music) {
            return "MUSIC";
        } else if (this instanceof Col) {
            return "COL";
        } else if (this instanceof Video) {
            return "VIDEO";
        } else if (this instanceof Episode) {
            return "EPISODE";
        } else if (this instanceof ShowDTO) {
            return "SHOW";
        } else if (this instanceof People) {
            return "USER";
        }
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
