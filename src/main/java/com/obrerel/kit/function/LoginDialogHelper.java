package com.obrerel.kit.function;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.view.WindowCompat;

import com.obrerel.model.Col;
import com.obrerel.model.ColDetail;
import com.obrerel.model.Music;
import com.obrerel.model.net.LocalLoginParams;
import com.obrerel.storage.cache.LocalColCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.home.activity.EditPlayListInfoActivity;
import com.obrerel.util.LoginSignupDialog;
import com.obrerel.util.ToastUtils;
import com.galviza.obrerel.lite.R;

import java.util.List;

import app.core.ActionCallback;
import app.image.ImageLoader;
import skin.SkinManager;

/**
 * The login gate and the small dialogs around it: opens the login/sign-up sheet for a source,
 * creates a playlist from a name, opens the playlist editor and sets up dialog windows.
 */
public class LoginDialogHelper {

    /** Opens the login sheet with no particular source (type 0). */
    public static void showLoginDialog(Context context) {
        showLoginDialogForSource(context, 0);
    }

    public static void showLoginDialog(Context context, int type) {
        showLoginDialogForSource(context, type);
    }

    public static void showLogin(Context context, int type) {
        showLoginDialogForSource(context, type);
    }

    /**
     * Opens the login sheet; the type names the entry point (1 download, 2 library, 3 engagement
     * ...) reported by the sheet. A context that is no live activity shows nothing.
     */
    public static void showLoginDialogForSource(Context context, int type) {
        showFirstLoginDialog(context, type, null);
    }

    public static void showFirstLoginDialog(Context context, int type, LocalLoginParams loginParams) {
        if (!(context instanceof Activity) || ImageLoader.isContextDestroyed(context)) {
            return;
        }
        LoginSignupDialog.showWithParams((Activity) context, type, loginParams);
    }

    /** Re-applies the skin colours once a login has changed the user. */
    public static void refreshStyles() {
        SkinManager.getInstance().applyBlackTheme();
    }

    public static void setupDialogWindow(Dialog dialog, Activity activity, int color) {
        DialogHelper.setupDialogWindow(dialog, activity, color);
    }

    /** Lets the dialog's content draw under the system bars. */
    public static void setEdgeToEdge(Dialog dialog) {
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            WindowCompat.setDecorFitsSystemWindows(window, false);
        }
    }

    public static void hideSystemUi(View decorView) {
        if (decorView == null) return;
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Opens the name and description editor of a playlist; the result comes back with requestCode. */
    public static void openEditPlaylist(Activity activity, int position, ColDetail detail, int requestCode) {
        Intent intent = new Intent(activity, EditPlayListInfoActivity.class);
        intent.putExtra("EDIT_POSITION", position);
        intent.putExtra("EDIT_COL_DETAIL", detail);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Asks for a name and creates a local playlist holding the given songs (none when null). The
     * callback receives the new Col.
     */
    public static Dialog createPlaylistDialog(Activity activity, List<Music> musics, ActionCallback callback) {
        if (activity == null) return null;
        Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        setupDialogWindow(dialog, activity, R.color.black);
        dialog.setContentView(R.layout.dialog_create_playlist);
        EditText nameEdit = dialog.findViewById(R.id.et_playlist_name);
        dialog.findViewById(R.id.bt_cancel).setOnClickListener(v -> {
            hideKeyboard(activity, nameEdit);
            dialog.dismiss();
        });
        dialog.findViewById(R.id.bt_ok).setOnClickListener(v -> {
            String name = nameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                ToastUtils.postToastText(activity.getString(R.string.prompt_playlist_name_can_not_empty));
                return;
            }
            LocalColCache localColCache = UserManager.getInstance().getLocalColCache();
            Col col = musics == null || musics.isEmpty()
                    ? localColCache.createEmptyCol(name, true)
                    : localColCache.createCol(name, musics, false);
            hideKeyboard(activity, nameEdit);
            dialog.dismiss();
            DialogHelper.showPlaylistCreatedToast(activity);
            if (callback != null) {
                callback.onAction(col);
            }
        });
        if (!ImageLoader.isContextDestroyed(activity)) {
            dialog.show();
        }
        return dialog;
    }
}
