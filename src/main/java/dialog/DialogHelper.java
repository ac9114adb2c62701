package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.model.DownloadFile;
import com.obrerel.model.Item;
import com.obrerel.ui.dialog.download.DownLoadHintUtilsKt;
import com.obrerel.util.PendingDownloadCache;
import com.galviza.obrerel.lite.R;

import java.util.ArrayList;
import java.util.List;

import app.image.ImageLoader;

/** Account and download prompts shown over the top screen. */
public class DialogHelper {

    /** A saved account that is logged out: offers logging in again. */
    public static void showDialog(Activity activity) {
        LoginDialogHelper.showLoginDialog(activity);
    }

    /** Downloads finished while logged out: the download hint offers logging in to keep them. */
    public static void showDownloadPromptDialog(Activity activity) {
        if (ImageLoader.isContextDestroyed(activity)) {
            return;
        }
        // Posted: the download manager moves the finished file into its store of finished downloads after this call.
        new Handler(Looper.getMainLooper()).post(() -> {
            List<Item> items = new ArrayList<>();
            for (DownloadFile file : DownloadManager.getInstance().getStoredFiles()) {
                items.add(file.getMusicFile());
            }
            for (DownloadFile file : DownloadManager.getInstance().getPendingFiles()) {
                items.add(file.getEpisode());
            }
            PendingDownloadCache.setEntity(new PendingDownloadCache.Entity(items));
            DownLoadHintUtilsKt.showHintSafely(activity);
        });
    }

    /** Tells that the downloads finished; the counts are songs, episodes and videos. */
    public static void showAppDownloadDoneDialog(Activity activity, int songs, int episodes, int videos, boolean cancelable) {
        if (ImageLoader.isContextDestroyed(activity)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.library_toast_downloaded_tip_media)
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(cancelable)
                .show();
    }
}
