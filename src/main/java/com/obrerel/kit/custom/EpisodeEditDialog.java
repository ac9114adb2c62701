/*
 * Shows a full-screen sheet that slides up from the bottom, where the user selects several
 * episodes and then deletes their downloads or removes them from favourites; favourite episodes
 * can also be reordered by dragging. show() runs the steps in order: debounce, tracking, teardown
 * of any earlier sheet, dialog and view binding, label setup, adapter creation, then the
 * select-all and delete handlers, then display. The view fields, the adapter and selectAllState
 * are shared by the listeners, so bindViews must run before any step that touches a view. The type
 * argument chooses the labels, the confirmation messages, drag support and the final action.
 */
package com.obrerel.kit.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ActionCallback;
import app.core.ItemClickListener;
import app.evl.tracking.EvlTracker;
import skin.SkinManager;

import com.obrerel.biz.download.utils.DownloadFileDeleter;
import com.obrerel.biz.media.Playlist;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.function.DialogHelper;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.model.Item;
import com.obrerel.model.podcast.Episode;
import com.obrerel.storage.cache.FavoriteCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.podcast.adapter.EpisodeAdapter;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.FavoriteFmHelper;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.ToastUtils;
import com.galviza.obrerel.lite.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Instances come only from getInstance, because the constructor is private.
 */
public class EpisodeEditDialog {
    private Dialog dialog;
    private View btnBack;
    private View btnDone;
    private TextView editCountText;
    private TextView titleText;
    private RecyclerView recyclerView;
    private ImageView selectAllIcon;
    private TextView deleteSelectedLayout;
    private TextView addSelectedLayout;
    private View selectAllLayout;
    /**
     * Set from the activity's resources in createDialog before bindViews runs, because bindViews
     * paints the action buttons with it; it is the idle colour shown while nothing is selected.
     */
    private int textColorDefault;
    private EpisodeAdapter adapter;
    /**
     * Wall-clock time of the last show() that went ahead; it stays zero until then, so the first
     * call is never debounced.
     */
    private long lastShowTime;

    /**
     * True when every row is selected; the row-selection listener writes it and the select-all
     * click toggles it, and bindSelectAll resets it on each show so a new sheet starts with
     * select-all off.
     */
    private boolean[] selectAllState = new boolean[1];

    private EpisodeEditDialog() {
    }

    /**
     * Returns an empty string for a null context or a zero count, which blanks the counter;
     * otherwise it picks the plural template for counts above one and the single template for
     * exactly one, then puts the count in place of {$targetNumber}, so 3 gives the plural text
     * with 3 in it.
     */
    private String formatCountText(int count, Context context) {
        if (context == null || count == 0) return "";
        String text = context.getString(count > 1
                ? R.string.replace_total_episode_count
                : R.string.replace_total_episode_count_single);
        return FormatUtils.replaceIfNotEmpty("{$targetNumber}", "" + count, text);
    }

    /**
     * Keeps one sheet per BaseActivity in its custom-sheet slot, so repeated calls reuse the same
     * object and its debounce time; any other activity, null included, gets a fresh instance that
     * is not stored anywhere.
     */
    public static EpisodeEditDialog getInstance(Activity activity) {
        EpisodeEditDialog dialog = null;
        if (activity instanceof BaseActivity) {
            BaseActivity base = (BaseActivity) activity;
            dialog = base.getCustomSheet();
            if (dialog == null) {
                dialog = new EpisodeEditDialog();
                base.setCustomSheet(dialog);
            }
        }
        return dialog == null ? new EpisodeEditDialog() : dialog;
    }

