/*
 * Click handler for the menu's delete row. It asks the user to confirm with the del_comment_sure
 * text, then, through a DeleteConfirmListener that points back to it, hands the message to the
 * delete callback and closes the menu.
 */
package com.obrerel.kit.widget.BlurCommonDialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import app.core.ActionCallback;

import com.obrerel.kit.function.DialogHelper;
import com.obrerel.storage.db.Message;
import com.galviza.obrerel.lite.R;

class DeleteCommentClickListener implements View.OnClickListener {
    /**
     * The fields are package-visible so that DeleteConfirmListener can read them after
     * confirmation.
     */
    final Activity activity;
    final ActionCallback callback;
    final Message message;
    final Dialog dialog;

    DeleteCommentClickListener(Activity activity, ActionCallback callback, Message message, Dialog dialog) {
        this.activity = activity;
        this.callback = callback;
        this.message = message;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Activity activity = this.activity;
        DialogHelper.showConfirmDialog(activity, activity.getString(R.string.del_comment_sure), new DeleteConfirmListener(this), this.message);
    }
}
