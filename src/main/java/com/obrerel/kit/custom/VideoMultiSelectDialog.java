/*
 * Shows a full-screen dialog that lists the given videos with checkboxes and lets the user select
 * some or all of them and pass the selection to DownloadFileDeleter.deleteVideoList after a
 * confirm dialog. showSelectDialog builds the dialog, wires the adapter, the select-all toggle and
 * the remove button, then shows it. The select-all icon, the count label and the remove button's
 * colors are kept in step from two places: the adapter's selection callback and the select-all
 * click handler. Both read and write the static selectAllState flag, which bindSelectAll resets to
 * false for each new dialog.
 */
package com.obrerel.kit.custom;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ActionCallback;
import app.evl.tracking.EvlTracker;
import com.obrerel.biz.download.utils.DownloadFileDeleter;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.kit.function.DialogHelper;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.model.Video;
import com.obrerel.model.VideoFile;
import com.obrerel.ui.comment.adapter.VideoListCommentAdapter;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.FormatUtils;
import com.galviza.obrerel.lite.R;
import skin.SkinManager;

import java.util.List;

public class VideoMultiSelectDialog {
    /**
     * Time of the last accepted showSelectDialog call, used to ignore repeat calls within 500 ms.
     */
    private static long lastShowTime;

    /**
     * Single-element array so the anonymous callback and the lambda can both flip it. Being
     * static, it is shared by every dialog this class opens.
     */
    static final boolean[] selectAllState = new boolean[1];

    /**
     * Does nothing when nothing is selected; otherwise wraps the selected videos with
     * VideoFile.newVideoFiles and passes them to DownloadFileDeleter.deleteVideoList.
     */
    private static void downloadSelected(BaseActivity activity, VideoListCommentAdapter adapter) {
        List<Video> selectDatas = adapter.getSelectDatas();
        if (selectDatas.size() > 0) {
            DownloadFileDeleter.deleteVideoList(activity, VideoFile.newVideoFiles(selectDatas));
        }
    }

    /**
     * Must run after setContentView, because it looks up the recycler and the select-all icon
     * inside the dialog's layout.
     */
    private static VideoListCommentAdapter createAdapter(
            Activity activity, List<Video> videos, Dialog dialog) {
        VideoListCommentAdapter adapter = new VideoListCommentAdapter(activity, videos, null, true);
        ActionCallback actionCallback =
                new ActionCallback() {
                    @Override
                    public void onAction(Object obj) {
                        // The callback recomputes everything from the adapter rather than from its
                        // argument, so it stays correct whatever object the adapter passes.
                        int selectCount = adapter.getSelectCount();
                        updateCountView(
                                activity, dialog, adapter.getSelectCount());
                        ImageView imageView = dialog.findViewById(R.id.ib_edit_all);
                        // The select-all icon is checked only when every listed video is selected,
                        // e.g. 3 videos with 3 selected, and the shared flag follows so the next
                        // select-all click clears instead of selects.
                        if (videos.size() == selectCount) {
                            imageView.setImageResource(R.drawable.icon_edit_selected);
                            SkinManager.getInstance()
                                    .setImageTint(imageView, SkinAttribute.imgColor2);
                            selectAllState[0] = true;
                        } else {
                            imageView.setImageResource(R.drawable.icon_edit_chose_n);
                            SkinManager.getInstance()
                                    .setImageTint(imageView, SkinAttribute.imgColor3);
                            selectAllState[0] = false;
                        }
                    }
                };
        RecyclerView recyclerView = dialog.findViewById(R.id.recycler);
        adapter.setOprModelSelListener(actionCallback);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        return adapter;
    }

    /**
     * The listener is attached to the same view that updateCountView greys out; greying is visual
     * only, so the count check below is what actually blocks an empty delete.
     */
    private static void bindDeleteAction(BaseActivity activity, Dialog dialog, VideoListCommentAdapter adapter) {
        ActionCallback confirmAction =
                new ActionCallback() {
                    @Override
                    public void onAction(Object obj) {
                        // Runs only when the user confirms; the list dialog closes after the
                        // selection has been passed on for deletion.
                        downloadSelected(activity, adapter);
                        dialog.dismiss();
                    }
                };
        dialog.findViewById(R.id.remove_tx)
                .setOnClickListener(
                        v -> {
                            if (adapter.getSelectCount() <= 0) {
                                return;
                            }
                            // The event name is built with the fixed tab name "Videos" in place of
                            // %s.
                            String eventName =
                                    String.format(
                                            "LIB_LOCAL_TAB_%s_BUT_MULTIDELETE_CLICK",
                                            "Videos");
                            EvlTracker.getInstance().reportClick(eventName);
                            // The selected count goes to formatPluralTarget together with both the
                            // singular and the plural message.
                            String message =
                                    FormatUtils.formatPluralTarget(
                                            adapter.getSelectCount(),
                                            activity.getString(R.string.delete_single_video),
                                            activity.getString(R.string.delete_videos));
                            DialogHelper.showConfirmDialog(
                                    activity,
                                    message,
                                    confirmAction,
                                    null);
                        });
    }