    /**
     * Unregisters the adapter's receiver, drops the view references and dismisses the current
     * dialog; adapter is nulled before the dismiss, so the dismiss listener finds nothing left to
     * unregister.
     */
    public void release() {
        if (adapter != null) {
            adapter.unRegisterReceiver();
            adapter = null;
        }
        if (btnBack != null) btnBack = null;
        if (editCountText != null) editCountText = null;
        if (titleText != null) titleText = null;
        if (recyclerView != null) recyclerView = null;
        if (selectAllIcon != null) selectAllIcon = null;
        if (deleteSelectedLayout != null) deleteSelectedLayout = null;
        if (addSelectedLayout != null) addSelectedLayout = null;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Does nothing for a null list; drag reordering later swaps entries in this same list object,
     * so the caller's list reflects the new order.
     */
    public void show(BaseActivity activity, List<Episode> episodes, ActionCallback callback, int type) {
        if (episodes == null) return;
        // Ignore repeated calls within 500 ms
        long now = System.currentTimeMillis();
        if (lastShowTime > 0) {
            long diff = now - lastShowTime;
            // Example: an earlier show at 10,000 ms and a call at 10,300 ms give a diff of 300, so
            // the call is dropped; a diff of zero or less, as after the clock is set back, does
            // not block. Only shows that go ahead move lastShowTime, so dropped calls do not
            // extend the window.
            if (diff > 0 && diff < 500) return;
        }
        lastShowTime = System.currentTimeMillis();

        trackMultiSelect(type);
        // Tears down any sheet still open from an earlier call before the view fields are rebound
        // to the new layout.
        release();
        dialog = createDialog(activity);
        setupTexts(type, activity);

        EpisodeAdapter adapter = createAdapter(activity, episodes, type, callback);
        // The field has to be set because the dismiss listener and release() read this.adapter,
        // not the local variable.
        this.adapter = adapter;
        bindSelectAll(activity, dialog, adapter);
        bindDeleteClick(activity, dialog, adapter, episodes, callback, type);
        showDialog(dialog);
    }

    private Dialog createDialog(Activity activity) {
        Dialog dlg = new Dialog(activity, R.style.Dialog_Fullscreen);
        LoginDialogHelper.setupDialogWindow(dlg, activity, R.color.black);
        // bindViews looks up every view in this layout, so it must run after setContentView.
        dlg.setContentView(R.layout.dialog_selected_edit_layout);

        // Must come before bindViews, which tints the delete and add buttons with this colour.
        textColorDefault = activity.getResources().getColor(R.color.color_999999);
        bindViews(dlg);

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // Only Done runs the favourite-order sync; Back and the confirm action just close
                // the sheet, so the sync does not run when the sheet is left another way.
                FavoriteFmHelper.syncFavoriteOrder("My Favourite EPISODE");
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        // Fires whichever way the sheet closes, including the dismiss after a confirmed action, so
        // the adapter's receiver is unregistered even without release(); the null check covers
        // release() having done it first.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (adapter != null) {
                    adapter.unRegisterReceiver();
                    adapter = null;
                }
            }
        });
        return dlg;
    }

    private void bindViews(Dialog dlg) {
        btnBack = dlg.findViewById(R.id.btn_back);
        btnDone = dlg.findViewById(R.id.btn_done);
        editCountText = dlg.findViewById(R.id.edit_count_tx);
        titleText = dlg.findViewById(R.id.tv_title);
        recyclerView = dlg.findViewById(R.id.recycler);
        selectAllIcon = dlg.findViewById(R.id.ib_edit_all);
        selectAllLayout = dlg.findViewById(R.id.layoutSelectAll);
        deleteSelectedLayout = dlg.findViewById(R.id.edit_delete_selected_layout);
        addSelectedLayout = dlg.findViewById(R.id.edit_add_selected_layout);

        // Buttons start in the idle colour; the text and every compound drawable are tinted, and
        // empty drawable slots are skipped.
        SkinManager.getInstance().setTextColor2(deleteSelectedLayout, textColorDefault);
        SkinManager.getInstance().setTextColor2(addSelectedLayout, textColorDefault);
        for (Drawable drawable : deleteSelectedLayout.getCompoundDrawables()) {
            if (drawable != null) drawable.setColorFilter(textColorDefault, PorterDuff.Mode.SRC_ATOP);
        }
        for (Drawable drawable : addSelectedLayout.getCompoundDrawables()) {
            if (drawable != null) drawable.setColorFilter(textColorDefault, PorterDuff.Mode.SRC_ATOP);
        }
    }

    private void setupTexts(int type, Activity activity) {
        titleText.setText(R.string.tab_eipsode);
        editCountText.setText(formatCountText(0, activity));
        // The add button stays hidden for every type, although later colour changes still apply to
        // it.
        addSelectedLayout.setVisibility(View.GONE);

        // Library lists are checked first and get the delete label; otherwise types 3 and 2 get
        // the remove label, and any other type keeps the layout's own text.
        if (Playlist.isLibraryList(type)) {
            deleteSelectedLayout.setText(activity.getString(R.string.delete_selected));
        } else if (type == 3 || type == 2) {
            deleteSelectedLayout.setText(activity.getString(R.string.remove));
        }
    }

    private EpisodeAdapter createAdapter(BaseActivity activity, List<Episode> episodes, int type, ActionCallback callback) {
        EpisodeAdapter adapter = new EpisodeAdapter(activity, episodes, "0", type);
        adapter.setEditMode(true);

        adapter.setOprModelSelListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object obj) {
                // Runs on each row selection change: it recounts the selected rows, updates the
                // counter, sets both buttons to the idle colour at zero or the active skin colour
                // otherwise, and turns select-all on only when the count equals the list size, as
                // with 5 of 5.
                int validSelectCount = adapter.getSelectCount();
                editCountText.setText(formatCountText(validSelectCount, activity));
                if (validSelectCount == 0) {
                    SkinManager.getInstance().setTextColor2(deleteSelectedLayout, textColorDefault);
                    SkinManager.getInstance().setTextColor2(addSelectedLayout, textColorDefault);
                    for (Drawable drawable : deleteSelectedLayout.getCompoundDrawables()) {
                        if (drawable != null) drawable.setColorFilter(textColorDefault, PorterDuff.Mode.SRC_ATOP);
                    }
                    for (Drawable drawable : addSelectedLayout.getCompoundDrawables()) {
                        if (drawable != null) drawable.setColorFilter(textColorDefault, PorterDuff.Mode.SRC_ATOP);
                    }
                } else {
                    SkinManager.getInstance().setTextColor2(deleteSelectedLayout, SkinAttribute.textColor4);
                    SkinManager.getInstance().setTextColor2(addSelectedLayout, SkinAttribute.textColor4);
                    for (Drawable drawable : deleteSelectedLayout.getCompoundDrawables()) {
                        if (drawable != null) drawable.setColorFilter(SkinAttribute.textColor4, PorterDuff.Mode.SRC_ATOP);
                    }
                    for (Drawable drawable : addSelectedLayout.getCompoundDrawables()) {
                        if (drawable != null) drawable.setColorFilter(SkinAttribute.textColor4, PorterDuff.Mode.SRC_ATOP);
                    }
                }
                if (episodes.size() == validSelectCount) {
                    selectAllIcon.setImageResource(R.drawable.icon_edit_selected);
                    SkinManager.getInstance().setImageTint(selectAllIcon, SkinAttribute.imgColor2);
                    selectAllState[0] = true;
                } else {
                    selectAllIcon.setImageResource(R.drawable.icon_edit_chose_n);
                    SkinManager.getInstance().setImageTint(selectAllIcon, SkinAttribute.imgColor3);
                    selectAllState[0] = false;
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        if (type == 2) {
            // Favourite episodes can be reordered by dragging; the new order is saved to the cache
            ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
                @Override
                public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    // Only vertical movement is allowed, which matches the vertical list layout.
                    final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    return makeMovementFlags(dragFlags, dragFlags);
                }

                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    // The reorder click is reported on every move step, not once per drag.
                    String key = String.format("LIB_TAB_%1$s_TAB_%2$s_BUT_MULTSORT_CLICK", "FavouritePodcasts", "Episodes");
                    EvlTracker.getInstance().reportClick(key);

                    // Each call covers one step, as the dragged row passes a neighbour, so
                    // swapping the two entries keeps the list and the adapter in step.
                    int fromPosition = viewHolder.getAdapterPosition();
                    int toPosition = target.getAdapterPosition();
                    Collections.swap(episodes, fromPosition, toPosition);
                    adapter.notifyItemMoved(fromPosition, toPosition);

                    FavoriteCache cache = UserManager.getInstance().getFavoriteCache();
                    // The whole EPISODE set in the favourite cache is cleared and rebuilt from the
                    // list in its new order on every step, so a drag past four rows rewrites it
                    // four times.
                    cache.clearType("EPISODE");
                    List<Item> items = new ArrayList<>();
                    for (Episode episode : episodes) {
                        items.add(episode);
                    }
                    cache.addItems(items);
                    // Lets the caller refresh after each order change; a null callback is skipped.
                    if (callback != null)
                        callback.onAction(null);
                    return false;
                }

                @Override
                public boolean isLongPressDragEnabled() {
                    return true;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                }
            });
            helper.attachToRecyclerView(recyclerView);
        }
        return adapter;
    }

    private void bindSelectAll(BaseActivity activity, Dialog dialog, EpisodeAdapter adapter) {
        // The row listener also writes this flag, so a select-all click acts on the state left by
        // the last row change.
        selectAllState[0] = false;
        selectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning select-all off deselects every row, blanks the counter and sets the idle
                // colours; turning it on selects every row and applies the active colours.
                if (selectAllState[0]) {
                    selectAllState[0] = false;
                    editCountText.setText(formatCountText(0, activity));
                    adapter.setSelectStatusAll(selectAllState[0]);
                    recyclerView.getAdapter().notifyDataSetChanged();
                    selectAllIcon.setImageResource(R.drawable.icon_edit_chose_n);
                    SkinManager.getInstance().setImageTint(selectAllIcon, SkinAttribute.imgColor3);
                    SkinManager.getInstance().setTextColor2(deleteSelectedLayout, textColorDefault);
                    SkinManager.getInstance().setTextColor2(addSelectedLayout, textColorDefault);
                    for (Drawable drawable : deleteSelectedLayout.getCompoundDrawables()) {
                        if (drawable != null) drawable.setColorFilter(textColorDefault, PorterDuff.Mode.SRC_ATOP);
                    }
                    for (Drawable drawable : addSelectedLayout.getCompoundDrawables()) {
                        if (drawable != null) drawable.setColorFilter(textColorDefault, PorterDuff.Mode.SRC_ATOP);
                    }
                } else {
                    selectAllState[0] = true;
                    adapter.setSelectStatusAll(selectAllState[0]);
                    recyclerView.getAdapter().notifyDataSetChanged();
                    selectAllIcon.setImageResource(R.drawable.icon_edit_selected);
                    SkinManager.getInstance().setImageTint(selectAllIcon, SkinAttribute.imgColor2);
                    // The counter shows the adapter's total item count rather than getSelectCount,
                    // so 7 rows give the plural text with 7.
                    editCountText.setText(formatCountText(recyclerView.getAdapter().getItemCount(), activity));
                    SkinManager.getInstance().setTextColor2(deleteSelectedLayout, SkinAttribute.textColor4);
                    SkinManager.getInstance().setTextColor2(addSelectedLayout, SkinAttribute.textColor4);
                    for (Drawable drawable : deleteSelectedLayout.getCompoundDrawables()) {
                        if (drawable != null) drawable.setColorFilter(SkinAttribute.textColor4, PorterDuff.Mode.SRC_ATOP);
                    }
                    for (Drawable drawable : addSelectedLayout.getCompoundDrawables()) {
                        if (drawable != null) drawable.setColorFilter(SkinAttribute.textColor4, PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }
        });
    }

    private void bindDeleteClick(BaseActivity activity, Dialog dialog, EpisodeAdapter adapter, List<Episode> episodes, ActionCallback callback, int type) {

        // The type's action runs before the dismiss, so the selection is read before the dismiss
        // listener releases the adapter.
        ActionCallback callbackConfirm = new ActionCallback() {
            @Override
            public void onAction(Object obj) {
                dispatchAction(activity, dialog, adapter, callback, type);
                dialog.dismiss();
            }
        };
        deleteSelectedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, the click is ignored and no confirmation appears.
                if (adapter.getSelectCount() <= 0) return;
                String message = "";
                String reportKey = null;
                // Library lists use delete texts, and types 3 and 2 use remove texts; each has a
                // plural template for more than one selection and a single template for exactly
                // one, with the count put in. For any other type the message stays empty.
                if (Playlist.isLibraryList(type)) {
                    reportKey = String.format("LIB_TAB_%1$s_TAB_%2$s_BUT_MULTDELETE_CLICK", "FavouritePodcasts", "Downloads");
                    if (adapter.getSelectCount() > 1) {
                        message = FormatUtils.replaceIfNotEmpty("{$targetNumber}", "" +
                                adapter.getSelectCount(), MusicApplication.getAppContext().getString(R.string.delete_episodes));
                    } else if (adapter.getSelectCount() == 1) {
                        message = FormatUtils.replaceIfNotEmpty("{$targetNumber}", "" +
                                adapter.getSelectCount(), MusicApplication.getAppContext().getString(R.string.delete_single_episode));
                    }
                } else if (type == 3) {
                    if (adapter.getSelectCount() > 1) {
                        message = FormatUtils.replaceIfNotEmpty("{$targetNumber}", "" +
                                adapter.getSelectCount(), MusicApplication.getAppContext().getString(R.string.remove_form_my_episodes));
                    } else if (adapter.getSelectCount() == 1) {
                        message = FormatUtils.replaceIfNotEmpty("{$targetNumber}", "" +
                                adapter.getSelectCount(), MusicApplication.getAppContext().getString(R.string.remove_form_last_played_single_episode));
                    }
                } else if (type == 2) {
                    reportKey = String.format("LIB_TAB_%1$s_TAB_%2$s_BUT_MULTREMOVE_CLICK", "FavouritePodcasts", "Episodes");
                    if (adapter.getSelectCount() > 1) {
                        message = FormatUtils.replaceIfNotEmpty("{$targetNumber}", "" +
                                adapter.getSelectCount(), MusicApplication.getAppContext().getString(R.string.remove_form_favourites_episodes));
                    } else if (adapter.getSelectCount() == 1) {
                        message = FormatUtils.replaceIfNotEmpty("{$targetNumber}", "" +
                                adapter.getSelectCount(), MusicApplication.getAppContext().getString(R.string.remove_form_favourites_single_episode));
                    }
                }
                EvlTracker.getInstance().reportClick(reportKey);
                DialogHelper.showConfirmDialog(activity, message, callbackConfirm, null);
            }
        });
    }

    private void dispatchAction(BaseActivity activity, Dialog dialog, EpisodeAdapter adapter, ActionCallback callback, int type) {
        // Library lists delete the selected downloaded files; type 2 removes the selection from
        // favourites.
        if (Playlist.isLibraryList(type)) {
            downloadSelected(activity, adapter);
        } else if (type == 2) {
            removeSelected(activity, dialog, adapter, callback);
        }
    }

    private void downloadSelected(BaseActivity activity, EpisodeAdapter adapter) {
        List<Episode> selectList = adapter.getSelectEpisodeList();
        // A null or empty selection deletes nothing.
        if (selectList == null || selectList.isEmpty()) return;
        DownloadFileDeleter.deleteEpisodes(activity, selectList);
    }

    private void removeSelected(BaseActivity activity, Dialog dialog, EpisodeAdapter adapter, ActionCallback callback) {
        FavoriteCache favoriteCache = UserManager.getInstance().getFavoriteCache();
        // When there is no favourite cache, the login dialog opens instead and nothing is removed.
        if (favoriteCache == null) {
            LoginDialogHelper.showLoginDialogForSource(activity, 2);
            return;
        }

        List<Episode> list = adapter.getSelectEpisodeList();
        if (list.size() == 0) return;

        // Copied into a list of Item, which the cache takes; this works because Episode is an Item
        // subtype.
        List<Item> listRemove = new ArrayList<>(list);
        UserManager.getInstance().getFavoriteCache().removeItems(listRemove);
        ToastUtils.showToastResId(R.string.removed_success);

        // The caller is notified after the removal and the toast, so it can reload the list.
        callback.onAction(null);
    }

    private void showDialog(Dialog dialog) {
        // Without a window the sheet is not displayed at all; the bottom animation is set before
        // show() so that it applies to the opening.
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(R.style.AnimBottom);
            dialog.show();
        }
    }

    /**
     * Type 1 builds a key for Downloads and type 2 one for Episodes.
     */
    private void trackMultiSelect(int type) {
        String reportKey = null;
        if (type == 1) {
            reportKey = String.format("LIB_TAB_%1$s_TAB_%2$s_BUT_MULTSELECT_CLICK", "FavouritePodcasts", "Downloads");
        } else if (type == 2) {
            reportKey = String.format("LIB_TAB_%1$s_TAB_%2$s_BUT_MULTSELECT_CLICK", "FavouritePodcasts", "Episodes");
        }
        EvlTracker.getInstance().reportClick(reportKey);
    }
}
