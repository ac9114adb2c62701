/*
 * Reached through LoginCallback. It saves a dated local copy of the collection using the fields of
 * the original AddToPlaylistClickListener.
 */
package com.obrerel.kit.widget.BlurCommonDialog;

import android.view.View;

class SaveConfirmClickListener implements View.OnClickListener {
    final LoginCallback loginCallback;

    SaveConfirmClickListener(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    @Override
    public void onClick(View view) {
        ColDetailDialogs.saveColToLocal(loginCallback.listener.activity, loginCallback.listener.detail, loginCallback.listener.holder);
    }
}
