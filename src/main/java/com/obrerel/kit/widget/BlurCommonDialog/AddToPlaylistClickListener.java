/*
 * Handles a tap on the add-to-playlist action of the collection dialog. It logs the click. A top
 * or recommended collection first gets a yes/cancel confirmation. Any other collection goes
 * straight to the save-or-login step.
 */
package com.obrerel.kit.widget.BlurCommonDialog;

import android.view.View;

import com.obrerel.common.base.BaseActivity;
import com.obrerel.kit.custom.FullscreenDialogHolder;
import com.obrerel.kit.function.DialogHelper;
import com.obrerel.model.Col;
import com.obrerel.model.ColDetail;
import com.galviza.obrerel.lite.R;

/**
 * Holds the data the two confirmation callbacks read back through the listener fields.
 */
class AddToPlaylistClickListener implements View.OnClickListener {
    final Col col;
    final ColDetail detail;
    final BaseActivity activity;
    final FullscreenDialogHolder holder;

    AddToPlaylistClickListener(Col col, ColDetail detail, BaseActivity mContext, FullscreenDialogHolder dialogHolder) {
        this.col = col;
        this.detail = detail;
        this.activity = mContext;
        this.holder = dialogHolder;
    }

    @Override
    public void onClick(View view) {
        // A null collection makes the tap do nothing, not even send the click event.
        if (col != null) {
            ColDetailDialogs.sendColClickEvent(detail, "BUT_POP_UPRIGHT_AddtoPlaylist_Click");

            // The confirmation is used when either flag equals "T". A null flag counts as not set.
            if ("T".equals(col.getIsTop()) || "T".equals(col.getIsRecommend())) {
                // LoginCallback and SaveCallback both read this listener's fields. Which one runs
                // depends on the button DialogHelper maps each to.
                DialogHelper.showFullYesCancelDialog(activity, activity.getResources().getString(R.string.save_playlist_dialog), activity.getResources().getString(R.string.yes),
                        activity.getResources().getString(R.string.no), new LoginCallback(this), new SaveCallback(this),
                        null, false, true, false, true);
            } else {
                ColDetailDialogs.saveColOrPromptLogin(activity, detail, holder);
            }
        }
    }
}
