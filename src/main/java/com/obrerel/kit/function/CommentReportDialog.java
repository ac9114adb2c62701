/*
 * Shows a full-screen comment report dialog with a report row and a cancel view, and returns it.
 * Tapping report dismisses the dialog and passes the comment to the callback; cancel only
 * dismisses.
 */
package com.obrerel.kit.function;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import app.core.ActionCallback;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.model.Comment;
import skin.SkinManager;
import com.galviza.obrerel.lite.R;

public class CommentReportDialog {
    /**
     * With a null callback, tapping report does nothing and the dialog stays open.
     */
    private static void onReportConfirmed(ActionCallback onRemovedListener,
                                          Dialog dialog, Comment comment, View v) {
        if (null != onRemovedListener) {
            dialog.dismiss();
            onRemovedListener.onAction(comment);
        }
    }

    private static void onCancelClicked(Dialog dialog, View v) {
        dialog.dismiss();
    }

    public static Dialog showReportDialog(Activity context, Comment comment,
                                          ActionCallback onRemovedListener) {

        // context must be a BaseActivity, because the dialog is cast and registered with it before
        // setup.
        Dialog dialog = new Dialog(context, R.style.Dialog_Fullscreen);
        ((BaseActivity) context).setDialog(dialog);
        DialogHelper.setupDialogWindow(dialog, context, R.color.black);

        dialog.setContentView(R.layout.dialog_comment_report);
        dialog.findViewById(R.id.dialog_layout);
        View report_layout = dialog.findViewById(R.id.report_layout);
        SkinManager.getInstance().setRoundedBackground(report_layout);
        dialog.findViewById(R.id.report_layout).setOnClickListener(
                v -> onReportConfirmed(onRemovedListener, dialog, comment, v));
        dialog.findViewById(R.id.cancel_view).setOnClickListener(v -> onCancelClicked(dialog, v));
        dialog.show();
        return dialog;
    }


}
