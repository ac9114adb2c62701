/*
 * Shows one tab of a new-songs list as a paged RecyclerView fed from the API. newInstance stores
 * the tab id, names and group id as arguments; the first load starts in initViews when isLoadData
 * is set, or else on the first onPageShow. Each response goes through updateList into a
 * LinkedPageCache that backs the adapter; the adapter, its play-all header and the load-more
 * handling are built when the first response arrives and reused afterwards. Load-more asks for the
 * next page using the cache's page count, and a failure shows either the full error view with
 * retry or a load-more failure footer.
 */
package com.obrerel.ui.home.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayCheckerTempBean;
import com.obrerel.kit.function.DownloadView;
import com.obrerel.kit.function.LoadMoreFooterView;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.net.NewSongOrReleaseTabBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.LinkedPageCache;
import com.obrerel.ui.home.adapter.DetailColCommonAdapter;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.ToastUtils;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.galviza.obrerel.lite.R;

import app.ads.InterstitialAdManager;

import app.core.TrackedFragment;

import app.net.ApiClient;
import app.net.ErrorObserver;

import io.reactivex.disposables.Disposable;

import app.rx.Schedulers;

import app.rx.android.MainThreadScheduler;

import java.util.List;

public class NewSongMoreFragment extends TrackedFragment implements View.OnClickListener {
    private View rootView;
    private ViewStub loadingStub;
    private ViewStub errorStub;
    private View loadingView;
    private View errorView;

    private int tabId;
    private RecyclerView recyclerView;
    private DetailColCommonAdapter adapter;
    private String tabName;
    private String groupName;
    private String groupId;
    /**
     * Created on the first offset-0 response with 100, matching the page size requested in
     * loadData, and cleared on every later offset-0 response.
     */
    private LinkedPageCache<Music> songCache;
    private Activity activity;
    /**
     * Makes onPageShow start loading only once; the retry in the error view calls loadData(0)
     * directly.
     */
    private boolean hasLoaded = false;
    private DownloadView downloadView;
    private TextView songCountText;


