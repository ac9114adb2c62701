/*
 * Takes the confirmation dialog's other path, sending the listener's activity, detail and holder
 * to ColDetailDialogs.saveColOrPromptLogin.
 */
package com.obrerel.kit.widget.BlurCommonDialog;

import app.core.ActionCallback;

class SaveCallback implements ActionCallback {
    final AddToPlaylistClickListener listener;

    SaveCallback(AddToPlaylistClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAction(Object param) {
        ColDetailDialogs.saveColOrPromptLogin(listener.activity, listener.detail, listener.holder);
    }
}
