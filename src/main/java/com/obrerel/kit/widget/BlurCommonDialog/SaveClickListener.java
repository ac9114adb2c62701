/*
 * Handles the editor's save button. A reorder of the user's own playlists (sortChanged with type
 * playlist_my_playlist) goes through UiUtils.requireLogin with a SubmitClickListener that submits
 * it. Every other case runs the callback and closes the editor at once, with no network call.
 */
package com.obrerel.kit.widget.BlurCommonDialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import app.core.ActionCallback;

import com.obrerel.util.UiUtils;

import java.util.List;

class SaveClickListener implements View.OnClickListener {
    final String type;
    final Activity activity;
    final Dialog dialog;
    final ActionCallback callback;
    /**
     * cols is the same list the drag handler reorders, so it holds the current order at click
     * time.
     */
    final List cols;

    SaveClickListener(String type, Activity activity, Dialog dialog, ActionCallback callback, List cols) {
        this.type = type;
        this.activity = activity;
        this.dialog = dialog;
        this.callback = callback;
        this.cols = cols;
    }

    @Override
    public void onClick(View view) {
        if (PlaylistEditDialog.sortChanged && "playlist_my_playlist".equals(this.type)) {
            UiUtils.requireLogin(this.activity, new SubmitClickListener(this));
        } else {
            if (this.callback != null) {
                this.callback.onAction(null);
            }

            this.dialog.dismiss();
        }
    }
}
