/*
 * Works out where a playable item's cover image should come from and returns it as a loosely typed
 * Object. The result can be a MediaStore album-art content Uri for local files with an album ID, a
 * URL built by ItemCache.buildMediaUrl, a drawable resource ID for preloaded tracks while offline,
 * or null. For plain Music items, the downloaded MusicFile is first looked up in
 * DownloadCacheManager by music ID, so a local copy is preferred over the remote cover. A separate
 * helper decodes the picture embedded in an audio file into a down-sampled Bitmap. All methods are
 * static and share only the albumArtUri base.
 */
package com.obrerel.storage.cache;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.BPAudioAdBean;
import com.obrerel.model.Item;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.podcast.Episode;
import com.obrerel.util.AppUtils3;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class CoverCache {
    /**
     * Base content Uri of the MediaStore album-art table; ContentUris appends an album ID to it to
     * address that album's artwork.
     */
    public static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");


    /**
     * Dispatches on the runtime type. Ad items and episodes go straight to buildMediaUrl, while
     * MusicFile and Music go through the checks below. Null input or any other Item type gives
     * null.
     */
    public static Object loadItemCover(Item item, String imgSizeSuffix) {
        if (item == null) {
            return null;
        }
        if (item instanceof BPAudioAdBean) {
            return ItemCache.getInstance().buildMediaUrl(((BPAudioAdBean) item).getMaterialCoverUrl());
        } else if (item instanceof Episode) {
            Episode episode = (Episode) item;
            return ItemCache.getInstance().buildMediaUrl(episode.getCover(imgSizeSuffix));
        } else {
            MusicFile musicFile = null;
            if (item instanceof MusicFile) {
                musicFile = (MusicFile) item;
            } else if (item instanceof Music) {
                // A Music instance is swapped for its downloaded MusicFile when one is cached, so
                // the .bpp, local and preload branches below apply to it.
                musicFile = DownloadCacheManager.getInstance().getMusic(((Music) item).getMusicID());
            }

            if (musicFile != null) {
                // For the .bpp suffix, getAlbumCover's value is returned as is, without passing
                // through buildMediaUrl.
                if (".bpp".equals(musicFile.getThirdPartSuffix())) {
                    return musicFile.getAlbumCover(imgSizeSuffix);
                } else if (musicFile.isLocal()) {
                    if (!TextUtils.isEmpty(musicFile.getAlbumID())) {
                        // The album ID must parse as a long after trimming, e.g. " 42 " gives
                        // .../albumart/42; a non-numeric ID throws NumberFormatException to the
                        // caller.
                        return ContentUris.withAppendedId(albumArtUri, Long.valueOf(musicFile.getAlbumID().trim()));
                    } else {
                        return ItemCache.getInstance().buildMediaUrl(musicFile.getAlbumCover());
                    }
                } else {
                    // Preloaded ("T") tracks while offline return an Integer resource ID;
                    // getIdentifier yields 0 when no drawable named default_music_<musicID>
                    // exists.
                    if ("T".equals(musicFile.getPreload()) && !AppUtils3.isNetworkConnected()) {
                        // 预置歌曲且无网络时使用内置图片
                        return MusicApplication.getInstance().getResources().getIdentifier("default_music_" + musicFile.getMusicID(), "drawable", MusicApplication.getInstance().getPackageName());
                    } else {
                        // 使用网络图片
                        return ItemCache.getInstance().buildMediaUrl(musicFile.getAlbumCover(imgSizeSuffix));
                    }
                }
            } else if (item instanceof Music) {
                // No downloaded copy was found, so the Music object's own remote cover is used.
                return ItemCache.getInstance().buildMediaUrl(((Music) item).getAlbumCover(imgSizeSuffix));
            }
            return null;
        }
    }

    /**
     * The retriever is released in finally even when setDataSource throws, and a file with no
     * embedded picture raises IOException instead of returning null.
     */
    public static Bitmap extractEmbeddedCover(String mp3FilePath) throws Exception {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();//得到媒体资料
        byte[] data;
        try {
            mmr.setDataSource(mp3FilePath);
            data = mmr.getEmbeddedPicture();//得到专辑  
        } finally {
            mmr.release();
        }
        if (data == null)
            throw new IOException("mp3 cover is empty.");
        Bitmap bitmap = null;//bitmap对象  
        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        // 缩小 decode
        BitmapFactory.Options options;
        options = new BitmapFactory.Options();//用于位图工厂的options  
        // RGB_565 stores 2 bytes per pixel and no alpha, halving memory compared with ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;//设置属性  
        options.inJustDecodeBounds = false;
        // Pictures larger than 59260 bytes are decoded at inSampleSize 4, a quarter of each
        // dimension: an 80000-byte 600x600 picture becomes 150x150. Smaller ones decode at full
        // size.
        if (data.length > 59260) {
            options.inSampleSize = 4;
        } else {
            options.inSampleSize = 1;
        }
        // decodeStream returns null when the bytes are not a decodable image, so this method can
        // return null.
        bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();
        return bitmap;
    }


    /**
     * Uses the fixed _80_80. size suffix for the small default cover.
     */
    public static Object getDefaultCover(Music music) {
        return CoverCache.getMusicCover(music, "_80_80.");
    }

    /**
     * Unlike loadItemCover, only local files with an album ID get the MediaStore Uri. Everything
     * else, including preloaded and .bpp files, uses the Music object's own remote cover. An empty
     * music ID skips the download lookup.
     */
    public static Object getMusicCover(Music music, String imageSize) {
        if (music == null) {
            return null;
        }
        MusicFile musicFile = null;
        if (music instanceof MusicFile) {
            musicFile = (MusicFile) music;
        } else {
            String musicID = music.getMusicID();
            if (!TextUtils.isEmpty(musicID)) {
                musicFile = DownloadCacheManager.getInstance().getMusic(musicID);
            }
        }
        if (musicFile != null && musicFile.isLocal() && !TextUtils.isEmpty(musicFile.getAlbumID())) {
            return ContentUris.withAppendedId(albumArtUri, Long.parseLong(musicFile.getAlbumID().trim()));
        } else {
            return ItemCache.getInstance().buildMediaUrl(music.getAlbumCover(imageSize));
        }
    }


    /**
     * 优先显示本地文件对应的专辑封面
     * 否则显示歌手头像
     */
    public static Object getMusicArtwork(Music music, String imgSizeSuffix) {
        if (music == null) {
            return null;
        }
        MusicFile musicFile = null;
        if (music instanceof MusicFile) {
            musicFile = (MusicFile) music;
        } else {
            musicFile = DownloadCacheManager.getInstance().getMusic(music.getMusicID());
        }
        // Local album art comes first. Otherwise the artist icon from getSmIconIdOrLowIconId is
        // used, and null is returned when there is no artist or that icon ID is empty. The album
        // cover is never used here.
        if (musicFile != null && musicFile.isLocal() && !TextUtils.isEmpty(musicFile.getAlbumID())) {
            return ContentUris.withAppendedId(albumArtUri, Long.parseLong(musicFile.getAlbumID().trim()));
        }else {
            if (music.getBeArtist() != null && !TextUtils.isEmpty(music.getBeArtist().getSmIconIdOrLowIconId(imgSizeSuffix))){
                return ItemCache.getInstance().buildMediaUrl(music.getBeArtist().getSmIconIdOrLowIconId(imgSizeSuffix));
            }else {
                return null;
            }
        }
    }
}
