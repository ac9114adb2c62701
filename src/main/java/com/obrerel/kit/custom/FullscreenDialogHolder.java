/*
 * Makes a dialog's window fill the whole screen, and keeps a dialog together with its container so
 * it can be dismissed or read back later. applyFullscreen is static, so it works on any dialog
 * without a holder instance.
 */
package com.obrerel.kit.custom;

import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.obrerel.biz.adc.DisplayCutoutHelper;
import com.obrerel.util.AppUtils3;

public class FullscreenDialogHolder {
    private Dialog dialog;
    private RelativeLayout container;

    public FullscreenDialogHolder(Dialog dialog, RelativeLayout container) {
        this.dialog = dialog;
        this.container = container;
    }

    public static void applyFullscreen(Dialog dialog) {
        Window window = dialog != null ? dialog.getWindow() : null;
        // A null dialog, or a dialog without a window, is left unchanged.
        if (window == null) return;

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        // On API 28 and above, content may extend into the short-edge display cutout; the dim
        // amount is then set to zero so nothing behind the dialog is darkened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutoutHelper.setCutoutMode(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        }

        params.dimAmount = 0.0f;
        window.setAttributes(params);

        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // Sticky immersive mode with the navigation bar hidden is added only on SDK 34 and above,
        // and only when playModeCache is below 50.
        if (AppUtils3.playModeCache < 50 && Build.VERSION.SDK_INT >= 34) {
            flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | flags;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    public Dialog getDialog() {
        return dialog;
    }
}
