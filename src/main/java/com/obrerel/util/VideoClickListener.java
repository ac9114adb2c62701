/*
 * Click handler for a video's start button that, for platform videos, runs a permission refresh
 * the first time each video ID is clicked. Once VideoHelper.checkedVideoIds marks the ID, later
 * clicks only run the playability check. Null or non-platform items start playback directly.
 */
package com.obrerel.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.obrerel.biz.download.utils.DownloadPermissionSync;
import com.obrerel.model.VideoFile;
import com.obrerel.vendor.video.BPJZVideoPlayer;

class VideoClickListener implements View.OnClickListener {
    final VideoFile item;
    final BPJZVideoPlayer player;
    final Context context;

    VideoClickListener(VideoFile item, BPJZVideoPlayer player, Context context) {
        this.item = item;
        this.player = player;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        if (item != null && item.isPlatform()) {
            String key = item.getVideoID();
            Boolean checked = VideoHelper.checkedVideoIds.get(key);
            if (checked == null || !checked) {
                // The confirm callback marks the ID and starts playback, so the refresh repeats on
                // later clicks until a confirmation arrives.
                DownloadPermissionSync.refreshVideoPermission(item, new VideoConfirmCallback(this, key));
            } else {
                if (VideoHelper.checkPlayable((Activity) context, item, false, false)) {
                    player.onClick(player.startButton);
                }
            }
        } else {
            player.onClick(player.startButton);
        }
    }
}
