/*
 * Shows a full-screen editor for the user's playlists of one type, where rows can be
 * multi-selected, deleted from a local cache, or reordered by long-press drag and saved.
 * showEditDialog debounces taps, then builds the dialog, the adapter with drag handling, the
 * select-all toggle and the delete action, in that order, before showing it. Static fields hold
 * per-open state. selectAllState is shared by the select-all button and the adapter's selection
 * listener. sortChanged is set by dragging and tells SaveClickListener whether a reordered
 * my-playlist list must be sent to the server through saveSortedCols. Each new open resets both.
 */
package com.obrerel.kit.widget.BlurCommonDialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ActionCallback;
import app.image.ImageLoader;
import app.net.ApiClient;
import app.net.ErrorObserver;
import app.evl.tracking.EvlTracker;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import skin.SkinManager;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.function.DialogHelper;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.model.Col;
import com.obrerel.model.net.CommonCode;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.LocalColCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.library.adapter.EditPlaylistCreateOrDownlaodAdapter;
import com.obrerel.ui.library.fragment.LibMyPlaylistsFragment;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.UiUtils;
import com.obrerel.lib.util.GzipUtil;
import com.galviza.obrerel.lite.R;

import java.util.ArrayList;
import java.util.List;

public class PlaylistEditDialog {

    /**
     * Time of the last accepted showEditDialog call, in milliseconds since the epoch. It is used
     * only for the 500 ms debounce.
     */
    private static long lastClickTime = 0L;
    /**
     * Becomes true once any drag move happens in the current editor. It is reset in createAdapter
     * and read by SaveClickListener.
     */
    static boolean sortChanged;

    /**
     * Single-element holder for whether select-all is on, so the anonymous listeners can read and
     * flip it. bindSelectAll resets it to false on each open.
     */
    static final boolean[] selectAllState = new boolean[1];

