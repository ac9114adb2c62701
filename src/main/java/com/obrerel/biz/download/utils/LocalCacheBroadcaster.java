/*
 * Posts cache-change events on fixed LiveEventBus channels. The episode, video and music methods
 * each send the given PlaybackStats to their own channel, and observers must use the same key
 * string to receive them.
 */
package com.obrerel.biz.download.utils;

import com.jeremyliao.liveeventbus.LiveEventBus;

import playback.stats.PlaybackStats;

public class LocalCacheBroadcaster {

    public static void postEpisodeCacheChanged(PlaybackStats newPlaybackStats) {
        LiveEventBus.get("LOCAL_EPISODE_BROADCAST_CACHE_CHANGED").post(newPlaybackStats);
    }

    public static void postVideoCacheChanged(PlaybackStats newPlaybackStats) {
        LiveEventBus.get("LOCAL_VIDEO_BROADCAST_CACHE_CHANGED").post(newPlaybackStats);
    }

    public static void postMusicCacheChanged(PlaybackStats newPlaybackStats) {
        LiveEventBus.get("LOCAL_MUSIC_BROADCAST_CACHE_CHANGED").post(newPlaybackStats);
    }

    /**
     * The payload is the channel name itself, so observers get a String rather than stats.
     */
    public static void postFavouriteChanged() {
        LiveEventBus.get("notification_favorite_change").post("notification_favorite_change");
    }
}
