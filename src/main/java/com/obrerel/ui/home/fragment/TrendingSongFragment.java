/*
 * Shows the songs of one trending tag in a vertical list, with a rule description, lazily inflated
 * loading and network-error views, and an empty text view. onCreateView inflates and binds the
 * layout once. bindViews fills the description, then setupRecyclerView configures the adapter with
 * tracking sources built from homeItem and tag, registerLiveEvents subscribes to like and playback
 * events, and requestData starts the first load. loadData fetches songs on the io scheduler,
 * handles them on the main thread and switches between the list, empty and error views. A tap on
 * the error view goes through updateState, which reloads only when the adapter has no songs.
 */
package com.obrerel.ui.home.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.BaseAdFragment;
import app.net.ApiClient;
import app.net.ErrorObserver;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.model.MusicFile;
import com.obrerel.model.SyncMusicItemBean;
import com.obrerel.model.TrackExtraBean;
import com.obrerel.model.net.BaseBean;
import com.obrerel.model.net.TrendingHomeBean;
import com.obrerel.model.net.TrendingSongsBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.LinkedPageCache;
import com.obrerel.ui.home.activity.TrendingSongActivity;
import com.obrerel.ui.home.adapter.TrendingSongRecyclerAdapter;
import com.obrerel.util.ToastUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import io.reactivex.disposables.Disposable;

/**
 * Song list for one trending tag. setTag and setItem must be called before the view is created:
 * bindViews and setupRecyclerView dereference tag and homeItem directly. The host must be a
 * TrendingSongActivity, which loadData casts to read categoryId.
 */
public class TrendingSongFragment extends BaseAdFragment {

    /**
     * Set by a cast in onAttach, so a host that is not a BaseActivity fails there. It gives the
     * adapter its context and the source data to adjust.
     */
    private BaseActivity activity;
    /**
     * Cached so the layout is inflated and bound, and its listeners registered, only once per
     * fragment instance.
     */
    private View rootView;

    private RecyclerView recyclerView;// recyclerView用来显示列表
    private TrendingSongRecyclerAdapter adapter;
    private ViewStub networkErrorStub;
    private View networkErrorView;
    private TextView emptyView;
    private TextView descView;
    private ViewStub loadingStub;
    private View loadingView;
    private TrendingHomeBean homeItem;
    /**
     * Supplies ruleDesc, name and tagId. bindViews and loadData read it without a null check.
     */
    private TrendingHomeBean.Tag tag;

    /**
     * Its getItems() list is the adapter's initial data. Loaded songs reach the adapter through
     * setList instead.
     */
    private LinkedPageCache<MusicFile> cache = new LinkedPageCache<>(30);

