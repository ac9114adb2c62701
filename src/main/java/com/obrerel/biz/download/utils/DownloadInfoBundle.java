/*
 * Holds a title, ID, album name, cover URL, a Video and up to two Artist values for one download.
 * The constructor sets every field, and no setter exists.
 */
package com.obrerel.biz.download.utils;

import com.obrerel.model.Artist;
import com.obrerel.model.Video;

/**
 * @Description 下载相关信息的数据箱
 */
public class DownloadInfoBundle {

    private String title;

    private String id;

    private String albumName;

    private String coverUrl;

    private Video video;

    private Artist artist;

    private Artist secondArtist;

    /**
     * Stores each argument as given, nulls included. The id is stored, but no getter exposes it.
     */
    public DownloadInfoBundle(String title, String id, String albumName, String coverUrl, Video video, Artist artist, Artist secondArtist) {
        this.title = title;
        this.id = id;
        this.albumName = albumName;
        this.coverUrl = coverUrl;
        this.video = video;
        this.artist = artist;
        this.secondArtist = secondArtist;
    }

    public Artist getArtist() {
        return artist;
    }

    public Artist getSecondArtist() {
        return secondArtist;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getTitle() {
        return title;
    }

    public Video getVideo() {
        return video;
    }
}
