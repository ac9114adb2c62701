/*
 * Builds and shows a full-screen dialog that lets the user add one or more songs to a playlist.
 * The three public show methods differ in which songs they pass and which collection they leave
 * out of the targets, and all of them go through buildAddToPlaylistDialog, which takes its rows
 * from getColsExcluding. Tapping a row either opens the create-playlist flow or adds the songs to
 * the chosen collection in LocalColCache. A collection that has a server ID but no cached songs is
 * first fetched through fetchColAndAddMusic when the device is online. A successful add shows a
 * toast and, when a SelectedEditDialog was given, calls its selectAll.
 */
package com.obrerel.kit.widget.BlurCommonDialog;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.custom.SelectedEditDialog;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.lib.util.ContentCodec;
import com.obrerel.model.Col;
import com.obrerel.model.Music;
import com.obrerel.model.net.DetailColBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.LocalColCache;
import com.obrerel.ui.library.adapter.DialogAddToPlaylistRecycleAdapter;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.ToastUtils;
import com.galviza.obrerel.lite.R;

import java.util.ArrayList;
import java.util.List;

import app.content.CollectionRepository;
import app.core.ActionCallback;
import app.image.ImageLoader;
import app.net.ErrorObserver;
import app.widget.touch.OnItemClickListener2;

/**
 * Has no fields; each dialog keeps its state in the listeners that capture the method arguments.
 */
public class AddToPlaylistDialog {

    /**
     * Returns a new list of the cached collections with at most one entry removed: the one
     * matching excludeCol by server ColID or by LocalColID. A null cache list gives an empty list,
     * and a null excludeCol gives the full copy. Removal works on that copy, so the list
     * LocalColCache returned is not changed here.
     */
    private static List<Col> getColsExcluding(Col excludeCol, LocalColCache localColCache) {
        List<Col> cols = localColCache.getCols();
        if (cols == null) {
            cols = new ArrayList<>();
        } else {
            cols = new ArrayList<>(cols);
        }
        if (excludeCol == null) {
            return cols;
        }
        String colId = excludeCol.getColID();
        String localColId = excludeCol.getLocalColID();
        // The loop stops right after the first removal, because the next step of a for-each over a
        // list that was just modified would throw ConcurrentModificationException. Empty IDs are
        // skipped so that collections lacking that ID are never matched on it. Example: for an
        // excludeCol with no ColID and LocalColID L2, only the entry whose LocalColID is L2 is
        // removed.
        for (Col c : cols) {
            if (!TextUtils.isEmpty(colId) && colId.equals(c.getColID())) {
                cols.remove(c);
                break;
            }
            if (!TextUtils.isEmpty(localColId) && localColId.equals(c.getLocalColID())) {
                cols.remove(c);
                break;
            }
        }

        return cols;
    }

    /**
     * Loads the collection's details first, then adds the songs to it in the local cache once data
     * arrives. A failure adds nothing and shows a network error.
     */
    public static void fetchColAndAddMusic(
            int colSource,
            final Col col,
            final LocalColCache localColCache,
            final List<Music> musics,
            SourceEvtData sourceEvtData) {
        // The event data is turned to JSON, encoded with ContentCodec and sent with the fetch
        // request; without a source, the visit source falls back to "Other".
        EvtData evtData = new EvtData();
        evtData.setActSessionId(MusicApplication.getInstance().getSessionId());
        if (sourceEvtData != null) {
            evtData.setVisitSource(sourceEvtData.getVisitSource());
            evtData.setKeyword(sourceEvtData.getKeyword());
        } else {
            evtData.setVisitSource("Other");
        }

        CollectionRepository.fetchCol(
                colSource,
                col.getColID(),
                col.getLocalColID(),
                30,
                "MUSIC",
                ContentCodec.encode(evtData.toJson()),
                new ErrorObserver<DetailColBean>() {

                    @Override
                    protected void onFailure(ResultException e) {
                        ToastUtils.showToastResId(R.string.prompt_network_error);
                    }

                    @Override
                    protected void onData(DetailColBean detailColBean) {
                        localColCache.addSongsToCol(col.getLocalColID(), musics, false);
                    }
                });
    }

    /**
     * Offers every other cached collection as a target for all songs cached under col. Returns
     * null without building a dialog when the cache has no songs for it, so callers must handle a
     * null result.
     */
    public static Dialog showAddToPlaylistForCol(
            BaseActivity activity, final Col col, final LocalColCache localColCache) {

        List<Music> musics =
                ItemCache.getInstance().loadMusics(col.getColID(), col.getLocalColID(), 0);
        if (musics == null || musics.size() == 0) {
            return null;
        }

        return buildAddToPlaylistDialog(
                activity, musics, getColsExcluding(col, localColCache), localColCache, null);
    }

    /**
     * Wraps the one song in a one-element list. col is used only to leave that collection out of
     * the targets and may be null, in which case every cached collection is listed. Returns null
     * when music is null.
     */
    public static Dialog showAddMusicDialog(
            BaseActivity activity,
            final Col col,
            final Music music,
            final LocalColCache localColCache) {
        if (music == null) {
            return null;
        }

        List<Music> musics = new ArrayList<>(1);
        musics.add(music);
        return buildAddToPlaylistDialog(
                activity, musics, getColsExcluding(col, localColCache), localColCache, null);
    }

