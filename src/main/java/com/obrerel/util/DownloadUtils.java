/*
 * Reports download state for the UI and records when a download tip was shown.
 * shouldShowDownloadTip asks the download manager about paused tasks first, and only then builds a
 * snapshot from the download cache.
 */
package com.obrerel.util;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.model.Item;
import com.obrerel.storage.cache.UserManager;
import prefs.PreferenceUtils;

import java.util.List;

public class DownloadUtils {

    /**
     * Plain holder filled by the cache manager's snapshot; its fields are public and not validated
     * here.
     */
    public static class DownloadState {
        public List<? extends Item> items;
        public int count;
        public int total;
    }

    public static DownloadState getDownloadState() {
        return DownloadCacheManager.getInstance().buildDownloadSnapshot();
    }

    /**
     * Returns false whenever any task is paused; otherwise it is true only if the snapshot exists
     * and holds at least one item.
     */
    public static boolean shouldShowDownloadTip() {
        boolean hasPaused = DownloadManager.getInstance().hasPausedTasks();
        if (hasPaused) return false;
        DownloadState state = DownloadUtils.getDownloadState();
        return state != null && state.items != null && !state.items.isEmpty();
    }


    /**
     * A logged-in user gets the uid appended to the key, so each account keeps its own date apart
     * from the anonymous one.
     */
    public static void setDownloadTipShownDate(long value) {
        String key = UserManager.getInstance().isLoggedIn() ?
                "download_song_play_tip_shown_date_" + UserManager.getInstance().getCurrentUid() :
                "download_song_play_tip_shown_date";
        PreferenceUtils.putLong(key, value);
    }


}
