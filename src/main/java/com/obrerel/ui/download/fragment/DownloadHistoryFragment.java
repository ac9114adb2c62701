/*
 * Shows the user's music download history in a swipe-to-refresh list, with a select mode for
 * choosing rows. onRefresh runs loadHistory, and the empty-state button and the first requestLoad
 * call both call startRefreshAnimation on the same layout; the response fills the adapter and
 * switches between the hint, bottom bar and empty layout. selectedItems holds the chosen rows and
 * is shared with the adapter, so row clicks, select-all and leaving select mode all change what
 * the rows draw. The host must be a DownloadQueueActivity, which is told the selected count and
 * each edit-mode change.
 */
package com.obrerel.ui.download.fragment;

import android.animation.LayoutTransition;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obrerel.biz.download.utils.DownloadStatusNotifier;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.kit.function.AutoSwipeRefreshLayout;
import com.obrerel.kit.function.DownloadView;
import com.obrerel.kit.function.LoadMoreFooterView;
import com.obrerel.kit.widget.BlurCommonDialog.AddToPlaylistDialog;
import com.obrerel.model.DownloadFile;
import com.obrerel.model.DownloadStatus;
import com.obrerel.model.Item;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.net.DownloadHistoryBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.LocalColCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.download.activity.DownloadQueueActivity;
import com.obrerel.ui.download.adapter.DownloadMusicSelectAdapter;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.ApiRequestHelper;
import com.obrerel.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.core.BaseAdFragment;

import app.image.ImageLoader;

import app.evl.tracking.EvlTracker;

import app.net.ErrorObserver;

import playback.stats.PlaybackStats;