    /**
     * Used only for adapter.groupId. The request reads categoryId from the host activity, not from
     * this field.
     */
    public int categoryId;
    private String category;
    private String from;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_trending_songs, container, false);
            bindViews(rootView);
        } else {
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        }
        return rootView;
    }

    private void bindViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.recycler_layout);
        networkErrorStub = rootView.findViewById(R.id.network_error_layout_stub);
        emptyView = rootView.findViewById(R.id.no_content);
        loadingStub = rootView.findViewById(R.id.loading_progressbar_stub);
        descView = rootView.findViewById(R.id.des);
        // The description is hidden when ruleDesc is empty, so an empty text view takes no space.
        descView.setText(tag.ruleDesc);
        if (TextUtils.isEmpty(tag.ruleDesc)) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setVisibility(View.VISIBLE);
        }

        // The adapter must exist before requestData, because the request callbacks call
        // adapter.setList.
        setupRecyclerView();
        registerLiveEvents();
        requestData();
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(
                new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        adapter =
                new TrendingSongRecyclerAdapter(activity, cache.getItems(), R.layout.trending_charts_song_item);
        adapter.setLayoutType(1);
        SourceEvtData sourceEvtData = activity.getSourceData().copy();
        // For example, mainTitle "Weekly" and tag name "Hot" give play source
        // "TrendingMore_Weekly_Hot" and download and click source
        // "Trending_TrendingSongs_More_Hot".
        sourceEvtData.setPlaySource("TrendingMore_" + homeItem.mainTitle + "_" + tag.name);
        sourceEvtData.setDownloadSource("Trending_TrendingSongs_More_" + tag.name);
        sourceEvtData.setClickSource("Trending_TrendingSongs_More_" + tag.name);
        adapter.setSourceEvtData(sourceEvtData);
        String tabName = "MH_TRENDING_CAT_" + category + "_MORE";
        getTrackSession().bindSingleAdapter(recyclerView, adapter, tabName, null);
        // Stored as text, e.g. categoryId 7 becomes "7".
        adapter.groupId = "" + categoryId;
        adapter.setHomeItem(homeItem);
        adapter.setIntentFlag(from);
        if (tag != null && !TextUtils.isEmpty(tag.name)) {
            TrackExtraBean trackExtraBean = new TrackExtraBean();
            trackExtraBean.setLabel("Trending_TrendingSongs_More_" + tag.name);
            adapter.setTrackExtraBean(trackExtraBean);
            adapter.setTag(tag.name);
        }
        recyclerView.setAdapter(adapter);
    }

    private void requestData() {
        loadData();
    }

    // 收藏状态或播放状态变化时刷新列表
    private void registerLiveEvents() {
        LiveEventBus.get("notification_broadcast_music_like", SyncMusicItemBean.class)
                .observe(this, bean -> {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                });
        LiveEventBus.get("playing.status.changed.action", String.class)
                .observe(this, action -> {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    void loadData() {
        // getActivity() is cast without a check, so this needs the fragment attached to a
        // TrendingSongActivity when it runs.
        showLoading(true);
        // The host activity supplies categoryId, and the tag supplies tagId.
        ApiClient.getMainApi()
                .getTrendingSongs(((TrendingSongActivity) getActivity()).categoryId, tag.tagId, 100)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(
                        new ErrorObserver<BaseBean<TrendingSongsBean>>() {
                            // Holds this request's subscription, so the callbacks can remove it
                            // from disposables when the request ends and then clear it.
                            Disposable disposable;

                            @Override
                            protected void onFailure(ResultException e) {
                                showLoading(false);
                                if (disposables != null) {
                                    disposables.remove(disposable);
                                }
                                disposable = null;
                                // Code 2 shows the network-error view, whose tap retries. Any
                                // other code only posts the description as a toast, and the
                                // current views stay as they were apart from loading.
                                if (e.getCode() != 2) {
                                    ToastUtils.postToastText(e.getDesc());
                                } else {
                                    showNetworkError(true);
                                }
                            }

                            @Override
                            protected void onData(BaseBean<TrendingSongsBean> baseBean) {
                                showLoading(false);
                                // This also inflates networkErrorView, which showEmpty(true) hides
                                // without a null check.
                                showNetworkError(false);
                                // 获得了网络返回数据,剩下是显示数据或者显示空布局
                                if (baseBean != null
                                        && baseBean.data != null
                                        && baseBean.data.data.size() > 0) {
                                    adapter.setList(baseBean.data.data);
                                    showEmpty(false);
                                } else {
                                    showEmpty(true);
                                }
                                if (disposables != null) {
                                    disposables.remove(disposable);
                                }
                                disposable = null;
                            }

                            @Override
                            public void onSubscribe(Disposable d) {
                                disposable = d;
                                // Storing d here lets the removal in onData and onFailure target
                                // exactly this request.
                                disposables.add(d);
                            }
                        });
    }

    private void showNetworkError(boolean isShow) {
        if (networkErrorView == null) {
            networkErrorView = networkErrorStub.inflate();
        }

        if (isShow) {
            recyclerView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.VISIBLE);
            networkErrorView.setOnClickListener(
                    v -> {
                        networkErrorView.setVisibility(View.GONE);
                        // The retry goes through updateState, so a tap reloads only when the
                        // adapter holds no songs.
                        updateState();
                    });
        } else {
            networkErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * show=true hides both the list and the error view. show=false reveals the list and leaves the
     * error view unchanged.
     */
    private void showEmpty(boolean show) {
        if (show) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public void setItem(TrendingHomeBean category) {
        homeItem = category;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTag(TrendingHomeBean.Tag tag) {
        this.tag = tag;
    }

    /**
     * INVISIBLE rather than GONE keeps the loading view's layout space while it is hidden.
     */
    public void showLoading(boolean show) {
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }

        if (show) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.INVISIBLE);
        }
    }

    public void setCategory(String category) {
        this.category = category;
    }

    // 列表为空时重新加载
    public void updateState() {
        // For example, after a failed first load the adapter list is empty, so the request runs
        // again. With songs already listed, nothing happens.
        if (adapter != null && (adapter.getData() == null || adapter.getData().isEmpty())) {
            requestData();
        }
    }
}
