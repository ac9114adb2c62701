/*
 * Holds a playlist's ID, image string, name and item count through plain getters and setters;
 * itemCount reads 0 until it is set.
 */
package com.obrerel.model;

public class VideoPlaylist {
    private String playlistID;
    private String img;
    private String name;
    private int itemCount;

    public String getPlaylistID() {
        return playlistID;
    }

    public void setPlaylistID(String playlistID) {
        this.playlistID = playlistID;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    @Override
    public String toString() {
        // Prints itemCount under the label videoCount, so an item count of 3 shows as
        // videoCount=3.
        return "VideoPlaylist{" +
                "playlistID='" + playlistID + '\'' +
                ", img='" + img + '\'' +
                ", name='" + name + '\'' +
                ", videoCount=" + itemCount +
                '}';
    }
}