import skin.SkinManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadHistoryFragment extends BaseAdFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set in onAttach by casting the host context, so any other host type fails there with a
     * ClassCastException.
     */
    private DownloadQueueActivity activity;
    // 显示数据的控件
    @BindView(R.id.srl_history)
    AutoSwipeRefreshLayout srlHistory;
    @BindView(R.id.rv_download_history)
    RecyclerView rvHistory;
    @BindView(R.id.tv_history_hint)
    TextView tvHistoryHint;
    @BindView(R.id.fl_select_all)
    View flSelectAll;
    @BindView(R.id.iv_select_all)
    ImageView ivSelectAll;
    @BindView(R.id.ll_bottom_operation)
    View llBottomOperation;
    @BindView(R.id.v_line)
    View vLine;
    @BindView(R.id.empty_layout)
    View emptyLayout;

    @BindView(R.id.bt_empty_tx)
    TextView btEmptyTx;

    @BindView(R.id.empty_tx)
    TextView emptyTx;
    private DownloadMusicSelectAdapter<Music> adapter;
    private View rootView;
    /**
     * Keys are item IDs of chosen rows and only true is ever stored; a row is unselected by
     * removing its key, so size() is the selected count. The adapter gets this same map at
     * construction and reads selection from it.
     */
    private final HashMap<String, Boolean> selectedItems = new HashMap<>();
    /**
     * Set once the first refresh has been started from requestLoad.
     */
    private boolean hasRefreshed;

    /**
     * Both observers are bound to this fragment's lifecycle and only redraw rows; neither reloads
     * data. They read adapter, so this must run after onViewCreated has built it.
     */
    private void initObservers() {
        LiveEventBus.get("LOCAL_MUSIC_BROADCAST_CACHE_CHANGED", PlaybackStats.class)
                .observe(DownloadHistoryFragment.this, new Observer<PlaybackStats>() {
                    @Override
                    public void onChanged(PlaybackStats stats) {
                        // Events whose stats report no plays cause no redraw.
                        if (stats.hasAnyPlays()) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

        DownloadStatusNotifier.observe(this, new Observer<DownloadStatus>() {
            @Override
            public void onChanged(DownloadStatus target) {
                // Events without a file, or whose file is not of type MUSIC, are ignored.
                DownloadFile downloadFile = target.getDownloadFile();
                if (downloadFile == null) {
                    return;
                }
                String itemType = downloadFile.getItemType();
                if(!"MUSIC".equals(itemType)){
                    return;
                }
                MusicFile musicFile = downloadFile.getMusicFile();
                // Redraws only when the list holds an element equal to this file by equals, so
                // downloads of other items leave the list untouched.
                if (adapter.getData().contains(musicFile)){
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void loadHistory() {
        // Hidden while the request runs, so a retry from the empty-state button clears it; each
        // callback below sets it again.
        emptyLayout.setVisibility(View.GONE);
        ApiRequestHelper.requestDownloadHistory(new ErrorObserver<DownloadHistoryBean>() {
            @Override
            protected void onFailure(ResultException requestException) {
                // The callback may arrive after the fragment is detached or the activity
                // destroyed; returning early keeps it from touching views that are no longer
                // shown.
                if (!isAdded() || ImageLoader.isContextDestroyed(activity)) {
                    return;
                }
                srlHistory.setRefreshing(false);
                // Rows from an earlier load stay on failure; the empty layout appears only if
                // nothing was loaded before.
                if(adapter.getData().isEmpty()){
                    emptyLayout.setVisibility(View.VISIBLE);
                    tvHistoryHint.setVisibility(View.GONE);
                }
                // Every failure except code 2 shows its description as a toast.
                if (requestException.getCode() != 2) {
                    ToastUtils.postToastText(requestException.getDesc());
                }
            }

            @Override
            protected void onData(DownloadHistoryBean downloadHistoryBean) {
                if (!isAdded() || ImageLoader.isContextDestroyed(activity)) {
                    return;
                }
                srlHistory.setRefreshing(false);
                // A null bean or null data leaves musics null, which goes to setList as is and
                // counts as 0, giving the empty state.
                List<Music> musics = null;
                if (downloadHistoryBean != null) {
                    DownloadHistoryBean.HistoryData historyData = downloadHistoryBean.getData();
                    if (historyData != null) {
                        musics = historyData.getMusics();
                    }
                }
                adapter.setList(musics);
                int musicCounts = musics == null ? 0 : musics.size();
                // Exactly one row uses the singular string; any other count, 0 included, fills the
                // formatted string, e.g. 5 gives the plural text with 5.
                if (musicCounts == 1) {
                    tvHistoryHint.setText(R.string.library_downloads_icon_download_history_1);
                } else {
                    tvHistoryHint.setText(getString(R.string.library_downloads_icon_download_history, musicCounts));
                }
                if (musicCounts == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    tvHistoryHint.setVisibility(View.GONE);
                    llBottomOperation.setVisibility(View.GONE);
                    vLine.setVisibility(View.GONE);
                }else{
                    emptyLayout.setVisibility(View.GONE);
                    tvHistoryHint.setVisibility(View.VISIBLE);
                    llBottomOperation.setVisibility(View.VISIBLE);
                    vLine.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @OnClick({R.id.tv_operation_download, R.id.tv_operation_add, R.id.fl_select_all,R.id.bt_empty_tx})
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.fl_select_all:
                // Works as a toggle: with 10 rows and 3 selected the sizes differ, so all get
                // selected; with 10 of 10 the selection is cleared. With no rows both sizes are 0,
                // so it clears.
                boolean selectAll = adapter.getData().size() != selectedItems.size();
                selectAll(selectAll);
                break;
            case R.id.bt_empty_tx:
                srlHistory.startRefreshAnimation();
                break;
            case R.id.tv_operation_add:
                EvlTracker.getInstance().reportClick("DOWNLOAD_HISTORY_ADD_CLICK");
                if (!adapter.isSelectMode()){
                    setSelectMode(true);
                }
                break;
            case R.id.tv_operation_download:
                // Outside select mode and with at least one row, it sends the click event and
                // opens the download dialog for the whole list, not just the selected rows.
                if (!adapter.isSelectMode() && !adapter.getData().isEmpty()){
                    SourceEvtData sourceEvtData = new SourceEvtData();
                    sourceEvtData.setDownloadSource("Download_History");
                    sourceEvtData.setClickSource("Download_History");
                    EvlEventFactory.sendClickEventWithSource("BUT_DOWNLOAD_CLICK",sourceEvtData);
                    DownloadView.showDownloadDialog(activity, adapter.getData(), sourceEvtData);
                }
                break;
        }

    }

    /**
     * Selecting puts true under every row's ID; deselecting clears the map. Then it redraws,
     * refreshes the icon and reports the new count to the activity.
     */
    private void selectAll(boolean selectAll) {
        List<Music> items = adapter.getData();
        if (selectAll) {
            for (Item item : items) {
                selectedItems.put(item.getItemID(), true);
            }
        } else {
            selectedItems.clear();
        }
        adapter.notifyDataSetChanged();
        updateSelectAllIcon();
        activity.updateSelectCount(selectedItems.size());
    }


    private void updateSelectAllIcon() {
        List<Music> items = adapter.getData();
        // Compares sizes only, so the selected icon also shows when both the list and the
        // selection are empty.
        if (items.size() == selectedItems.size()) {
            ivSelectAll.setImageResource(R.drawable.icon_edit_selected);
            SkinManager.getInstance().setImageTint(ivSelectAll, SkinAttribute.imgColor2);
        } else {
            ivSelectAll.setImageResource(R.drawable.icon_edit_chose_n);
            SkinManager.getInstance().setImageTint(ivSelectAll, SkinAttribute.imgColor3);
        }

    }

    @Override
    public void requestLoad(Object option) {
        // Start the first refresh only once
        if (hasRefreshed) {
            return;
        }
        hasRefreshed = true;
        // The view may not be bound yet when a load is requested. Then no refresh starts, but the
        // flag stays set.
        if (srlHistory != null) {
            srlHistory.startRefreshAnimation();
        }
    }

    public void deleteSelected() {
        if (selectedItems == null || selectedItems.size() == 0) return;
        // Walks the list rather than the map, so the chosen rows keep their list order.
        List<Music> items = adapter.getData();

        List<Music> toBeDeletedItems = new ArrayList<>(selectedItems.size());
        for (Item item : items) {
            Boolean flag = selectedItems.get(item.getItemID());
            // Keys whose item is no longer in the list are skipped here.
            if (flag != null && flag) {
                toBeDeletedItems.add((Music) item);
            }
        }

        LocalColCache localColCaches = UserManager.getInstance().getLocalColCache();
        // Without a local collection cache it returns before the dialog and stays in select mode.
        if (localColCaches == null) return;
        // Opens the add-to-playlist dialog with the chosen rows, then leaves select mode, which
        // clears the selection.
        AddToPlaylistDialog.showAddMusicsDialog(activity, toBeDeletedItems, localColCaches, null);
        setSelectMode(false);
    }


    public boolean isSelectMode() {
        // False before onViewCreated has created the adapter.
        return adapter != null && adapter.isSelectMode();
    }

    /**
     * Entering hides the hint, line and bottom bar and shows select-all; leaving shows them again
     * and clears the selection. Pull-to-refresh and auto load-more are off while selecting and
     * back on after, and the activity is told the new mode.
     */
    public void setSelectMode(boolean isEditMode) {
        if (isEditMode) {
            tvHistoryHint.setVisibility(View.GONE);
            vLine.setVisibility(View.GONE);
            llBottomOperation.setVisibility(View.GONE);
        } else {
            tvHistoryHint.setVisibility(View.VISIBLE);
            vLine.setVisibility(View.VISIBLE);
            llBottomOperation.setVisibility(View.VISIBLE);
            // Cleared before updateSelectAllIcon, so the icon is worked out from the empty
            // selection.
            selectedItems.clear();
        }
        updateSelectAllIcon();
        flSelectAll.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        adapter.setSelectMode(isEditMode);
        adapter.notifyDataSetChanged();
        adapter.getLoadMoreModule().setAutoLoadMore(!isEditMode);
        srlHistory.setEnabled(!isEditMode);
        activity.setEditMode(isEditMode);
    }

    @Override
    public void onRefresh() {
        loadHistory();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        srlHistory.setOnRefreshListener(this);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Outside select mode a row click does nothing.
                if (!DownloadHistoryFragment.this.adapter.isSelectMode())
                    return;

                Music item = DownloadHistoryFragment.this.adapter.getData().get(position);
                Boolean flag = selectedItems.get(item.getItemID());
                // The adapter's positions count header rows, so the header count is added to look
                // up the row's view, while position alone indexes the data. Only that one check
                // view is updated, with no full redraw.
                ImageView ivChoose = (ImageView) adapter.getViewByPosition(position + adapter.getHeaderLayoutCount(), R.id.iv_choose);
                if (flag != null && flag) {
                    selectedItems.remove(item.getItemID());
                    DownloadHistoryFragment.this.adapter.updateChooseView(ivChoose, false);
                } else {
                    selectedItems.put(item.getItemID(), true);
                    DownloadHistoryFragment.this.adapter.updateChooseView(ivChoose, true);
                }
                updateSelectAllIcon();
                activity.updateSelectCount(selectedItems.size());
            }
        });
        initObservers();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for the rest of the fragment's life; loadHistory checks it for destruction and
        // select mode reports to it.
        activity = (DownloadQueueActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuse the inflated root view, detaching it from its previous parent
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_download_history, container, false);
            // Binding happens only on the first inflation; later view creations return the same
            // root with fields already bound.
            ButterKnife.bind(this, rootView);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        EvlTracker.getInstance().reportVisit("DOWNLOADHISTORY_VISIT");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If the root has a layout transition, its change animations are kept from spreading to
        // parent views.
        LayoutTransition layoutTransition = ((ViewGroup) view).getLayoutTransition();
        if (layoutTransition != null) {
            layoutTransition.setAnimateParentHierarchy(false);
        }
        srlHistory.applyColors();
        emptyTx.setText(R.string.library_download_history_no_data);
        btEmptyTx.setText(R.string.library_download_history_refresh);
        rvHistory.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // The adapter starts with no data; rows arrive through setList after loading. A view
        // recreated on the cached root keeps the adapter and its rows, as no reload follows.
        if (adapter == null) {
            // Receives the shared selectedItems map, so rows draw their checked state straight
            // from it.
            adapter = new DownloadMusicSelectAdapter<>(null, selectedItems, false, 2);
            adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());
        }
        // Attached on every view creation, including when the cached root and its RecyclerView are
        // reused.
        rvHistory.setAdapter(adapter);
    }
}
