/*
 * Full-screen multi-select editor for a list of songs. show builds the dialog, attaches an adapter
 * with per-row selection, and binds the select-all, delete/remove and add-to-playlist buttons.
 * Instances are cached per BaseActivity, so the view fields, adapter, select-all flag and click
 * throttle are shared by every listener; show must run before selectAll or any button. Selection
 * changes color the delete and add buttons gray at zero and with the skin color otherwise.
 * Confirmed deletes go, by listType, to the file deleter, the favourites cache or the play-history
 * cache, and dismissing releases the adapter.
 */
package com.obrerel.kit.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.obrerel.kit.widget.BlurCommonDialog.AddToPlaylistDialog;
import com.obrerel.model.Item;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.storage.cache.FavoriteCache;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.LocalColCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.library.adapter.LocalMusicCommonAdapter;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.FavoriteFmHelper;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.ToastUtils;
import com.galviza.obrerel.lite.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectedEditDialog {

    /**
     * Time of the last accepted show call, used for the one-second throttle. It starts at zero, so
     * the first call passes.
     */
    private long lastClickTime;
    private View backButton, doneButton;
    private Dialog dialog;
    private View selectAllLayout;
    private TextView deleteSelectedView, editCountText, addSelectedView, titleText;
    private LocalMusicCommonAdapter adapter;
    private RecyclerView recyclerView;
    private ImageView editAllIcon;
    /**
     * One-element array so the anonymous listeners can read and write the select-all state; true
     * means every row is selected. The row listener and the select-all toggle both keep it in
     * step.
     */
    private boolean[] selectAllFlags = new boolean[1];
    /**
     * Color for the disabled state of the delete and add buttons. It is read in createDialog
     * before bindViews applies it.
     */
    private int grayColor;

    /**
     * Private, so instances come only from getInstance.
     */
    private SelectedEditDialog() {
    }

    /**
     * A BaseActivity keeps one instance, created and stored on first use, so repeated calls share
     * the throttle and state. Any other activity gets a new, uncached instance on every call.
     */
    public static SelectedEditDialog getInstance(Activity activity) {
        SelectedEditDialog dialog = null;
        if (activity instanceof BaseActivity) {
            dialog = ((BaseActivity) activity).getCustomDialog();
            if (dialog == null) {
                dialog = new SelectedEditDialog();
                ((BaseActivity) activity).setCustomDialog(dialog);
            }
        }
        if (dialog == null) {
            dialog = new SelectedEditDialog();
        }
        return dialog;
    }

    /**
     * Puts count into the {$targetNumber} placeholder. The single-song string is used for exactly
     * 1 and the plural one otherwise, e.g. 3 uses replace_total_songs_count. Zero or a null
     * context gives an empty label.
     */
    private static String getSelectCountText(int count, Context context) {
        if (context == null || count == 0) {
            return "";
        }
        String source = context.getString(
                (count != 1) ? R.string.replace_total_songs_count : R.string.replace_total_songs_count_single);

        return FormatUtils.replaceIfNotEmpty("{$targetNumber}", "" + count, source);
    }

    /**
     * The bottom animation must be set on the window before show. A dialog without a window is not
     * shown.
     */
    private static void showDialog(Dialog dialog) {
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        dialog.getWindow().setWindowAnimations(R.style.AnimBottom);
        dialog.show();
    }

    /**
     * Maps listType to the multi-delete tracker event: 8 and 9 are search artists and albums; 1, 4
     * and 5 are local songs, artists and albums; 2 is favourite songs. Any other type passes a
     * null name to reportClick.
     */
    private void logMultiDeleteClick(int listType) {
        String eventName = null;
        if (listType == 8) {
            eventName = String.format("LIB_SEARCH_TAB_%s_MULTIDELETE_CLICK", "Artists");
        } else if (listType == 9) {
            eventName = String.format("LIB_SEARCH_TAB_%s_MULTIDELETE_CLICK", "Albums");
        } else if (listType == 1) {
            eventName = String.format("LIB_LOCAL_TAB_%s_BUT_MULTIDELETE_CLICK", "Songs");
        } else if (listType == 4) {
            eventName = String.format("LIB_LOCAL_TAB_%s_BUT_MULTIDELETE_CLICK", "Artists");
        } else if (listType == 5) {
            eventName = String.format("LIB_LOCAL_TAB_%s_BUT_MULTIDELETE_CLICK", "Albums");
        } else if (listType == 2) {
            eventName = String.format("LIB_TAB_%1$s_TAB_%2$s_BUT_MULTREMOVE_CLICK", "FavouriteMusic", "Songs");
        }
        EvlTracker.getInstance().reportClick(eventName);
    }

    /**
     * Same listType mapping as logMultiDeleteClick, for the event reported each time show opens
     * the editor.
     */
    private void logMultiSelectClick(int listType) {
        String eventName = null;
        if (listType == 9) {
            eventName = String.format("LIB_SEARCH_TAB_%s_MULTISELECT_CLICK", "Albums");
        } else if (listType == 8) {
            eventName = String.format("LIB_SEARCH_TAB_%s_MULTISELECT_CLICK", "Artists");
        } else if (listType == 1) {
            eventName = String.format("LIB_LOCAL_TAB_%s_BUT_MULTISELECT_CLICK", "Songs");
        } else if (listType == 4) {
            eventName = String.format("LIB_LOCAL_TAB_%s_BUT_MULTISELECT_CLICK", "Artists");
        } else if (listType == 5) {
            eventName = String.format("LIB_LOCAL_TAB_%s_BUT_MULTISELECT_CLICK", "Albums");
        } else if (listType == 2) {
            eventName = String.format("LIB_TAB_%1$s_TAB_%2$s_BUT_MULTSELECT_CLICK", "FavouriteMusic", "Songs");
        }
        EvlTracker.getInstance().reportClick(eventName);
    }

    /**
     * Wraps the selected songs as MusicFile objects and hands them to
     * DownloadFileDeleter.deleteMusicList. It does nothing when nothing is selected.
     */
    private void downloadSelected(BaseActivity activity, LocalMusicCommonAdapter adapter) {
        List<Music> list = adapter.getSelectMusics();
        if (list.size() <= 0) {
            return;
        }
        DownloadFileDeleter.deleteMusicList(activity, MusicFile.newMusicFiles(list));
    }

    /**
     * Unregisters the adapter's receiver and drops the adapter and recycler view. It runs from the
     * dismiss listener, so both fields stay null until the next show.
     */
    private void releaseAdapter() {
        if (adapter != null) {
            adapter.unRegisterReceiver();
            adapter = null;
        }
        if (recyclerView != null) {
            recyclerView.clearOnChildAttachStateChangeListeners();
            recyclerView = null;
        }
    }

    /**
     * Builds the edit-row adapter over musics, attaches it to recyclerView and, for favourites
     * (listType 2), adds drag reordering. It relies on bindViews having set recyclerView and the
     * button fields first.
     */
    private LocalMusicCommonAdapter createAdapter(BaseActivity activity, List<Music> musics, int listType, Dialog dialog, ActionCallback callback) {
        LocalMusicCommonAdapter adapter = new LocalMusicCommonAdapter(
                activity,
                R.layout.item_local_edit_song,
                musics,
                listType,
                null, null, null,
                null, null, false);
        adapter.setShowDownload(false);
        // Runs after each row toggle. It refreshes the count label, sets the two action buttons to
        // gray or the skin color, and syncs the select-all icon and flag.
        adapter.setOprModelSelListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object obj) {
                int selected = adapter.getSelectCount();

                editCountText.setText(getSelectCountText(selected, activity));
                if (selected == 0) {
                    SkinManager.getInstance().setTextColor2(deleteSelectedView, grayColor);
                    SkinManager.getInstance().setTextColor2(addSelectedView, grayColor);
                    // Compound drawables are tinted with SRC_ATOP so the icons match the text
                    // color; empty drawable slots are null and skipped.
                    for (Drawable draw : deleteSelectedView.getCompoundDrawables()) {
                        if (draw != null) {
                            draw.setColorFilter(grayColor, PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                    for (Drawable draw : addSelectedView.getCompoundDrawables()) {
                        if (draw != null) {
                            draw.setColorFilter(grayColor, PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                } else {
                    SkinManager.getInstance().setTextColor2(deleteSelectedView, SkinAttribute.textColor4);
                    SkinManager.getInstance().setTextColor2(addSelectedView, SkinAttribute.textColor4);
                    for (Drawable draw : deleteSelectedView.getCompoundDrawables()) {
                        if (draw != null) {
                            draw.setColorFilter(SkinAttribute.textColor4, PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                    for (Drawable draw : addSelectedView.getCompoundDrawables()) {
                        if (draw != null) {
                            draw.setColorFilter(SkinAttribute.textColor4, PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                }

                // Select-all shows as on only when every row is selected. For example, 5 of 5 sets
                // the flag true, and 4 of 5 clears it, so the next select-all tap selects
                // everything instead of clearing.
                if (musics.size() == selected) {
                    editAllIcon.setImageResource(R.drawable.icon_edit_selected);
                    SkinManager.getInstance().setImageTint(editAllIcon, SkinAttribute.imgColor2);
                    selectAllFlags[0] = true;
                } else {
                    editAllIcon.setImageResource(R.drawable.icon_edit_chose_n);
                    SkinManager.getInstance().setImageTint(editAllIcon, SkinAttribute.imgColor3);
                    selectAllFlags[0] = false;
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        if (listType == 2) {
            // Favourite songs can be reordered by dragging
            ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
                @Override
                public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                    // Rows move only up or down.
                    return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.UP | ItemTouchHelper.DOWN);
                }

                @Override
                public boolean isLongPressDragEnabled() {
                    return true;
                }

                @Override
                public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                    String evlName = String.format("LIB_TAB_%1$s_TAB_%2$s_BUT_MULTSORT_CLICK", "FavouriteMusic", "Songs");
                    EvlTracker.getInstance().reportClick(evlName);
                    // Swaps the two songs in musics and notifies the adapter. Each drag step moves
                    // a row by one slot.
                    Collections.swap(musics, viewHolder.getAdapterPosition(), target.getAdapterPosition());
                    adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                    // Store the favourites again in their new order
                    FavoriteCache cache = UserManager.getInstance().getFavoriteCache();
                    // Rewrites the whole favourites list: every MUSIC item is cleared and musics
                    // is added back in its current order, so the cache follows each drag step.
                    // callback, which is callback2 from show, is then told.
                    cache.clearType("MUSIC");
                    List<Item> items = new ArrayList<>();
                    for (Music music : musics) {
                        items.add(music);
                    }
                    cache.addItems(items);
                    if (callback != null) {
                        callback.onAction(null);
                    }
                    return false;
                }

                @Override
                public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

                }
            });
            touchHelper.attachToRecyclerView(recyclerView);
        }

        return adapter;
    }

    /**
     * Walks the rows from the end, so addMusics is in reverse list order; e.g. checked rows 0 and
     * 2 give [row 2, row 0]. With no selection it does nothing. Without a local collection cache
     * it asks for login; otherwise it opens the add-to-playlist dialog, passing this instance.
     */
    private void bindAddListener(BaseActivity activity, Dialog dialog, LocalMusicCommonAdapter adapter, List<Music> musics, ActionCallback callback) {
        addSelectedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Music> addMusics = new ArrayList<>();
                for (int i = musics.size() - 1; i >= 0; i--) {
                    boolean sel = adapter.getCheckdSatus(i);
                    if (sel) {
                        Music music = musics.get(i);
                        addMusics.add(music);
                    }
                }
                if (addMusics.size() == 0) {
                    return;
                }
                LocalColCache cache = UserManager.getInstance().getLocalColCache();
                if (cache == null) {
                    LoginDialogHelper.showLoginDialogForSource(activity, 2);
                    return;
                }
                AddToPlaylistDialog.showAddMusicsDialog(activity, addMusics, cache, SelectedEditDialog.this);
            }
        });
    }

    /**
     * The delete button asks for confirmation with text chosen by listType and count. Confirming
     * runs handleAction and then dismisses the editor.
     */
    private void bindDeleteListener(BaseActivity activity, Dialog dialog, LocalMusicCommonAdapter adapter, List<Music> musics, ActionCallback callback, int listType) {
        // Built once per show and shared by every click on the delete button.
        ActionCallback confirmCallback = new ActionCallback() {
            @Override
            public void onAction(Object data) {
                handleAction(activity, dialog, adapter, musics, callback, listType);
                dialog.dismiss();
            }
        };
        deleteSelectedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.getSelectCount() <= 0) {
                    return;
                }
                logMultiDeleteClick(listType);
                String msg = "";
                // Library lists use the delete strings; history (3) and favourites (2) use the
                // remove strings. Each has a plural and a single form filled with the count, e.g.
                // 2 selected in favourites gives remove_form_favourites_songs with 2 in the
                // placeholder. Other types confirm with an empty message.
                if (Playlist.isLibraryList(listType)) {
                    if (adapter.getSelectCount() > 1) {
                        msg = MusicApplication.getAppContext().getString(R.string.delete_songs);
                        msg = FormatUtils.replaceIfNotEmpty("{$targetNumber}", "" + adapter.getSelectCount(), msg);
                    } else if (adapter.getSelectCount() == 1) {
                        msg = MusicApplication.getAppContext().getString(R.string.delete_single_song);
                        msg = FormatUtils.replaceIfNotEmpty("{$targetNumber}", "" + adapter.getSelectCount(), msg);
                    }
                } else if (listType == 3) {
                    if (adapter.getSelectCount() > 1) {
                        msg = MusicApplication.getAppContext().getString(R.string.remove_form_last_played_songs);
                        msg = FormatUtils.replaceIfNotEmpty("{$targetNumber}", "" + adapter.getSelectCount(), msg);
                    } else if (adapter.getSelectCount() == 1) {
                        msg = MusicApplication.getAppContext().getString(R.string.remove_form_last_played_single_song);
                        msg = FormatUtils.replaceIfNotEmpty("{$targetNumber}", "" + adapter.getSelectCount(), msg);
                    }
                } else if (listType == 2) {
                    if (adapter.getSelectCount() > 1) {
                        msg = MusicApplication.getAppContext().getString(R.string.remove_form_favourites_songs);
                        msg = FormatUtils.replaceIfNotEmpty("{$targetNumber}", "" + adapter.getSelectCount(), msg);
                    } else if (adapter.getSelectCount() == 1) {
                        msg = MusicApplication.getAppContext().getString(R.string.remove_form_favourites_single_song);
                        msg = FormatUtils.replaceIfNotEmpty("{$targetNumber}", "" + adapter.getSelectCount(), msg);
                    }
                }
                DialogHelper.showConfirmDialog(activity, msg, confirmCallback, null);
            }
        });
    }

    /**
     * Builds the full-screen dialog, looks up its views and wires done, back and dismiss.
     * grayColor must be set before bindViews, which applies it.
     */
    private Dialog createDialog(Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        LoginDialogHelper.setupDialogWindow(dialog, activity, R.color.black);
        dialog.setContentView(R.layout.dialog_selected_edit_layout);

        grayColor = activity.getResources().getColor(R.color.color_999999);

        bindViews(dialog);

        // The done button's background must be a GradientDrawable, or this cast throws.
        GradientDrawable gradientDrawable = (GradientDrawable) doneButton.getBackground();
        gradientDrawable.setColor(doneButton.getContext().getResources().getColor(R.color.imgColor2_b));

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Unlike back, done also calls syncFavoriteOrder for this named list, whatever the
                // listType.
                FavoriteFmHelper.syncFavoriteOrder("My Favourite Music");
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Done, back, delete confirmation and dismissDialog all end here, so the adapter is
        // released however the editor closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                releaseAdapter();
            }
        });
        return dialog;
    }

    /**
     * Resets the flag so each new editor starts with nothing selected. When the flag is true, a
     * tap clears every row, empties the label and grays the buttons. When it is false, the tap
     * selects all rows, shows the adapter's item count and applies the skin colors.
     */
    private void bindSelectAll(BaseActivity activity, Dialog dialog, LocalMusicCommonAdapter adapter) {
        selectAllFlags[0] = false;
        selectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectAllFlags[0]) {
                    selectAllFlags[0] = false;
                    editCountText.setText(getSelectCountText(0, activity));
                    adapter.setSelectStatusAll(selectAllFlags[0]);
                    // Redraws every row so the per-row check marks match the new state.
                    recyclerView.getAdapter().notifyDataSetChanged();
                    editAllIcon.setImageResource(R.drawable.icon_edit_chose_n);
                    SkinManager.getInstance().setImageTint(editAllIcon, SkinAttribute.imgColor3);

                    SkinManager.getInstance().setTextColor2(deleteSelectedView, grayColor);
                    SkinManager.getInstance().setTextColor2(addSelectedView, grayColor);
                    for (Drawable draw : deleteSelectedView.getCompoundDrawables()) {
                        if (draw != null) {
                            draw.setColorFilter(grayColor, PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                    for (Drawable draw : addSelectedView.getCompoundDrawables()) {
                        if (draw != null) {
                            draw.setColorFilter(grayColor, PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                } else {
                    selectAllFlags[0] = true;
                    adapter.setSelectStatusAll(selectAllFlags[0]);
                    recyclerView.getAdapter().notifyDataSetChanged();
                    editAllIcon.setImageResource(R.drawable.icon_edit_selected);
                    SkinManager.getInstance().setImageTint(editAllIcon, SkinAttribute.imgColor2);
                    // The count comes from the adapter's item count, since every row is now
                    // selected.
                    editCountText.setText(getSelectCountText(recyclerView.getAdapter().getItemCount(), activity));

                    SkinManager.getInstance().setTextColor2(deleteSelectedView, SkinAttribute.textColor4);
                    SkinManager.getInstance().setTextColor2(addSelectedView, SkinAttribute.textColor4);
                    for (Drawable draw : deleteSelectedView.getCompoundDrawables()) {
                        if (draw != null) {
                            draw.setColorFilter(SkinAttribute.textColor4, PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                    for (Drawable draw : addSelectedView.getCompoundDrawables()) {
                        if (draw != null) {
                            draw.setColorFilter(SkinAttribute.textColor4, PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                }
            }
        });
    }

    /**
     * The title is always songs. The delete button reads delete for library lists and remove for
     * history and favourites; other types keep the layout's text.
     */
    private void setTitles(Dialog dialog, int listType, Activity activity) {
        titleText.setText(R.string.songs);
        editCountText.setText(getSelectCountText(0, activity));
        if (Playlist.isLibraryList(listType)) {
            deleteSelectedView.setText(activity.getString(R.string.delete_selected));
        } else if (listType == 3 || listType == 2) {
            deleteSelectedView.setText(activity.getString(R.string.remove));
        }
    }

    /**
     * Caches the dialog's views in fields that every listener uses. Both action buttons then start
     * gray, because nothing is selected yet.
     */
    private void bindViews(Dialog dialog) {
        backButton = dialog.findViewById(R.id.btn_back);
        doneButton = dialog.findViewById(R.id.btn_done);
        editCountText = (TextView) dialog.findViewById(R.id.edit_count_tx);
        titleText = (TextView) dialog.findViewById(R.id.tv_title);
        recyclerView = (RecyclerView) dialog.findViewById(R.id.recycler);
        editAllIcon = (ImageView) dialog.findViewById(R.id.ib_edit_all);
        selectAllLayout = dialog.findViewById(R.id.layoutSelectAll);
        deleteSelectedView = (TextView) dialog.findViewById(R.id.edit_delete_selected_layout);
        addSelectedView = (TextView) dialog.findViewById(R.id.edit_add_selected_layout);

        SkinManager.getInstance().setTextColor2(deleteSelectedView, grayColor);
        SkinManager.getInstance().setTextColor2(addSelectedView, grayColor);
        for (Drawable draw : deleteSelectedView.getCompoundDrawables()) {
            if (draw != null) {
                draw.setColorFilter(grayColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
        for (Drawable draw : addSelectedView.getCompoundDrawables()) {
            if (draw != null) {
                draw.setColorFilter(grayColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Order matters: createDialog sets the view fields, setTitles and createAdapter use them, and
     * the bind methods need the adapter. callback goes to the delete handler, and callback2 only
     * to favourites drag reordering. A null list does nothing.
     */
    public void show(BaseActivity activity, List<Music> musics, ActionCallback callback, ActionCallback callback2, int listType) {
        if (musics == null) {
            return;
        }
        // Ignore repeated calls within one second
        long time = System.currentTimeMillis() - lastClickTime;
        // Only a gap between 0 and 1000 ms is throttled. A zero or negative gap, e.g. after the
        // clock moves back, lets the call through.
        if (time > 0 && time < 1000) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        logMultiSelectClick(listType);

        dialog = createDialog(activity);

        setTitles(dialog, listType, activity);

        adapter = createAdapter(activity, musics, listType, dialog, callback2);

        bindSelectAll(activity, dialog, adapter);

        bindDeleteListener(activity, dialog, adapter, musics, callback, listType);

        bindAddListener(activity, dialog, adapter, musics, callback);

        showDialog(dialog);
    }

    /**
     * Sets the flag to true before the click, so the toggle clears the selection.
     */
    public void selectAll() {
        selectAllFlags[0] = true;
        // Needs a prior show, because selectAllLayout is set by bindViews. The click runs the
        // toggle with the flag forced true, which clears the selection.
        selectAllLayout.performClick();
    }


    /**
     * Clears the cached text and button views and dismisses, which also runs releaseAdapter
     * through the dismiss listener. dialog is then nulled, so a second call does nothing, and any
     * exception is swallowed.
     */
    public void dismissDialog() {
        if (dialog != null) {
            try {
                SelectedEditDialog.this.backButton = null;
                SelectedEditDialog.this.editCountText = null;
                SelectedEditDialog.this.titleText = null;
                SelectedEditDialog.this.editAllIcon = null;
                SelectedEditDialog.this.deleteSelectedView = null;
                SelectedEditDialog.this.addSelectedView = null;
                dialog.dismiss();
                dialog = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Library lists delete the selected songs' files, 2 removes them from favourites and 3 from
     * play history. Other types do nothing, though the editor is still dismissed by the caller.
     */
    private void handleAction(BaseActivity activity, Dialog dialog, LocalMusicCommonAdapter adapter, List<Music> musics, ActionCallback callback, int listType) {
        if (Playlist.isLibraryList(listType)) {
            downloadSelected(activity, adapter);
        } else if (listType == 2) {
            removeFromFavourites(activity, dialog, adapter, callback);
        } else if (listType == 3) {
            removeFromLastPlayed(dialog, adapter, callback);
        }
    }

    /**
     * Without a favourites cache, it shows the login prompt and returns. Otherwise it removes the
     * selected songs, shows a toast and calls callback, which must be non-null here.
     */
    private void removeFromFavourites(BaseActivity activity, Dialog dialog, LocalMusicCommonAdapter adapter, ActionCallback callback) {
        FavoriteCache cache = UserManager.getInstance().getFavoriteCache();
        if (cache == null) {
            LoginDialogHelper.showLoginDialogForSource(activity, 2);
            return;
        }
        List<Music> musics = adapter.getSelectMusics();
        if (musics.size() == 0) {
            return;
        }
        List<Item> items = new ArrayList<>();
        for (Music music : musics) {
            items.add(music);
        }
        UserManager.getInstance().getFavoriteCache().removeItems(items);
        ToastUtils.showToastResId(R.string.removed_success);
        callback.onAction(null);
    }

    /**
     * Removes the selected songs from the history playlist cache, shows a toast and calls
     * callback, which must be non-null. It does nothing when nothing is selected.
     */
    private void removeFromLastPlayed(Dialog dialog, LocalMusicCommonAdapter adapter, ActionCallback callback) {
        List<Music> musics = adapter.getSelectMusics();
        if (musics.size() == 0) {
            return;
        }

        ItemCache.getInstance().getHistoryPlaylistCache().removeMusics(musics);
        ToastUtils.showToastResId(R.string.removed_success);
        callback.onAction(null);
    }
}