    /**
     * Load-more stops when the cache reports the end or holds 1000 items, so at 100 per page the
     * tenth full page is the last one fetched. Otherwise the cache's page count is passed to
     * loadData as the offset.
     */
    private void setupLoadMore() {
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (songCache.isReachedEnd() || songCache.getItems().size() >= 1000) {
                    adapter.getLoadMoreModule().loadMoreEnd(true);
                    ToastUtils.showToastResId(R.string.no_more_content);
                    return;
                }
                loadData(songCache.getPageCount());
            }
        });
    }

    /**
     * Example: group "Pop" and tab "Latest" give "MH_MUSIC_CAT_Pop_MORE_TAB_Latest"; a missing
     * name appears as "null".
     */
    private String getTrackPointPageName() {
        return "MH_MUSIC_CAT_" + groupName + "_MORE_TAB_" + tabName;
    }


    /**
     * offset 0 resets the cache and hides loading and error views; a null list adds nothing, but
     * the adapter and count text are still updated.
     */
    private void updateList(int offset, List<Music> list) {
        if (offset == 0) {
            showLoading(false);
            showError(false);

            if (songCache == null) {
                songCache = new LinkedPageCache<>(100);
            }
            songCache.clear();
        }
        if (list != null) {
            songCache.appendPage(offset, list);
        }

        if (adapter == null) {
            // The adapter is created only when the first response arrives, so until then the
            // RecyclerView has none, and onFailure uses a null adapter to choose the full error
            // view.
            adapter = new DetailColCommonAdapter(activity, R.layout.item_detail_song, songCache.getItems(), false, null, "", "");

            SourceEvtData sourceEvtData = new SourceEvtData("New_Songs_" + tabName,
                    "New_Songs_" + tabName, null, "New_Songs_" + tabName,
                    "New_Songs_" + tabName);
            sourceEvtData.setClickSource("New_Songs_" + tabName);
            adapter.setSourceEvtData(sourceEvtData);
            adapter.setNewSong(true);
            View headerView = View.inflate(activity, R.layout.newsong_more_playall, null);
            downloadView = headerView.findViewById(R.id.downloadView);
            downloadView.setVisibility(View.GONE);
            songCountText = headerView.findViewById(R.id.txtSongCount);
            songCountText.setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.play_button).setOnClickListener(this);
            headerView.findViewById(R.id.tv_op_tag).setOnClickListener(this);
            headerView.findViewById(R.id.add_music_layout).setVisibility(View.GONE);
            adapter.addHeaderView(headerView);
            // Margins are set through the params addHeaderView assigned, which this code treats as
            // LinearLayout params.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView.getLayoutParams();
            params.topMargin = DensityUtils.dpToPx(activity, 10.0F);
            params.bottomMargin = DensityUtils.dpToPx(activity, 5.0F);
            recyclerView.setAdapter(adapter);
            adapter.setTrackPointShow(recyclerView, null, getTrackPointPageName(), null, null, groupId);
            setupLoadMore();
        } else {
            adapter.getLoadMoreModule().loadMoreComplete();
            adapter.setList(songCache.getItems());
        }

        // The count text shows the cached item count using the singular or plural string resource.
        songCountText.setText(FormatUtils.formatTargetNumber(songCache.getItems().size(), getResources().getString(R.string.recommend_song_count), getResources().getString(R.string.recommend_song_counts)));
        // End of data is checked here only for the first page; later pages reach the end check in
        // onLoadMore.
        if (offset == 0) {
            if (songCache.isReachedEnd()) {
                adapter.getLoadMoreModule().loadMoreEnd(true);
            }
        }
    }


    private void initViews() {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        loadingStub = rootView.findViewById(R.id.loading_progressbar_stub);
        errorStub = rootView.findViewById(R.id.error_layout_stub);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // Expects the arguments set by newInstance; a tab passed as null leaves tabID at 0 and
        // tabName null.
        Bundle bundle = getArguments();
        tabId = bundle.getInt("tabID");
        tabName = bundle.getString("tabName");
        groupName = bundle.getString("groupName");
        groupId = bundle.getString("groupId");

        if (bundle.getBoolean("isLoadData")) {
            onPageShow();
        }
    }

    /**
     * Requests 100 items of type MUSIC from the given offset on the IO scheduler and handles the
     * result on the main thread.
     */
    private void loadData(int offset) {

        if (offset == 0) {
            showLoading(true);
        }

        ApiClient.getMainApi().getNewItems(tabId, "MUSIC", offset, 100)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<JsonObject>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is added to the inherited disposables when that
                        // collection exists.
                        if (null != disposables) {
                            disposables.add(d);
                        }
                    }

                    @Override
                    protected void onFailure(ResultException result) {
                        // A response can arrive after the user has left, so nothing touches views
                        // once the activity is finishing or destroyed or the fragment is detached.
                        if (activity == null || activity.isFinishing() || activity.isDestroyed() ||
                                !isAdded()) {
                            return;
                        }
                        // With an adapter already showing items, only the load-more footer shows
                        // the failure, and the list stays on screen.
                        if (adapter != null) {
                            adapter.getLoadMoreModule().loadMoreFail();
                        } else {
                            showLoading(false);
                            showError(true);
                        }
                        // Result code 2 is the one case where no toast with the failure text is
                        // posted.
                        if (2 != result.getCode()) {
                            ToastUtils.postToastText(result.getDesc());
                        }
                    }

                    @Override
                    protected void onData(JsonObject object) {
                        if (activity == null || activity.isFinishing() || activity.isDestroyed()
                                || !isAdded()) {
                            return;
                        }
                        // The "data" array is parsed as a list of Music, and the request's offset
                        // is passed along with it so updateList knows whether to reset.
                        JsonArray jsonArray = object.getAsJsonArray("data");
                        List<Music> items = new Gson().fromJson(jsonArray, new TypeToken<List<Music>>() {
                        }.getType());
                        updateList(offset, items);
                    }

                });

    }


    /**
     * Both the tab id and the tab name are skipped when tab is null; the other arguments are
     * always stored.
     */
    public static NewSongMoreFragment newInstance(boolean isLoadData, NewSongOrReleaseTabBean tab, String groupId, String groupName) {
        NewSongMoreFragment newSongFragment = new NewSongMoreFragment();
        Bundle bundle = new Bundle();
        if (tab != null) {
            bundle.putInt("tabID", tab.getTabID());
            bundle.putString("tabName", tab.getName());
        }
        bundle.putBoolean("isLoadData", isLoadData);
        bundle.putString("groupId", groupId);
        bundle.putString("groupName", groupName);
        newSongFragment.setArguments(bundle);
        return newSongFragment;
    }


    /**
     * A ViewStub can be inflated only once, so the inflated view is kept and only its visibility
     * changes; INVISIBLE keeps its layout space.
     */
    private void showLoading(boolean show) {
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }
        loadingView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The retry listener is set again each time the error view is shown; a tap hides it, shows
     * loading and reloads from offset 0.
     */
    private void showError(boolean show) {
        if (errorView == null) {
            errorView = errorStub.inflate();
        }
        if (show) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorView.setVisibility(View.INVISIBLE);
                    showLoading(true);
                    loadData(0);
                }
            });
        } else {
            errorView.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_button:
            case R.id.tv_op_tag:
                if (adapter == null) {
                    return;
                }
                PlayCheckerTempBean playCheckerTempBean = PalmMusicPlayer.getInstance().checkAndPlayList(MusicFile.newMusicFiles(songCache.getItems()), 0, null, adapter.getSourceEvtData());
                int checkStatus = playCheckerTempBean.getResult();
                if (0 == checkStatus) {
                    PalmMusicPlayer.openPlayerScreen(getActivity(), playCheckerTempBean);
                } else {
                    if (-1 == checkStatus) {
                        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
                            return;
                        }
                        ToastUtils.showToastResId(R.string.song_egional_copyright_issues);
                    }
                }
                InterstitialAdManager.getInstance().triggerInterstitialDefault();
                break;
            default:
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.new_more, container, false);
            initViews();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception thrown while releasing the adapter's receiver or visibility tracker is
        // ignored.
        try {
            if (null != adapter) {
                adapter.unRegisterReceiver();
            }
            if (null != adapter && null != adapter.mVisibilityTracker) {
                adapter.mVisibilityTracker.release();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Starts the first load from offset 0; later calls do nothing.
     */
    @Override
    public void onPageShow() {
        if (!hasLoaded) {
            hasLoaded = true;
            loadData(0);
        }
    }

    @Override
    public void setTrackPaused(boolean paused) {
        if(null != adapter) {
            adapter.resetTrackView(paused);
        }
    }

    /**
     * Passes the flag to the adapter's visibility tracker, if the adapter and tracker exist.
     */
    @Override
    public void setTrackActive(boolean active) {
        if(null != adapter && null != adapter.mVisibilityTracker) {
            adapter.mVisibilityTracker.triggerCheck(active);
        }
    }
}