    private static Dialog createDialog(Activity activity) {
        // Window setup and setContentView happen here, before any findViewById call in the other
        // helpers.
        Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        LoginDialogHelper.setupDialogWindow(dialog, activity, R.color.black);
        dialog.setContentView(R.layout.dialog_playlist_selected_edit_layout);
        ((TextView) dialog.findViewById(R.id.tv_title)).setText(R.string.lib_video);
        dialog.findViewById(R.id.btn_back).setOnClickListener(v -> dialog.dismiss());
        // Back and done both just dismiss; nothing is saved on done.
        dialog.findViewById(R.id.btn_done).setOnClickListener(v -> dialog.dismiss());
        return dialog;
    }

    private static void bindSelectAll(
            Activity activity, Dialog dialog, VideoListCommentAdapter adapter) {
        ImageView imageView = dialog.findViewById(R.id.ib_edit_all);
        // Resetting here keeps a previous dialog's state from carrying over into the static flag.
        selectAllState[0] = false;
        dialog.findViewById(R.id.layoutSelectAll)
                .setOnClickListener(
                        v -> {
                            // Toggles between clearing all and selecting all; the count passed on
                            // selecting is read back from the adapter rather than taken as the
                            // list size.
                            if (selectAllState[0]) {
                                selectAllState[0] = false;
                                adapter.setSelectStatusAll(false);
                                imageView.setImageResource(R.drawable.icon_edit_chose_n);
                                SkinManager.getInstance()
                                        .setImageTint(imageView, SkinAttribute.imgColor3);
                                updateCountView(activity, dialog, 0);
                            } else {
                                selectAllState[0] = true;
                                adapter.setSelectStatusAll(true);
                                imageView.setImageResource(R.drawable.icon_edit_selected);
                                SkinManager.getInstance()
                                        .setImageTint(imageView, SkinAttribute.imgColor2);
                                updateCountView(
                                        activity,
                                        dialog,
                                        adapter.getSelectCount());
                            }
                        });
    }

    private static void updateCountView(Activity activity, Dialog dialog, int count) {
        TextView countView = dialog.findViewById(R.id.edit_count_tx);
        TextView removeView = dialog.findViewById(R.id.remove_tx);
        // Zero clears the count label; any other count goes through formatPluralTarget to choose
        // between the singular and plural strings.
        if (count == 0) {
            countView.setText(null);
        } else {
            countView.setText(
                    FormatUtils.formatPluralTarget(
                            count,
                            activity.getString(R.string.single_replace_favourites_videos_count),
                            activity.getString(R.string.replace_favourites_videos_count)));
        }
        // Under 1 the remove label and its top compound drawable (index 1 of left, top, right,
        // bottom) are tinted textColor7, otherwise textColor4. This assumes the layout gives the
        // view a top drawable.
        if (count < 1) {
            removeView.setTextColor(SkinAttribute.textColor7);
            removeView
                    .getCompoundDrawables()[1]
                    .setColorFilter(SkinAttribute.textColor7, PorterDuff.Mode.SRC_ATOP);
        } else {
            removeView.setTextColor(SkinAttribute.textColor4);
            removeView
                    .getCompoundDrawables()[1]
                    .setColorFilter(SkinAttribute.textColor4, PorterDuff.Mode.SRC_ATOP);
        }
        removeView.setText(R.string.delete_selected);
    }

    /**
     * A null list returns before anything is tracked or shown.
     */
    public static void showSelectDialog(BaseActivity activity, List<Video> list) {
        if (list == null) {
            return;
        }
        // Example: last show at 10 000 ms and a call at 10 300 ms gives 300, so the call is
        // dropped. A zero or negative difference, such as after the clock is set back, is let
        // through.
        long now = System.currentTimeMillis() - lastShowTime;
        if (now > 0 && now < 500) {
            return;
        }
        lastShowTime = System.currentTimeMillis();
        String eventName =
                String.format(
                        "LIB_LOCAL_TAB_%s_BUT_MULTISELECT_CLICK", "Videos");
        EvlTracker.getInstance().reportClick(eventName);

        Dialog dialog = createDialog(activity);
        // Puts the count label and the remove button into the empty-selection state before any
        // item is selected.
        updateCountView(activity, dialog, 0);
        VideoListCommentAdapter adapter = createAdapter(activity, list, dialog);
        bindSelectAll(activity, dialog, adapter);
        bindDeleteAction(activity, dialog, adapter);
        showWindow(dialog);
    }

    /**
     * The dialog is shown only when it has a window, since the slide-in animation is set on that
     * window first.
     */
    private static void showWindow(Dialog dialog) {
        if (dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(R.style.AnimBottom);
            dialog.show();
        }
    }
}
