/*
 * Builds and shows a full-screen action menu for a comment attached to a message, and carries out
 * the report action it offers. showMessageCommentMore inflates the layout and labels the "view
 * target" row from the comment's target type and the message's Col. It then wires each row: cancel
 * and the outer layout dismiss; the target row navigates or calls blogCallback; reply calls
 * replyCallback; view-comment opens CommentActivity; delete goes through
 * DeleteCommentClickListener; and report goes through onReportClicked, a login check, a confirm
 * dialog and a network request. Every handler captures the Activity passed in, and dismissals are
 * skipped while ImageLoader reports that activity destroyed.
 */
package com.obrerel.kit.widget.BlurCommonDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.ActionCallback;
import app.image.ImageLoader;
import app.net.ErrorObserver;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import skin.SkinManager;

import com.obrerel.common.base.BaseActivity;
import com.obrerel.kit.function.CommonCodeApi;
import com.obrerel.kit.function.DialogHelper;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.model.Col;
import com.obrerel.model.Comment;
import com.obrerel.model.net.CommonCode;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.storage.db.Message;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.comment.activity.CommentActivity;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.util.NavigationUtils;
import com.obrerel.util.ToastUtils;
import com.galviza.obrerel.lite.R;

public class CommentMoreDialog {

    /**
     * Receives the payload returned by the confirm dialog. Only a Comment payload triggers a
     * report, so any other object, including null, is ignored.
     */
    private static void handleReportConfirm(Activity activity, Object obj) {
        if (obj instanceof Comment) {
            reportComment(activity, (Comment) obj);
        }
    }

    /**
     * Does nothing unless the activity is a BaseActivity. The menu is dismissed first, so it does
     * not stay behind either the login dialog or the confirm dialog.
     */
    private static void onReportClicked(
            Activity activity, Dialog dialog, Comment comment, View v) {
        if (activity instanceof BaseActivity) {
            dialog.dismiss();
            if (!UserManager.getInstance().isLoggedIn()) {
                LoginDialogHelper.showLoginDialog(activity);
                return;
            }
            // The comment is handed to the confirm dialog as its payload and comes back to
            // handleReportConfirm as obj when the user confirms.
            DialogHelper.showSkinnedConfirmDialog(
                    activity,
                    activity.getResources().getString(R.string.report_comment_sure),
                    obj -> handleReportConfirm(activity, obj),
                    comment);
        }
    }

    /**
     * Sends the report as a CommonCodeApi request for the comment's ID with typeTwo. The call runs
     * on the io scheduler and both callbacks run on the main thread, where they post toasts.
     */
    private static void reportComment(Activity activity, Comment comment) {
        CommonCodeApi.fetchCommonCode(comment.getCommentID(), CommonCodeApi.typeTwo)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(
                        new ErrorObserver<CommonCode>() {
                            @Override
                            protected void onFailure(ResultException ex) {
                                // On failure the server's description is shown only when one
                                // exists; otherwise the user sees no message.
                                if (ex != null && !TextUtils.isEmpty(ex.getDesc())) {
                                    ToastUtils.postToastText(ex.getDesc());
                                }
                            }

                            @Override
                            protected void onData(CommonCode code) {
                                // A null code, or one that is not a success, shows nothing. Only a
                                // success shows the "reported" toast.
                                if (code != null && code.isSuccess()) {
                                    ToastUtils.postToastText(
                                            activity.getResources()
                                                    .getString(R.string.reported));
                                }
                            }
                        });
    }

    /**
     * Adds FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS to the dialog window when it has one, so the window
     * draws the system bar backgrounds itself. Any exception is swallowed and the dialog is built
     * without the flag.
     */
    public static void addWindowFlag(Dialog alertDialog, Activity activity, int color) {
        try {
            Window window = alertDialog.getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        } catch (Exception ignored) {
        }
    }

