/*
 * Describes one section of a trending list: titles, a category id, a type code, and separate lists
 * of Col items, tags, music files, episodes and shows. The type field is both the plain type and
 * the item type reported through MultiItemEntity, so a multi-type adapter can pick a layout for
 * each section. getUniqueId turns the category id into a string for BaseTrackBean. Fields are
 * public and also have accessors. Nothing here checks which lists are filled, and an unset list
 * stays null.
 */
package com.obrerel.model.net;

import com.obrerel.model.BaseTrackBean;
import com.obrerel.model.Col;
import com.obrerel.model.MusicFile;
import com.obrerel.model.podcast.Episode;
import com.obrerel.model.podcast.ShowDTO;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class TrendingHomeBean  extends BaseTrackBean implements MultiItemEntity  {
    /**
     * Tag is a serializable triple of id, name and rule description, held in the tags list of a
     * section.
     */
    public static class Tag implements Serializable {
        public int tagId;
        public String name;
        public String ruleDesc;

        public int getTagId() {
            return tagId;
        }

        public String getName() {
            return name;
        }

        public String getRuleDesc() {
            return ruleDesc;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRuleDesc(String ruleDesc) {
            this.ruleDesc = ruleDesc;
        }

        public void setTagId(int tagId) {
            this.tagId = tagId;
        }
    }
    public String mainTitle;
    public String subTitle;
    public String ruleDesc;
    public int categoryId;
    /**
     * Both getType and getItemType read this field, so changing it also changes the layout type
     * the adapter sees.
     */
    public int type;
    public ArrayList<Col> playlists;
    public ArrayList<Col> albums;
    public ArrayList<Col> artists;
    public ArrayList<Tag> tags;
    public ArrayList<MusicFile> musics;
    public ArrayList<Episode> episodes;
    public ArrayList<ShowDTO> shows;

    public ArrayList<Col> getAlbums() {
        return albums;
    }

    public ArrayList<Col> getArtists() {
        return artists;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public ArrayList<Episode> getEpisodes() {
        return episodes;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public String getMainTitle() {
        return mainTitle;
    }

    public ArrayList<MusicFile> getMusics() {
        return musics;
    }

    public ArrayList<Col> getPlaylists() {
        return playlists;
    }

    public ArrayList<ShowDTO> getShows() {
        return shows;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public ArrayList<Tag> getTags() {
        return tags;
    }

    public int getType() {
        return type;
    }

    @Override
    public String getUniqueId() {
        // String concatenation converts the int, so categoryId 42 gives "42". Two sections with
        // the same category id therefore share one unique id.
        return categoryId+"";
    }

    public void setAlbums(ArrayList<Col> albums) {
        this.albums = albums;
    }

    public void setArtists(ArrayList<Col> artists) {
        this.artists = artists;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setEpisodes(ArrayList<Episode> episodes) {
        this.episodes = episodes;
    }


    public void setMainTitle(String mainTitle) {
        this.mainTitle = mainTitle;
    }

    public void setMusics(ArrayList<MusicFile> musics) {
        this.musics = musics;
    }

    public void setPlaylists(ArrayList<Col> playlists) {
        this.playlists = playlists;
    }

    public void setShows(ArrayList<ShowDTO> shows) {
        this.shows = shows;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTags(ArrayList<Tag> tags) {
        this.tags = tags;
    }

    public void setType(int type) {
        this.type = type;
    }
}
