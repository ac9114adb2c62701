/*
 * Runs when a delete is confirmed. It passes the owning listener's message, not the dialog's
 * payload argument, to the delete callback if one was given. It then dismisses the comment menu
 * unless the activity is reported destroyed, swallowing any exception.
 */
package com.obrerel.kit.widget.BlurCommonDialog;

import app.core.ActionCallback;
import app.image.ImageLoader;

class DeleteConfirmListener implements ActionCallback {
    final DeleteCommentClickListener owner;

    DeleteConfirmListener(DeleteCommentClickListener deleteCommentClickListener) {
        this.owner = deleteCommentClickListener;
    }

    @Override
    public void onAction(Object object) {
        DeleteCommentClickListener deleteCommentClickListener = this.owner;
        if (deleteCommentClickListener.callback != null) {
            this.owner.callback.onAction(deleteCommentClickListener.message);
        }
        try {
            if (!ImageLoader.isContextDestroyed(this.owner.activity)) {
                this.owner.dialog.dismiss();
            }

        } catch (Exception e) {
        }
    }
}
