package tips;

import android.app.Activity;

import com.obrerel.util.ToastUtils;
import com.galviza.obrerel.lite.R;

import app.image.ImageLoader;

/**
 * The tip shown when items are handed to the download queue (songs, episodes and videos counted
 * apart by the callers). It tells the user that the download is running; the last flag is false
 * at every call and changes nothing here.
 */
public final class DownloadStartTip {

    private DownloadStartTip() {
    }

    public static void show(Activity activity, int songs, int episodes, int videos, boolean flag) {
        if (ImageLoader.isContextDestroyed(activity)) {
            return;
        }
        ToastUtils.showToastResId(R.string.library_toast_downloading_tip);
    }
}