    public static void showMessageCommentMore(
            final Activity activity,
            final ActionCallback replyCallback,
            final Message message,
            final ActionCallback blogCallback,
            final ActionCallback finishCallback,
            final ActionCallback deleteCallback) {
        // The full-screen style and the window flag are applied before setContentView. The skin
        // background is applied to the content layout right after inflation.
        final Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        addWindowFlag(dialog, activity, R.color.black);
        dialog.setContentView(R.layout.dialog_message_comment_more_layout);
        RelativeLayout layout = dialog.findViewById(R.id.dialog_cancel_layout);
        SkinManager.getInstance()
                .applyBackgroundColor(dialog.findViewById(R.id.dialog_content_layout));

        // ViewTxt is the "view target" row. The same view is hidden below for MUSIC targets and
        // later given the navigation listener.
        TextView ViewTxt = dialog.findViewById(R.id.msg_form_tx);
        // A null message, or a message without a comment, returns here before any listener is
        // bound. In that case the dialog is created but never shown.
        if (null == message) {
            return;
        }

        final Comment comment = message.getComment();

        if (null == comment) {
            return;
        }

        // The label follows the target type. For COL, colType 2 picks the artist label, 5 picks
        // the album label and any other value picks the playlist label. VIDEO and EXCLUSIVE have
        // their own labels. For any other target type, the message command CMD_PLAYLIST_CM picks
        // the playlist label, and anything else keeps the layout's default text.
        if (message.getComment().getTargetType().equals("COL")) {
            Col col = message.getCol();

            if (col.getColType() == 2) {
                ViewTxt.setText(R.string.view_the_artist);
            } else if (col.getColType() == 5) {
                ViewTxt.setText(R.string.view_the_album);
            } else {
                ViewTxt.setText(R.string.view_the_playlist);
            }
        } else if (message.getComment().getTargetType().equals("VIDEO")) {
            ViewTxt.setText(R.string.view_the_video);
        } else if (message.getComment().getTargetType().equals("EXCLUSIVE")) {
            ViewTxt.setText(R.string.view_the_blog);
        } else if (message.getCmd().equals("CMD_PLAYLIST_CM")) {
            ViewTxt.setText(R.string.view_the_playlist);
        }

        // For MUSIC targets the row is hidden, so its click listener cannot be reached.
        if (comment.getTargetType().equals("MUSIC")) {
            dialog.findViewById(R.id.msg_form_tx).setVisibility(View.GONE);
        }

        // Cancel and the outer layout behave the same way: they dismiss unless the activity is
        // reported destroyed, and they swallow any exception from dismiss.
        dialog.findViewById(R.id.item_cancle_layout)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (!ImageLoader.isContextDestroyed(activity)) {
                                        dialog.dismiss();
                                    }

                                } catch (Exception e) {
                                }
                            }
                        });
        layout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (!ImageLoader.isContextDestroyed(activity)) {
                                dialog.dismiss();
                            }

                        } catch (Exception e) {
                        }
                    }
                });

        dialog.findViewById(R.id.msg_form_tx)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Navigation casts the activity to BaseActivity to get its source
                                // data, so this row needs a BaseActivity. For colType 2, the
                                // target ID opens the artist page. For other types, a new Col
                                // holding only the target ID (as a string) and the type is built
                                // for the Col page.
                                if (comment.getTargetType().equals("COL")) {
                                    Col col = message.getCol();
                                    if (col.getColType() == 2) {
                                        ArtistsDetailActivity.launchAndTrack(activity,
                                                "" + message.getComment().getTargetID(),
                                                ((BaseActivity) activity).getSourceData(), true);
                                    } else {
                                        Col c = new Col();
                                        c.setColID("" + message.getComment().getTargetID());
                                        c.setColType(col.getColType());
                                        DetailColActivity.startColPageSimple(activity, c,
                                                ((BaseActivity) activity).getSourceData(),
                                                true);
                                    }
                                    try {
                                        if (!ImageLoader.isContextDestroyed(activity)) {
                                            dialog.dismiss();
                                        }

                                    } catch (Exception e) {
                                    }
                                } else if (comment.getTargetType().equals("VIDEO")) {
                                    // Opens the video detail with the message's Video source and
                                    // the target ID, so a VIDEO comment's message must carry a
                                    // Video.
                                    NavigationUtils.openVideoDetail(
                                            activity,
                                            message.getVideo().getVideoSource(),
                                            String.valueOf(message.getComment().getTargetID()),
                                            false,
                                            ((BaseActivity) activity).getSourceData());
                                    try {
                                        if (!ImageLoader.isContextDestroyed(activity)) {
                                            dialog.dismiss();
                                        }

                                    } catch (Exception e) {
                                    }
                                } else if (comment.getTargetType().equals("EXCLUSIVE")) {
                                    // EXCLUSIVE targets are not opened here; blogCallback receives
                                    // the whole message.
                                    if (null != blogCallback) {
                                        blogCallback.onAction(message);
                                    }
                                    try {
                                        if (!ImageLoader.isContextDestroyed(activity)) {
                                            dialog.dismiss();
                                        }

                                    } catch (Exception e) {
                                    }
                                }
                                // finishCallback runs after every click on this row, whichever
                                // branch ran, including target types that matched no branch.
                                if (null != finishCallback) {
                                    finishCallback.onAction(null);
                                }
                            }
                        });

        dialog.findViewById(R.id.item_reply_the_comment_layout)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The menu is closed before replyCallback receives the comment.
                                // finishCallback is not called for replies.
                                try {
                                    if (!ImageLoader.isContextDestroyed(activity)) {
                                        dialog.dismiss();
                                    }

                                } catch (Exception e) {
                                }
                                if (null != replyCallback) {
                                    replyCallback.onAction(message.getComment());
                                }
                            }
                        });
        dialog.findViewById(R.id.item_view_the_comment_layout)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // CommentActivity receives the target ID as a string, the target
                                // type, and the comment itself under fromMsgComment. Because
                                // putSerializable is used, Comment must be Serializable.
                                Intent intent = new Intent(activity, CommentActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString(
                                        "targetID", "" + comment.getTargetID());
                                bundle.putString("targetType", comment.getTargetType());

                                bundle.putSerializable("fromMsgComment", comment);
                                intent.putExtras(bundle);
                                try {
                                    if (!ImageLoader.isContextDestroyed(activity)) {
                                        dialog.dismiss();
                                    }

                                } catch (Exception e) {
                                }
                                // The activity is started even when dismissal was skipped, and
                                // then finishCallback runs.
                                activity.startActivity(intent);

                                if (null != finishCallback) {
                                    finishCallback.onAction(null);
                                }
                            }
                        });
        // Delete asks for confirmation first, and the menu stays open until the confirm action
        // dismisses it.
        dialog.findViewById(R.id.item_del_layout)
                .setOnClickListener(
                        new DeleteCommentClickListener(activity, deleteCallback, message, dialog));

        // Report is routed through onReportClicked with the non-null comment captured above.
        dialog.findViewById(R.id.item_report_layout).setOnClickListener(v -> onReportClicked(activity, dialog, comment, v));

        // The bottom animation is set before show so that it applies when the window appears.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(R.style.AnimBottom);
        }
        try {
            // Showing is skipped when the activity is reported destroyed, so no window is opened
            // on it. Exceptions from show are swallowed.
            if (!ImageLoader.isContextDestroyed(activity)) {
                dialog.show();
            }

        } catch (Exception e) {
        }
    }
}
