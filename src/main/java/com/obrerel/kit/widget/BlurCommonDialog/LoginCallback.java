/*
 * Runs the save confirmation through UiUtils.runIfLoggedIn with source 2, passing a
 * SaveConfirmClickListener that reads the original listener's fields.
 */
package com.obrerel.kit.widget.BlurCommonDialog;

import app.core.ActionCallback;
import com.obrerel.util.UiUtils;

class LoginCallback implements ActionCallback {
    final AddToPlaylistClickListener listener;

    LoginCallback(AddToPlaylistClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAction(Object param) {
        UiUtils.runIfLoggedIn(listener.activity, new SaveConfirmClickListener(this), 2);
    }
}
