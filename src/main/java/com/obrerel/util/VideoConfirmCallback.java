/*
 * Continuation for VideoClickListener's permission refresh: on confirm it starts playback if the
 * video is playable, and it marks the ID as checked either way so later clicks skip the refresh.
 */
package com.obrerel.util;

import android.app.Activity;

import callback.ConfirmCallback;

class VideoConfirmCallback implements ConfirmCallback {
    final VideoClickListener outer;
    final String videoId;

    VideoConfirmCallback(VideoClickListener outer, String videoId) {
        this.outer = outer;
        this.videoId = videoId;
    }

    @Override
    public void onConfirm() {
        if (VideoHelper.checkPlayable((Activity) outer.context, outer.item, false, false)) {
            outer.player.onClick(outer.player.startButton);
        }
        VideoHelper.checkedVideoIds.put(videoId, true);
    }
}
