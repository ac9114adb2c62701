package dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.obrerel.kit.function.LoginDialogHelper;
import com.galviza.obrerel.lite.R;

import app.image.ImageLoader;

/** Account and download prompts shown over the top screen. */
public class DialogHelper {

    /** A saved account that is logged out: offers logging in again. */
    public static void showDialog(Activity activity) {
        LoginDialogHelper.showLoginDialog(activity);
    }

    /** Downloads finished while logged out: offers logging in (download source) to keep them. */
    public static void showDownloadPromptDialog(Activity activity) {
        if (ImageLoader.isContextDestroyed(activity)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.library_download_not_login_hint)
                .setPositiveButton(R.string.log_in, (d, w) -> LoginDialogHelper.showLoginDialogForSource(activity, 1))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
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
