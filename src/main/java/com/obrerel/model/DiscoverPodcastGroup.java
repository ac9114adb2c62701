/*
 * Holds one category of podcast content for a discover screen, carrying lists of episodes and
 * shows. getItemType returns displayType, so the DISPLAY_TYPE_ constants act as the adapter's view
 * types. contentType is a separate value matching the CONTENT_TYPE_ constants. Nothing here keeps
 * contentType consistent with which list is filled.
 */
package com.obrerel.model;

import com.obrerel.model.podcast.Episode;
import com.obrerel.model.podcast.ShowDTO;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

public class DiscoverPodcastGroup implements MultiItemEntity, Serializable {

    /**
     * Values 0 to 2 are what getItemType reports; a displayType outside this set reaches the
     * adapter unchanged.
     */
    public static final int DISPLAY_TYPE_3_4_EPISODES = 0;
    public static final int DISPLAY_TYPE_2_6_EPISODES = 1;
    public static final int DISPLAY_TYPE_2_6_SHOWS = 2;

    public static final int CONTENT_TYPE_EPISODE = 0;
    public static final int CONTENT_TYPE_SHOW = 1;

    private int categoryID;
    private String categoryName;
    private int displayType;
    private int contentType;
    private List<Episode> episodes;
    private List<ShowDTO> shows;


    public int getCategoryID() {
        return categoryID;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getContentType() {
        return contentType;
    }

    public int getDisplayType() {
        return displayType;
    }

    public List<Episode> getEpisodes() {
        return episodes;
    }

    /**
     * Reports displayType rather than contentType. Two groups with the same display type therefore
     * get the same layout, even if one holds shows and the other episodes.
     */
    @Override
    public int getItemType() {
        return displayType;
    }

    public List<ShowDTO> getShows() {
        return shows;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public void setEpisodes(List<Episode> episodes) {
        this.episodes = episodes;
    }

    public void setShows(List<ShowDTO> shows) {
        this.shows = shows;
    }
}
