/*
 * Response data for a collection detail page: a ColDetail, engagement counts, and lists of musics,
 * albums, playlists, videos and artist musics, on top of the fields inherited from BaseTrackBean.
 * The counts are ints that read 0 when absent, and the lists read null.
 */
package com.obrerel.model.net;

import com.obrerel.model.BaseTrackBean;
import com.obrerel.model.Col;
import com.obrerel.model.ColDetail;
import com.obrerel.model.Music;
import com.obrerel.model.Video;

import java.util.List;

public class DetailColBean extends BaseTrackBean {

    private int commentCount;
    private int collectCount;


    private int streamCount;
    private int shareCount;
    /**
     * Like the other counts beside it, this value is not checked for negative numbers.
     */
    private int preOrderCount;

    private ColDetail detailCol;


    private List<Music> musics;

    private List<Col> albums;//artist's albums
    private List<Col> playlists;
    private List<Video> videos;//artist's mv

    private List<Music> artistMusics;//artist musics

    public ColDetail getDetailCol() {
        return detailCol;
    }

    public void setDetailCol(ColDetail detailCol) {
        this.detailCol = detailCol;
    }

    public List<Col> getAlbums() {
        return albums;
    }

    public void setAlbums(List<Col> albums) {
        this.albums = albums;
    }

    public List<Music> getMusics() {
        return musics;
    }

    public void setMusics(List<Music> musics) {
        this.musics = musics;
    }

    public List<Col> getPlaylists() {
        return playlists;
    }

    public void setPlaylists(List<Col> playlists) {
        this.playlists = playlists;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }


    public int getStreamCount() {
        return streamCount;
    }

    public void setStreamCount(int streamCount) {
        this.streamCount = streamCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public int getPreOrderCount() {
        return preOrderCount;
    }

    public void setPreOrderCount(int preOrderCount) {
        this.preOrderCount = preOrderCount;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }

    /**
     * Returns null for every instance, so any caller using getUniqueId from BaseTrackBean gets no
     * id for this bean and must handle null.
     */
    @Override
    public String getUniqueId() {
        return null;
    }

    /**
     * artistMusics has this getter but no setter, and nothing in this class assigns it, so it
     * stays null unless the field is written directly.
     */
    public List<Music> getArtistMusics() {
        return artistMusics;
    }

}
