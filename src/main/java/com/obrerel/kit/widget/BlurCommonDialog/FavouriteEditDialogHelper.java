/*
 * Builds and shows a full-screen editor for one favourites list, chosen by a tag string. In it the
 * user can tick items, tick all of them, remove the ticked items after a confirmation, and drag
 * rows to reorder them. In showEditDialog, the entry point, the order of steps matters: text sizes
 * are loaded into static fields before the dialog and its count label read them, and the adapter
 * is created before the select-all and remove handlers that use it. Static fields hold the
 * debounce time, the text sizes and the select-all state, so every dialog this class opens shares
 * them. Removals and reorders write to the favourites cache and then call the caller's callbacks.
 */
package com.obrerel.kit.widget.BlurCommonDialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ActionCallback;
import app.evl.tracking.EvlTracker;
import com.obrerel.kit.function.DialogHelper;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.model.Item;
import com.obrerel.storage.cache.FavoriteCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.library.adapter.MyFavouritesPlaylistAdapter;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.FavoriteFmHelper;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.ToastUtils;
import com.galviza.obrerel.lite.R;
import skin.SkinManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FavouriteEditDialogHelper {
    /**
     * Time of the last accepted showEditDialog call, used for the 500 ms debounce.
     */
    private static long lastClickTime;
    /**
     * Text sizes in pixels, filled by loadTextSizes before each dialog is built.
     */
    private static float titleSize;
    private static float saveSize;
    private static float countSize;

    /**
     * Whether every row is ticked. Both the adapter's selection listener and the select-all
     * handler write this one-element array, and bindSelectAll resets it to false for each new
     * dialog.
     */
    static final boolean[] allSelectedFlag = new boolean[1];

    /**
     * Package-visible wrapper around logRemoveClick.
     */
    static void logRemoveEvent(String tagName) {
        logRemoveClick(tagName);
    }

    /**
     * Runs after the user confirms removal. The selected items are copied into a new list before
     * removeItems is called. The count label is then refreshed with the number of favourites still
     * stored for the tag, not with the selection count, and the dialog closes.
     */
    private static void onRemoveConfirmed(Dialog dialog, Activity activity, String tagName, MyFavouritesPlaylistAdapter adapter, ActionCallback cb) {
        List<Item> removeDatas = new ArrayList<>();
        removeDatas.addAll(adapter.getSelectDatas());
        UserManager.getInstance().getFavoriteCache().removeItems(removeDatas);
        ToastUtils.showToastResId(R.string.removed_success);
        if (cb != null) {
            cb.onAction(null);
        }
        updateEditCount(dialog, activity, tagName, FavoriteFmHelper.getFavoriteItems(tagName).size());
        dialog.dismiss();
    }

    private static MyFavouritesPlaylistAdapter createFavouritesAdapter(Activity activity, Dialog dialog, String tagName, ActionCallback cb) {
        // Works on a copy of the stored favourites for the tag. The size is taken once here, and
        // the selection listener compares against it to decide whether all rows are ticked.
        List list = new ArrayList<>();
        list.addAll(FavoriteFmHelper.getFavoriteItems(tagName));

        int size = list.size();
        MyFavouritesPlaylistAdapter mAdapter;
        ImageView mIbAll = dialog.findViewById(R.id.ib_edit_all);
        // Only the row layout depends on the tag: Articles, Artists and Videos have their own, and
        // any other tag uses the playlist layout.
        if (tagName.equals("Articles")) {
            mAdapter = new MyFavouritesPlaylistAdapter(activity, list, null, tagName, true, R.layout.item_lib_myfavourite_articles_edit_layout);
        } else if (tagName.equals("My Favourite Artists")) {
            mAdapter = new MyFavouritesPlaylistAdapter(activity, list, null, tagName, true, R.layout.item_lib_myfavourite_artists_layout);
        } else if (tagName.equals("My Favourite Videos")) {
            mAdapter = new MyFavouritesPlaylistAdapter(activity, list, null, tagName, true, R.layout.item_lib_myfavourite_videos_layout);
        } else {
            mAdapter = new MyFavouritesPlaylistAdapter(activity, list, null, tagName, true, R.layout.item_lib_myfavourite_playlist_layout);
        }

        // Runs when a row's tick changes. It redraws the count label and sets the select-all icon
        // and flag from whether every row is ticked. Example: with 4 rows, ticking the fourth
        // gives a count of 4, equal to size, so the icon switches to selected.
        mAdapter.setOprModelSelListener(new ActionCallback() {
            @Override
            public void onAction(Object model) {
                updateEditCount(dialog, activity, tagName, mAdapter.getSelectCount());
                int selectCount = mAdapter.getSelectCount();
                if (size == selectCount) {
                    mIbAll.setImageResource(R.drawable.icon_edit_selected);
                    SkinManager.getInstance().setImageTint(mIbAll, SkinAttribute.imgColor2);
                    allSelectedFlag[0] = true;
                } else {
                    mIbAll.setImageResource(R.drawable.icon_edit_chose_n);
                    SkinManager.getInstance().setImageTint(mIbAll, SkinAttribute.imgColor3);
                    allSelectedFlag[0] = false;
                }
            }
        });
        RecyclerView editRecyclerView = dialog.findViewById(R.id.recycler);
        editRecyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // The drag helper below is only attached for tags other than Articles, so Articles rows
        // cannot be reordered.
        editRecyclerView.setAdapter(mAdapter);
        //添加拖动功能
        if (!"Articles".equals(tagName)) {
            // 拖动排序
            ItemTouchHelper simpleCallback = new ItemTouchHelper(new ItemTouchHelper.Callback() {
                @Override
                public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    // Drag and swipe are both limited to vertical movement. onSwiped does nothing,
                    // and a long press starts a drag.
                    final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    final int swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    return makeMovementFlags(dragFlags, swipeFlags);
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

                }

                @Override
                public boolean isLongPressDragEnabled() {
                    // 不启用长按可以在item的对应控件设置onTouch监听，调用 ItemTouchHelper 的 startDrag 来实现长按效果startDrag
                    return true;
                }

                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    // Each move swaps the two positions in the snapshot list and their ticks, clears
                    // the stored favourites of this tag's type and re-adds the whole list. The stored
                    // order therefore follows the on-screen order after every step, not only on Save.
                    final int fromPos = viewHolder.getAdapterPosition();
                    final int toPos = target.getAdapterPosition();
                    Collections.swap(list, fromPos, toPos);
                    // Ticks are read and toggled by adapter position. When the two rows differ,
                    // both are toggled so each tick stays with its item after the swap.
                    if (mAdapter.getChckedSatus(fromPos) != mAdapter.getChckedSatus(toPos)) {
                        mAdapter.toggleSatus(fromPos);
                        mAdapter.toggleSatus(toPos);
                    }
                    mAdapter.notifyItemMoved(fromPos, toPos);

                    FavoriteCache fc = UserManager.getInstance().getFavoriteCache();

                    // Artists and shows are cleared but leave favouriteCols null, so only playlists,
                    // albums and videos send the sort tracking event.
                    String favouriteCols = null;
                    if (tagName.equals("My Favourite Playlists")) {
                        favouriteCols = "FavouritedPlaylists";
                        fc.removeColsByType(1);
                    } else if (tagName.equals("My Favourite Albums")) {
                        favouriteCols = "Albums";
                        fc.removeColsByType(5);
                    } else if (tagName.equals("My Favourite Artists")) {
                        fc.removeColsByType(2);
                    } else if (tagName.equals("My Favourite Videos")) {
                        favouriteCols = "Videos";
                        fc.clearType("VIDEO");
                    } else if (tagName.equals("My Favourite SHOW")) {
                        fc.clearType("SHOW");
                    }
                    // element_id is a constant, so the check comes down to whether favouriteCols
                    // was set. For videos the name is
                    // LIB_TAB_FavouriteMusic_TAB_Videos_BUT_MULTSORT_CLICK, and it is sent on
                    // every drag step.
                    String element_id = "FavouriteMusic";
                    if (!TextUtils.isEmpty(element_id) && !TextUtils.isEmpty(favouriteCols)) {
                        String elementName = String.format("LIB_TAB_%1$s_TAB_%2$s_BUT_MULTSORT_CLICK", element_id, favouriteCols);
                        EvlTracker.getInstance().reportClick(elementName);
                    }

                    // For a tag with no branch above, such as My Favourite Songs, nothing is
                    // cleared before the list is added.
                    fc.addItems(list);
                    if (cb != null) {
                        cb.onAction(null);
                    }
                    // Returning false makes ItemTouchHelper skip its onMoved step. The move is
                    // already applied through the list swap and notifyItemMoved.
                    return false;
                }
            });
            simpleCallback.attachToRecyclerView(editRecyclerView);
        }
        return mAdapter;
    }

    private static void bindRemoveButton(Activity activity, Dialog dialog, MyFavouritesPlaylistAdapter mAdapter, ActionCallback cb, String tagName) {
        // Passed to the confirmation dialog, so the remove work runs only when the user accepts.
        ActionCallback ac = new ActionCallback() {
            @Override
            public void onAction(Object obj) {
                onRemoveConfirmed(dialog, activity, tagName, mAdapter, cb);
            }
        };

        TextView mRemove = dialog.findViewById(R.id.remove_tx);

        mRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing ticked the tap does nothing, which matches the dimmed colour
                // updateEditCount gives the button at zero.
                if (mAdapter.getSelectCount() > 0) {
                    logRemoveEvent(tagName);
                    String mes = buildRemoveMessage(activity, mAdapter, tagName);
                    DialogHelper.showConfirmDialog(activity, mes, ac, null);
                }
            }
        });
    }

    private static Dialog createEditDialog(Activity activity, String tagName) {
        // Full-screen dialog whose window LoginDialogHelper sets up with black. titleSize must
        // already be loaded.
        Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        LoginDialogHelper.setupDialogWindow(dialog, activity, R.color.black);
        dialog.setContentView(R.layout.dialog_playlist_selected_edit_layout);

        //设置文本大小
        TextView mTitle = dialog.findViewById(R.id.tv_title);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        // The title follows the tag. Tags without a branch, such as Articles, keep the layout's
        // own title text.
        if ("My Favourite Songs".equals(tagName)) {
            mTitle.setText(R.string.songs);
        } else if ("My Favourite Artists".equals(tagName)) {
            mTitle.setText(R.string.artists);
        } else if ("My Favourite Albums".equals(tagName)) {
            mTitle.setText(R.string.albums);
        } else if ("My Favourite Playlists".equals(tagName)) {
            mTitle.setText(R.string.lib_playlist);
        } else if ("My Favourite Videos".equals(tagName)) {
            mTitle.setText(R.string.lib_video);
        } else if ("My Favourite SHOW".equals(tagName)) {
            mTitle.setText(R.string.shows);
        }
        dialog.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView mDoneBtn = dialog.findViewById(R.id.btn_done);
        // The button background is cast to GradientDrawable, so the layout must give it that
        // drawable type. setColor then recolours it with imgColor2_b.
        GradientDrawable drawable = (GradientDrawable) mDoneBtn.getBackground();
        drawable.setColor(mDoneBtn.getContext().getResources().getColor(R.color.imgColor2_b));
        mDoneBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, saveSize);
        mDoneBtn.setText(R.string.save);
        mDoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save only closes the dialog and asks FavoriteFmHelper to sync the order. Each
                // drag step has already written the new order to the cache.
                dialog.dismiss();
                FavoriteFmHelper.syncFavoriteOrder(tagName);
            }
        });
        return dialog;
    }

    /**
     * Switches between ticking every row and none, and keeps the icon, its tint and
     * allSelectedFlag in step with the adapter.
     */
    private static void bindSelectAll(Dialog dialog, Activity activity, MyFavouritesPlaylistAdapter mAdapter, String tagName) {
        ImageView mIbAll = dialog.findViewById(R.id.ib_edit_all);
        allSelectedFlag[0] = false;
        dialog.findViewById(R.id.layoutSelectAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allSelectedFlag[0]) {
                    allSelectedFlag[0] = false;
                    mAdapter.setSelectStatusAll(false);
                    mIbAll.setImageResource(R.drawable.icon_edit_chose_n);
                    SkinManager.getInstance().setImageTint(mIbAll, SkinAttribute.imgColor3);
                    // Clearing all passes 0 directly. Selecting all reads the count back from the
                    // adapter.
                    updateEditCount(dialog, activity, tagName, 0);
                } else {
                    allSelectedFlag[0] = true;
                    mAdapter.setSelectStatusAll(true);
                    mIbAll.setImageResource(R.drawable.icon_edit_selected);
                    SkinManager.getInstance().setImageTint(mIbAll, SkinAttribute.imgColor2);
                    updateEditCount(dialog, activity, tagName, mAdapter.getSelectCount());
                }
            }
        });
    }

    /**
     * Redraws the selection count label and the remove button. A count of 0 sets null text, which
     * clears the label. Above 0, FormatUtils.formatPluralTarget picks singular or plural wording
     * by tag, and tags without a branch, such as My Favourite SHOW, also get null text.
     */
    private static void updateEditCount(Dialog dialog, Activity activity, String tagName, int selectCount) {
        TextView mEditCount = dialog.findViewById(R.id.edit_count_tx);
        TextView mRemove = dialog.findViewById(R.id.remove_tx);

        String tag = null;
        if (selectCount != 0) {
            if (tagName.equals("My Favourite Playlists")) {
                tag = FormatUtils.formatPluralTarget(selectCount, activity.getString(R.string.single_replace_favourites_playlist_count), activity.getString(R.string.replace_favourites_playlist_count));
            } else if (tagName.equals("My Favourite Albums")) {
                tag = FormatUtils.formatPluralTarget(selectCount, activity.getString(R.string.single_replace_favourites_albums_count), activity.getString(R.string.replace_favourites_albums_count));
            } else if (tagName.equals("My Favourite Videos")) {
                tag = FormatUtils.formatPluralTarget(selectCount, activity.getString(R.string.single_replace_favourites_videos_count), activity.getString(R.string.replace_favourites_videos_count));
            } else if (tagName.equals("My Favourite Artists")) {
                tag = FormatUtils.formatPluralTarget(selectCount, activity.getString(R.string.single_replace_favourites_artists_count), activity.getString(R.string.replace_favourites_artists_count));
            } else if (tagName.equals("Articles")) {
                tag = FormatUtils.formatPluralTarget(selectCount, activity.getString(R.string.post_single_count), activity.getString(R.string.post_count));
            }
        }
        mEditCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, countSize);
        mEditCount.setText(tag);

        if (selectCount >= 1) {
            mRemove.setTextColor(SkinAttribute.textColor4);
            // Index 1 of getCompoundDrawables is the top drawable, so the remove view needs a
            // drawable above its text. It is tinted with the same colour as the text.
            mRemove.getCompoundDrawables()[1].setColorFilter(SkinAttribute.textColor4, PorterDuff.Mode.SRC_ATOP);
        } else {
            mRemove.setTextColor(SkinAttribute.textColor7);
            mRemove.getCompoundDrawables()[1].setColorFilter(SkinAttribute.textColor7, PorterDuff.Mode.SRC_ATOP);
        }
        mRemove.setText(R.string.remove);
    }

    /**
     * Reads the three sizes in pixels from dimension resources. For a Russian locale,
     * AppUtils2.dpToPx(2.0F) is taken off each size. The sizes are reloaded on every call, so the
     * reduction never builds up across dialogs.
     */
    private static void loadTextSizes(Activity activity) {
        titleSize = activity.getResources().getDimension(R.dimen.favourite_edit_title_size);
        saveSize = activity.getResources().getDimension(R.dimen.favourite_edit_save_btn_size);
        countSize = activity.getResources().getDimension(R.dimen.favourite_edit_counts_size);

        Locale locale = FormatUtils.getLocale(activity);
        if (locale != null && "ru".equals(locale.getLanguage())) {
            int value = AppUtils2.dpToPx(2.0F);
            titleSize -= value;
            saveSize -= value;
            countSize -= value;
        }
    }

    public static void showEditDialog(Activity activity, ActionCallback removeCb, ActionCallback sortCb, String tagName) {
        // A call within 500 ms of the last accepted one is dropped, while an interval of 0 or less
        // lets the call through. Example: a last time of 1000 and a now of 1300 give 300, so the
        // call is dropped.
        long now = System.currentTimeMillis();
        long interval = now - lastClickTime;
        // ignore repeated taps within 500 ms
        if (interval > 0 && interval < 500L) {
            return;
        }
        // The time is stored before the login check, so a tap that only brings up the login prompt
        // also starts the 500 ms window.
        lastClickTime = System.currentTimeMillis();

        // A logged-out user gets the login dialog with source 2 instead of the editor.
        if (!UserManager.getInstance().isLoggedIn()) {
            LoginDialogHelper.showLoginDialogForSource(activity, 2);
            return;
        }

        logSelectClick(tagName);
        loadTextSizes(activity);

        Dialog editDialog = createEditDialog(activity, tagName);
        // Starting at a count of zero blanks the label and dims the remove button.
        updateEditCount(editDialog, activity, tagName, 0);

        // sortCb is called on each drag step, and removeCb after a confirmed removal.
        MyFavouritesPlaylistAdapter adapter = createFavouritesAdapter(activity, editDialog, tagName, sortCb);
        bindSelectAll(editDialog, activity, adapter, tagName);
        bindRemoveButton(activity, editDialog, adapter, removeCb, tagName);
        showWithAnimation(editDialog);
    }

    /**
     * The bottom animation is set only when the dialog has a window.
     */
    private static void showWithAnimation(Dialog dialog) {
        if (dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(R.style.AnimBottom);
        }
        dialog.show();
    }

    /**
     * Builds the confirmation text for the selection count in singular or plural form. It covers
     * more tags than the count label, including Lib Videos and My Favourite EPISODE, and any other
     * tag yields an empty message.
     */
    private static String buildRemoveMessage(Activity activity, MyFavouritesPlaylistAdapter mAdapter, String tagName) {
        String mes;
        if (tagName.equals("My Favourite Playlists")) {
            mes = FormatUtils.formatPluralTarget(mAdapter.getSelectCount(), activity.getString(R.string.remove_form_favourites_single_playlist), activity.getString(R.string.remove_form_favourites_playlists));
        } else if (tagName.equals("My Favourite Albums")) {
            mes = FormatUtils.formatPluralTarget(mAdapter.getSelectCount(), activity.getString(R.string.remove_form_favourites_single_album), activity.getString(R.string.remove_form_favourites_albums));
        } else if (tagName.equals("My Favourite Videos")) {
            mes = FormatUtils.formatPluralTarget(mAdapter.getSelectCount(), activity.getString(R.string.remove_form_favourites_single_video), activity.getString(R.string.remove_form_favourites_videos));
        } else if (tagName.equals("My Favourite Artists")) {
            mes = FormatUtils.formatPluralTarget(mAdapter.getSelectCount(), activity.getString(R.string.remove_form_favourites_single_artist), activity.getString(R.string.remove_form_favourites_artists));
        } else if (tagName.equals("Articles")) {
            mes = FormatUtils.formatPluralTarget(mAdapter.getSelectCount(), activity.getString(R.string.remove_form_favourites_single_article), activity.getString(R.string.remove_form_favourites_articles));
        } else if (tagName.equals("Lib Videos")) {
            mes = FormatUtils.formatPluralTarget(mAdapter.getSelectCount(), activity.getString(R.string.delete_single_video), activity.getString(R.string.delete_videos));
        } else if (tagName.equals("My Favourite SHOW")) {
            mes = FormatUtils.formatPluralTarget(mAdapter.getSelectCount(), activity.getString(R.string.remove_form_favourites_single_show), activity.getString(R.string.remove_form_favourites_shows));
        } else if (tagName.equals("My Favourite EPISODE")) {
            mes = FormatUtils.formatPluralTarget(mAdapter.getSelectCount(), activity.getString(R.string.remove_form_favourites_single_episode), activity.getString(R.string.remove_form_favourites_episodes));
        } else {
            mes = "";
        }
        return mes;
    }

    /**
     * Only playlists, albums and videos send the multi-select event, and other tags leave
     * favouriteCols null and send nothing. For albums the name is
     * LIB_TAB_FavouriteMusic_TAB_Albums_BUT_MULTSELECT_CLICK.
     */
    private static void logSelectClick(String tagName) {
        String favouriteCols = null;
        if ("My Favourite Playlists".equals(tagName)) {
            favouriteCols = "FavouritedPlaylists";
        } else if ("My Favourite Albums".equals(tagName)) {
            favouriteCols = "Albums";
        } else if ("My Favourite Videos".equals(tagName)) {
            favouriteCols = "Videos";
        }
        String element_id = "FavouriteMusic";
        if (TextUtils.isEmpty(element_id) || TextUtils.isEmpty(favouriteCols)) {
            return;
        }
        String elementName = String.format("LIB_TAB_%1$s_TAB_%2$s_BUT_MULTSELECT_CLICK", element_id, favouriteCols);
        EvlTracker.getInstance().reportClick(elementName);
    }

    /**
     * Uses the same tag mapping as logSelectClick but sends the MULTREMOVE event. For playlists
     * that is LIB_TAB_FavouriteMusic_TAB_FavouritedPlaylists_BUT_MULTREMOVE_CLICK.
     */
    private static void logRemoveClick(String tagName) {
        String favouriteCols = null;
        if ("My Favourite Playlists".equals(tagName)) {
            favouriteCols = "FavouritedPlaylists";
        } else if ("My Favourite Albums".equals(tagName)) {
            favouriteCols = "Albums";
        } else if ("My Favourite Videos".equals(tagName)) {
            favouriteCols = "Videos";
        }
        String element_id = "FavouriteMusic";
        if (TextUtils.isEmpty(element_id) || TextUtils.isEmpty(favouriteCols)) {
            return;
        }
        String elementName = String.format("LIB_TAB_%1$s_TAB_%2$s_BUT_MULTREMOVE_CLICK", element_id, favouriteCols);
        EvlTracker.getInstance().reportClick(elementName);
    }
}