    /**
     * Wires the select-all row as a toggle. Turning it off clears every row and reports a count of
     * 0. Turning it on selects every row and reports adapter.getSelectCount(), not the list size.
     */
    private static void bindSelectAll(
            final Dialog dialog,
            final Activity activity,
            final EditPlaylistCreateOrDownlaodAdapter adapter,
            final String type) {
        RecyclerView recycler = dialog.findViewById(R.id.recycler);
        ImageView editAllIb = dialog.findViewById(R.id.ib_edit_all);
        selectAllState[0] = false;
        dialog.findViewById(R.id.layoutSelectAll)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (selectAllState[0]) {
                                    selectAllState[0] = false;
                                    adapter.setSelectStatusAll(false);
                                    recycler.getAdapter().notifyDataSetChanged();
                                    // The icon and its tint change together: the unselected icon
                                    // takes imgColor3 and the selected one imgColor2, matching the
                                    // adapter listener in createAdapter.
                                    editAllIb.setImageResource(R.drawable.icon_edit_chose_n);
                                    SkinManager.getInstance()
                                            .setImageTint(editAllIb, SkinAttribute.imgColor3);
                                    updateSelectionUi(dialog, activity, 0);
                                } else {
                                    selectAllState[0] = true;
                                    adapter.setSelectStatusAll(true);
                                    recycler.getAdapter().notifyDataSetChanged();
                                    editAllIb.setImageResource(R.drawable.icon_edit_selected);
                                    SkinManager.getInstance()
                                            .setImageTint(editAllIb, SkinAttribute.imgColor2);

                                    updateSelectionUi(dialog, activity, adapter.getSelectCount());
                                }
                            }
                        });
    }

    /**
     * Creates the full-screen dialog with the black system-bar setup and the playlists title; the
     * caller wires everything else.
     */
    private static Dialog createDialog(final Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        LoginDialogHelper.setupDialogWindow(dialog, activity, R.color.black);
        dialog.setContentView(R.layout.dialog_playlist_selected_edit_layout);
        TextView titleTv = dialog.findViewById(R.id.tv_title);
        titleTv.setText(activity.getString(R.string.playlists));
        return dialog;
    }

    /**
     * Builds the adapter over a copy of the playlists of the given type, and attaches drag
     * reordering and the back and save handlers. The copy is a new ArrayList, so drag swaps
     * reorder it without touching the list that getColsByType returned; this same copy is passed
     * to SaveClickListener.
     */
    private static EditPlaylistCreateOrDownlaodAdapter createAdapter(
            final Activity activity,
            final Dialog dialog,
            final ActionCallback actionCallback,
            final String type) {
        // Each open starts with no pending reorder.
        sortChanged = false;
        List<Col> cols = new ArrayList<>();
        cols.addAll(LibMyPlaylistsFragment.getColsByType(type));
        // The total row count is captured once. A delete closes the dialog, so this count stays
        // valid for the selection listener.
        final int aLlCount = cols.size();
        ImageView editAllIb = dialog.findViewById(R.id.ib_edit_all);

        final EditPlaylistCreateOrDownlaodAdapter adapter =
                new EditPlaylistCreateOrDownlaodAdapter(activity, null, cols, type);
        adapter.setOprModelSelListener(
                new ActionCallback() {
                    @Override
                    public void onAction(Object object) {
                        // Each selection change updates the count label and then syncs the
                        // select-all icon. With 5 rows, selecting the fifth gives 5 == 5 and turns
                        // select-all on; deselecting any one gives 4 and turns it off.
                        updateSelectionUi(dialog, activity, adapter.getSelectCount());
                        int selectCount = adapter.getSelectCount();
                        if (aLlCount == selectCount) {
                            editAllIb.setImageResource(R.drawable.icon_edit_selected);
                            SkinManager.getInstance()
                                    .setImageTint(editAllIb, SkinAttribute.imgColor2);
                            selectAllState[0] = true;
                        } else {
                            editAllIb.setImageResource(R.drawable.icon_edit_chose_n);
                            SkinManager.getInstance()
                                    .setImageTint(editAllIb, SkinAttribute.imgColor3);
                            selectAllState[0] = false;
                        }
                    }
                });
        RecyclerView recyclerView = dialog.findViewById(R.id.recycler);
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        final List<Col> finalCols = cols;
        ItemTouchHelper itemTouchHelper =
                new ItemTouchHelper(
                        new ItemTouchHelper.Callback() {
                            @Override
                            public boolean onMove(
                                    RecyclerView recyclerView,
                                    RecyclerView.ViewHolder source,
                                    RecyclerView.ViewHolder target) {
                                // A sort click is reported on every onMove call, so a single long
                                // drag across several rows can report several clicks.
                                String tab = "FavouriteMusic";
                                String sub = "MyPlaylists";
                                String label =
                                        String.format(
                                                "LIB_TAB_%1$s_TAB_%2$s_BUT_MULTSORT_CLICK",
                                                tab, sub);
                                EvlTracker.getInstance().reportClick(label);
                                // The backing list is swapped in place and the adapter is told
                                // about the move, which keeps finalCols in the order shown on
                                // screen for Save to submit. Returning false means ItemTouchHelper
                                // does not call onMoved, because the move is already done here.
                                java.util.Collections.swap(
                                        finalCols,
                                        source.getAdapterPosition(),
                                        target.getAdapterPosition());
                                adapter.notifyItemMoved(
                                        source.getAdapterPosition(), target.getAdapterPosition());
                                sortChanged = true;
                                return false;
                            }

                            @Override
                            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {}

                            // A long press on a row starts the drag.
                            @Override
                            public boolean isLongPressDragEnabled() {
                                return true;
                            }

                            @Override
                            public int getMovementFlags(RecyclerView r, RecyclerView.ViewHolder v) {
                                int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                                int swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                                return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
                            }
                        });

        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Back closes the editor without saving. Any reorder is dropped and actionCallback does
        // not run.
        dialog.findViewById(R.id.btn_back)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

        TextView btnDone = dialog.findViewById(R.id.btn_done);
        // The done button's background must be a GradientDrawable for this cast; it is recolored
        // to imgColor2_b.
        GradientDrawable gd = (GradientDrawable) btnDone.getBackground();
        gd.setColor(btnDone.getContext().getResources().getColor(R.color.imgColor2_b));
        btnDone.setText(R.string.save);
        // The listener holds finalCols itself, so at click time it sees the order left by any
        // drags.
        btnDone.setOnClickListener(
                new SaveClickListener(type, activity, dialog, actionCallback, finalCols));
        return adapter;
    }

    /**
     * Wires the delete-selected button to a confirm dialog whose callback removes the selected
     * playlists.
     */
    private static void bindDeleteAction(
            final Activity activity,
            final Dialog dialog,
            final EditPlaylistCreateOrDownlaodAdapter adapter,
            final ActionCallback actionCallback,
            final String type) {
        ActionCallback deleteCallback =
                new ActionCallback() {
                    @Override
                    public void onAction(Object object) {
                        // Removal depends on the type. my-playlist entries leave the local Col
                        // cache and downloads leave the wrapper cache. Any other type removes
                        // nothing, yet the success toast, the callback and the dismissal still
                        // happen.
                        List<Col> selectDatas = adapter.getSelectDatas();
                        if (type.equals("playlist_my_playlist")) {
                            UserManager.getInstance().getLocalColCache().removeCols(selectDatas);
                        } else if (type.equals("playlist_download")) {
                            ItemCache.getInstance().getWrapperCache().removeCols(selectDatas);
                        }
                        ToastUtils.showToastResId(R.string.deleted_success);
                        // The label is refreshed with the remaining count from getColsByType
                        // before the dialog closes.
                        updateSelectionUi(
                                dialog,
                                activity,
                                LibMyPlaylistsFragment.getColsByType(type).size());
                        if (actionCallback != null) {
                            actionCallback.onAction(null);
                        }
                        dialog.dismiss();
                    }
                };

        TextView removeTx = dialog.findViewById(R.id.remove_tx);
        removeTx.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With nothing selected the button does nothing, which matches the grey
                        // color updateSelectionUi gives it at a count of 0.
                        if (adapter.getSelectCount() <= 0) {
                            return;
                        }
                        String tab = "FavouriteMusic";
                        String sub = "MyPlaylists";
                        String label =
                                String.format(
                                        "LIB_TAB_%1$s_TAB_%2$s_BUT_MULTDELETE_CLICK", tab, sub);
                        EvlTracker.getInstance().reportClick(label);
                        // Both texts get {$targetNumber} replaced by the selection count. More
                        // than one selection uses delete_playlist, and exactly one uses
                        // delete_single_playlist; for 3 selected, the plural text shows 3.
                        String content =
                                MusicApplication.getAppContext()
                                        .getString(R.string.delete_single_playlist);
                        content =
                                FormatUtils.replaceIfNotEmpty(
                                        "{$targetNumber}",
                                        adapter.getSelectCount() + "",
                                        content);
                        String pluralContent =
                                MusicApplication.getAppContext().getString(R.string.delete_playlist);
                        pluralContent =
                                FormatUtils.replaceIfNotEmpty(
                                        "{$targetNumber}",
                                        adapter.getSelectCount() + "",
                                        pluralContent);
                        if (adapter.getSelectCount() > 1) {
                            // The payload is null because deleteCallback reads the selection from
                            // the adapter.
                            DialogHelper.showConfirmDialog(activity, pluralContent, deleteCallback, null);
                        } else {
                            DialogHelper.showConfirmDialog(activity, content, deleteCallback, null);
                        }
                    }
                });
    }

    /**
     * Sets the count label and the delete button's look from a selection count. Zero clears the
     * label; any other count goes through formatPluralTarget with the singular and plural
     * templates. Counts of 1 or more color the button text and its top drawable with textColor4,
     * and lower counts use textColor7. Index 1 of getCompoundDrawables is the top drawable, so
     * remove_tx must have one.
     */
    private static void updateSelectionUi(final Dialog dialog, Activity activity, int count) {
        TextView editCountTv = dialog.findViewById(R.id.edit_count_tx);
        TextView removeTx = dialog.findViewById(R.id.remove_tx);
        if (count == 0) {
            editCountTv.setText(null);
        } else {
            String editCountFmt =
                    FormatUtils.formatPluralTarget(
                            count,
                            activity.getString(R.string.single_replace_favourites_playlist_count),
                            MusicApplication.getAppContext()
                                    .getString(R.string.replace_favourites_playlist_count));
            editCountTv.setText(editCountFmt);
        }
        if (count >= 1) {
            removeTx.setTextColor(SkinAttribute.textColor4);
            removeTx.getCompoundDrawables()[1].setColorFilter(
                    SkinAttribute.textColor4, PorterDuff.Mode.SRC_ATOP);
        } else {
            removeTx.setTextColor(SkinAttribute.textColor7);
            removeTx.getCompoundDrawables()[1].setColorFilter(
                    SkinAttribute.textColor7, PorterDuff.Mode.SRC_ATOP);
        }
        removeTx.setText(R.string.delete_selected);
    }

    public static void showEditDialog(
            final Activity activity, final ActionCallback actionCallback, final String type) {
        // Ignore repeated taps within 500 ms
        long timeD = System.currentTimeMillis() - lastClickTime;
        // lastClickTime changes only on accepted calls, so with taps at 0, 300 and 600 ms the
        // second tap is dropped and the third opens the editor. Requiring timeD > 0 lets a call
        // through when the clock shows the same millisecond or has gone backwards.
        if (timeD > 0 && timeD < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        String label =
                String.format(
                        "LIB_TAB_%1$s_TAB_%2$s_BUT_MULTSELECT_CLICK",
                        "FavouriteMusic", "MyPlaylists");
        EvlTracker.getInstance().reportClick(label);
        // bindSelectAll and bindDeleteAction need the adapter returned by createAdapter.
        // updateSelectionUi(0) first shows the empty label and the grey delete button.
        final Dialog dialog = createDialog(activity);
        updateSelectionUi(dialog, activity, 0);
        final EditPlaylistCreateOrDownlaodAdapter adapter =
                createAdapter(activity, dialog, actionCallback, type);
        bindSelectAll(dialog, activity, adapter, type);
        bindDeleteAction(activity, dialog, adapter, actionCallback, type);
        showWithAnimation(dialog);
    }

    private static void showWithAnimation(Dialog dialog) {
        if (dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(R.style.AnimBottom);
        }
        dialog.show();
    }

    /**
     * Sends the new playlist order to the server and, on a zero code, stores it in the local Col
     * cache. A null list returns before the waiting dialog appears.
     */
    static void saveSortedCols(
            final Activity activity,
            final Dialog dialog,
            final ActionCallback actionCallback,
            final List<Col> cols) {
        if (cols == null) {
            return;
        }

        Dialog loading = UiUtils.showWaitingDialog(activity, activity.getString(R.string.submit_dot));
        final Dialog loadingDialog = loading;

        // Only non-empty IDs are sent, in list order. For example, IDs 11, empty and 12 give the
        // JSON array ["11","12"], which is then gzip-compressed into the request string.
        com.google.gson.JsonArray params = new com.google.gson.JsonArray();
        for (Col col : cols) {
            if (TextUtils.isEmpty(col.getColID())) {
                continue;
            }
            params.add(col.getColID());
        }
        String data = GzipUtil.compress(params.toString());
        ApiClient.getMainApi()
                .sortCols(data)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(
                        new ErrorObserver<CommonCode>() {
                            @Override
                            protected void onFailure(ResultException ex) {
                                // A request error closes both the waiting dialog and the editor,
                                // so the reorder is discarded. The toast and the dismissals happen
                                // only while the activity is alive.
                                if (!ImageLoader.isContextDestroyed(activity)) {
                                    ToastUtils.postToastText(ex.getDesc());
                                    loadingDialog.dismiss();
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            protected void onData(CommonCode commonCode) {
                                // Only code 0 updates the local cache. For a nonzero code the
                                // server's message is shown and only the loading dialog closes;
                                // the edit dialog stays open and the callback does not run.
                                if (commonCode.getCode() != 0) {
                                    if (!ImageLoader.isContextDestroyed(activity)) {
                                        ToastUtils.postToastText(commonCode.getDesc());
                                        loadingDialog.dismiss();
                                    }
                                    return;
                                }
                                if (commonCode.getCode() == 0) {
                                    LocalColCache localColCache =
                                            UserManager.getInstance().getLocalColCache();

                                    if (localColCache != null) {
                                        // replaceCols receives the full list, including any
                                        // entries whose empty IDs were left out of the request.
                                        // The cache is updated even when the activity is gone;
                                        // only the UI steps below are skipped.
                                        localColCache.replaceCols(cols);
                                    }
                                }
                                if (!ImageLoader.isContextDestroyed(activity)) {
                                    loadingDialog.dismiss();
                                    dialog.dismiss();
                                    if (null != actionCallback) {
                                        actionCallback.onAction(null);
                                    }
                                }
                            }
                        });
    }
}
