package tips;

import android.app.Activity;

import com.obrerel.ui.dialog.download.DownLoadHintUtilsKt;

import app.image.ImageLoader;

/**
 * The tip shown when items are handed to the download queue (songs, episodes and videos counted
 * apart by the callers): the downloading bar of DownLoadHintUtils.kt on top of the activity, with
 * every item running. The last flag is the bar's animation flag (false: the downloading wording).
 */
public final class DownloadStartTip {

    private DownloadStartTip() {
    }

    public static void show(Activity activity, int songs, int episodes, int videos, boolean flag) {
        if (ImageLoader.isContextDestroyed(activity)) {
            return;
        }
        int total = songs + episodes + videos;
        DownLoadHintUtilsKt.updateDownLoadingBar(activity, total, total, 0, flag);
    }
}
