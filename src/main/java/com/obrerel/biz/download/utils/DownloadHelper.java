/*
 * Turns UI download requests into calls on the DownloadTaskManager singleton and then calls
 * DownloadStartTip. The item count goes in the tip's first argument for songs and videos and in
 * the second for episodes. The single-item and video paths first ask DownloadCacheManager and
 * DownloadManager about the item. They show a toast instead of queuing when it is already
 * downloaded or already queued.
 */
package com.obrerel.biz.download.utils;

import android.app.Activity;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.model.ColDetail;
import com.obrerel.model.Item;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.Video;
import com.obrerel.model.VideoFile;
import com.obrerel.model.podcast.Episode;
import com.obrerel.util.ToastUtils;
import com.galviza.obrerel.lite.R;

import java.util.List;

import tips.DownloadStartTip;

public class DownloadHelper {

    /**
     * 下载歌单/专辑内的歌曲
     */
    public static void downloadCollection(ColDetail colDetail, Activity mActivity, List<Music> musicList, SourceEvtData evtData) {
        // 歌单类型为 1 或 2 时走单独的下载方式
        if (colDetail.getColType() == 1 || colDetail.getColType() == 2) {
            // Collection types 1 and 2 go through downloadMusicListNoCol, and every other type
            // goes through downloadMusicList. Both receive the collection ID and 0.
            DownloadTaskManager.getInstance().downloadMusicListNoCol(MusicFile.newMusicFiles(musicList), colDetail.getColID(), 0, evtData);
        } else {
            DownloadTaskManager.getInstance().downloadMusicList(MusicFile.newMusicFiles(musicList), colDetail.getColID(), 0, evtData);
        }
        // The tip count falls back to 0 when musicList is null, and the tip is shown whichever
        // manager method ran.
        DownloadStartTip.show(mActivity, musicList != null ? musicList.size() : 0, 0, 0, false);
    }

    // 下载单首歌曲或单个 Episode
    public static void downloadItem(Activity mActivity, Item item, String dataType, SourceEvtData evtData) {
        if (item == null) {
            return;
        }
        String itemID = item.getItemID();
        String beanType = item.getBeanType();

        // The downloaded check runs before the queue check, so an item that is in both states gets
        // the "downloaded" toast.
        if (DownloadCacheManager.getInstance().isDownloaded(itemID, beanType)) {
            ToastUtils.showToastResId(R.string.pop_file_downloaded);
        } else if (DownloadManager.getInstance().isInQueue(itemID, beanType)) {
            ToastUtils.showToastResId(R.string.library_toast_downloading_tip);
        } else {
            if ("EPISODE".equals(beanType)) {
                // An item of type EPISODE must be an Episode instance. Any other type is cast to
                // Music, so the item must be a Music instance or the cast throws
                // ClassCastException.
                DownloadTaskManager.getInstance().downloadItem(Episode.newEpisode((Episode) item), dataType, evtData);
            } else {
                DownloadTaskManager.getInstance().downloadItem(MusicFile.newMusicFile((Music) item), dataType, evtData);
            }
            DownloadStartTip.show(mActivity, 1, 0, 0, false);
        }
    }

    // 逐首下载歌曲列表
    public static void downloadMusics(Activity activity, List<Music> musics, String source, SourceEvtData evtData) {
        // musics must be non-null. Each song is queued without the downloaded and in-queue checks
        // that downloadItem performs, and the tip reports the full list size.
        for (Music item : musics) {
            DownloadTaskManager.getInstance().downloadItem(MusicFile.newMusicFile(item), source, evtData);
        }
        DownloadStartTip.show(activity, musics.size(), 0, 0, false);
    }

    // 下载 Episode 列表，列表为空时不做处理
    public static void downloadEpisodes(Activity mActivity, List<Episode> episodes, String dataType, SourceEvtData evtData) {
        // A null or empty list returns before anything is queued, so no tip is shown.
        if (episodes == null || episodes.isEmpty()) {
            return;
        }
        DownloadTaskManager.getInstance().downloadEpisodes(mActivity, episodes, dataType, evtData);
        DownloadStartTip.show(mActivity, 0, episodes.size(), 0, false);
    }

    public static void downloadVideo(Activity mActivity, Video video) {
        // The cache lookup runs first, but the queue check wins: a video that is both queued and
        // cached gets the "downloading" toast. This is the reverse of the order in downloadItem.
        VideoFile videoFile = DownloadCacheManager.getInstance().getVideo(video.getVideoID());
        if (DownloadManager.getInstance().isInQueue(video.getVideoID(), "VIDEO")) {
            ToastUtils.showToastResId(R.string.library_toast_downloading_tip);
        } else if (videoFile != null) {
            ToastUtils.showToastResId(R.string.pop_file_downloaded);
        } else {
            DownloadTaskManager.getInstance().downloadVideo(VideoFile.newVideoFile(video));
            DownloadStartTip.show(mActivity, 1, 0, 0, false);
        }
    }

}
