/*
 * Describes one item linked from a comment's text, holding typed references and a cached
 * SpannableString. getName reads the name through the nested ItemInfo according to itemType. It
 * does not use the name field or the direct music, col, artist, video and user fields.
 */
package com.obrerel.model;

import android.text.SpannableString;

import java.io.Serializable;

public class CommentLinkInfo implements Serializable {

    private String itemType;

    private int colType;

    private String name;

    private String colID;

    private String videoID;

    private String musicID;

    private Music music;

    private Artist artist;

    private Video video;

    private User user;

    private Col col;

    private ItemInfo itemInfo;

    /**
     * Transient, so Java serialization does not write it and it is null after deserializing. It
     * holds only what setSpannableString stored.
     */
    private transient SpannableString spannableString;

    public Artist getArtist() {
        return artist;
    }

    public Artist getArtists() {
        return artist;
    }

    public Col getCol() {
        return col;
    }

    public ItemInfo getItemInfo() {
        return itemInfo;
    }

    public String getItemType() {
        return itemType;
    }

    public Music getMusic() {
        return music;
    }

    /**
     * Picks the ItemInfo member by the exact itemType string. MUSIC, COL, ARTISTS and VIDEO return
     * that object's name, USER returns the user name, and URL returns the URL. Any other type
     * returns an empty string. itemType and the matching ItemInfo member must be non-null.
     */
    public String getName() {
        if(getItemType().equals("MUSIC")){
            return getItemInfo().getMusic().getName();
        }else if(getItemType().equals("COL")){
            return getItemInfo().getCol().getName();
        }else if(getItemType().equals("ARTISTS")){
            return getItemInfo().getArtist().getName();
        }else if(getItemType().equals("VIDEO")){
            return getItemInfo().getVideo().getName();
        }else if(getItemType().equals("USER")){
            return getItemInfo().getUser().getUserName();
        }else if(getItemType().equals("URL")){
            return getItemInfo().getUrl();
        }
        return "";
    }

    public SpannableString getSpannableString() {
        return spannableString;
    }

    public User getUser() {
        return user;
    }

    public Video getVideo() {
        return video;
    }

    public void setSpannableString(SpannableString spannableString) {
        this.spannableString = spannableString;
    }
}