    /**
     * 批量添加歌单
     *
     * @param activity 显示dialog的activity
     * @param musics 需要添加的歌曲
     * @param localColCache 本地歌单集合
     * @param selectedAllDialog ui可实现selectAll来同步通知ui做出修改
     */
    public static Dialog showAddMusicsDialog(
            BaseActivity activity,
            List<Music> musics,
            LocalColCache localColCache,
            SelectedEditDialog selectedAllDialog) {
        if (musics == null || musics.size() == 0) {
            return null;
        }
        // Passing null as the collection to exclude lists every cached collection as a target.
        return buildAddToPlaylistDialog(
                activity,
                musics,
                getColsExcluding(null, localColCache),
                localColCache,
                selectedAllDialog);
    }

    /**
     * Builds, wires and shows the dialog, and returns it even when the activity's context was
     * already destroyed and it was never shown. Row position 0 opens the create-playlist flow, so
     * collection rows start at 1 and map to cols.get(position - 1).
     */
    private static Dialog buildAddToPlaylistDialog(
            BaseActivity activity,
            final List<Music> musics,
            List<Col> cols,
            final LocalColCache localColCache,
            final SelectedEditDialog selectedAllDialog) {
        final Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        LoginDialogHelper.setupDialogWindow(dialog, activity, R.color.black);

        dialog.setContentView(R.layout.dialog_comment_add_playlist_layout);
        final FrameLayout rootLayout = dialog.findViewById(R.id.add_to_playlist_layout);

        final RecyclerView mRecyclerView = dialog.findViewById(R.id.dialog_recycler);

        // The loading view is inflated from its stub up front so the click handler can make it
        // visible later, when a remote fetch starts.
        View loadingView = ((ViewStub) dialog.findViewById(R.id.loading_progressbar_stub)).inflate();

        DialogAddToPlaylistRecycleAdapter adapter =
                new DialogAddToPlaylistRecycleAdapter(cols);
        GridLayoutManager manager = new GridLayoutManager(activity, 1, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(adapter);

        // Given to the create-playlist flow. When that flow reports an action, the caller's
        // selection dialog gets the same selectAll call that notifyAdded sends.
        ActionCallback actionCallback =
                new ActionCallback() {
                    @Override
                    public void onAction(Object entity) {
                        if (selectedAllDialog != null) {
                            selectedAllDialog.selectAll();
                        }
                    }
                };

        adapter.setItemClickListener(
                new OnItemClickListener2() {
                    @Override
                    public void onItemClick(View view, int position) {

                        // The dialog is dismissed first, and only while the activity is alive. Any
                        // exception from that is swallowed, so the add logic below still runs.
                        try {
                            if (!ImageLoader.isContextDestroyed(activity)) {
                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                        }

                        if (position == 0) {
                            // 创建playlist
                            LoginDialogHelper.createPlaylistDialog(activity, musics, actionCallback);
                        } else {
                            Col col = cols.get(position - 1);
                            // A collection without a server ColID is treated as local, so the
                            // songs go straight into the cache. The toast appears only when
                            // addSongsToCol reports success.
                            if (TextUtils.isEmpty(col.getColID())) {
                                if (localColCache.addSongsToCol(col.getLocalColID(), musics, false)) {
                                	notifyAdded();
                                }
                                
                            } else {

                                List<Music> cachedMusics =
                                        ItemCache.getInstance()
                                                .loadMusics(col.getColID(), col.getLocalColID(), 0);

                                // A server collection with no cached songs is fetched first when
                                // online. The loading view is shown, and notifyAdded runs as soon
                                // as the request is issued, without waiting for onData.
                                if ((cachedMusics == null || cachedMusics.size() == 0)
                                        && AppUtils3.isNetworkConnected()) {
                                    loadingView.setVisibility(View.VISIBLE);

                                    fetchColAndAddMusic(
                                            0,
                                            col,
                                            localColCache,
                                            musics,
                                            activity.getSourceData());
                                    notifyAdded();
                                    
                                } else {
                                    // Two cases reach here. If cached songs exist, the songs are
                                    // added directly. If nothing is cached and the device is
                                    // offline, a network error is shown. Example: an empty cache
                                    // with no connection skips the add and toasts
                                    // prompt_network_error.
                                    if ((cachedMusics != null && cachedMusics.size() != 0)
                                            || AppUtils3.isNetworkConnected()) {
                                        if (localColCache.addSongsToCol(col.getLocalColID(), musics, false)) {
                                        	notifyAdded();
                                        }
                                    } else {
                                        ToastUtils.showToastResId(
                                                R.string.prompt_network_error);
                                    }
                                }
                            }
                        }
                    }
                    // Chooses the singular message only when exactly one song was added: 1 song
                    // gives song_added_single and 4 give songs_added. Then calls selectAll on the
                    // caller's selection dialog, when one was supplied.
                    private void notifyAdded(){
                    	if (musics.size() == 1)
                    		ToastUtils.showToastResId(R.string.song_added_single);
                    	else
                    		ToastUtils.showToastResId(R.string.songs_added);

                    	if (selectedAllDialog != null) {
                    		selectedAllDialog.selectAll();
                    	}
                    }
                });

        // Tapping the root layout closes the dialog with the same guarded dismiss that a row tap
        // uses.
        rootLayout.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {

                        try {
                            if (!ImageLoader.isContextDestroyed(activity)) {
                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                        }
                    }
                });

        View cancel = dialog.findViewById(R.id.cancle_layout);
        cancel.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

        // getWindow can return null, so the bottom animation is set only when a window exists.
        if (dialog.getWindow() != null) {
            dialog.getWindow()
                    .setWindowAnimations(
                            R.style.AnimBottom); // 设置窗口弹出动画
        }
        // Showing is skipped for a destroyed activity, and any exception from show is ignored; the
        // dialog is returned either way.
        try {
            if (!ImageLoader.isContextDestroyed(activity)) {
                dialog.show();
            }
        } catch (Exception e) {
        }
        return dialog;
    }
}
