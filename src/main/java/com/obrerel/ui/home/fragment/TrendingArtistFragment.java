/*
 * Shows a vertical list of artists for one trending section, with lazily inflated loading and
 * network-error views and an empty text view. onCreateView inflates the layout once and caches it.
 * bindViews then finds the views, configures the adapter in setupRecycler and starts loadData.
 * loadData picks one of two API calls by type, runs it on the io scheduler and handles the result
 * on the main thread, where the callbacks switch between the loading, error, empty and list views.
 * Each subscription joins the inherited disposables container, and a tap on the error view hides
 * it and runs loadData again.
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
import app.recyclerview.TopSpacingDecoration;
import app.net.ApiClient;
import app.net.ErrorObserver;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;

import com.obrerel.common.base.BaseActivity;
import com.obrerel.model.Col;
import com.obrerel.model.net.BaseBean;
import com.obrerel.model.net.TrendingAlbumBean;
import com.obrerel.model.net.TrendingHomeBean;
import com.obrerel.model.net.TrendingSuggestArtistBean;
import com.obrerel.net.ResultException;
import com.obrerel.ui.home.adapter.TrendingArtistRecyclerAdapter;
import com.obrerel.util.AppUtils2;
import com.galviza.obrerel.lite.R;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * List screen for trending or suggested artists. The setters must be called before the first
 * onCreateView, because setupRecycler and loadData read type, albumId, category, from and homeItem
 * only once, when the view is built.
 */
public class TrendingArtistFragment extends BaseAdFragment {
    /**
     * Set by a cast in onAttach, so a host that is not a BaseActivity fails there with
     * ClassCastException. It serves as the adapter's context and supplies the source-event data.
     */
    private BaseActivity activity;

    /**
     * Cached across onCreateView calls, so the layout is inflated, bound and loaded only once per
     * fragment instance.
     */
    private View rootView;

    private RecyclerView recyclerView;
    private TrendingArtistRecyclerAdapter adapter;
    private ViewStub networkErrorStub;// ViewStub是轻量级的view对象,它不可见并且不占据布局空间,当你需要显示布局时,调用inflate()方法
    /**
     * Stays null until the first showNetworkError call inflates the stub. showEmpty(true) reads it
     * without a null check, so it must be inflated before that call.
     */
    private View networkErrorView;
    private TextView emptyView;
    private ViewStub loadingStub;
    /**
     * Inflated from loadingStub on the first showLoading call and reused afterwards.
     */
    private View loadingView;

    private TrendingHomeBean homeItem;

    /**
     * Starts as an empty list handed to the adapter, and is replaced by the response list on each
     * successful load.
     */
    private List<Col> items = new ArrayList<>();

    /**
     * Sent to getTrendingArtists and copied into adapter.groupId as text, e.g. 12 becomes "12".
     * The request ignores it when type is 2.
     */
    int albumId;
    /**
     * A value of 2 selects the suggested-artist request in loadData. The value is also passed to
     * the adapter.
     */
    int type;
    private String category;
    private String from;

    /**
     * Needs recyclerView from bindViews and activity from onAttach, so it can only run after both.
     */
    private void setupRecycler() {
        recyclerView.setLayoutManager(
                new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        adapter = new TrendingArtistRecyclerAdapter(activity, items, R.layout.trending_artist_item);
        recyclerView.addItemDecoration(new TopSpacingDecoration());
        adapter.setType(type);
        adapter.setHomeItem(homeItem);
        adapter.setFrom(from);
        adapter.setSourceEvtData(activity.getSourceData());
        // For example, category "Pop" gives "MH_TRENDING_CAT_Pop_MORE", and a null category gives
        // "MH_TRENDING_CAT_null_MORE" through string concatenation.
        String tabName = "MH_TRENDING_CAT_" + category + "_MORE";
        // An entry from the what's-new message replaces the category-based tab name with a fixed
        // one.
        if ("msg_what_news".equals(from)){
            tabName = "NOTIFICATIONWHATSNEWSUGGESTEDARTIST_MORE";
        }
        getTrackSession().bindSingleAdapter(recyclerView, adapter, tabName, null);
        adapter.groupId = "" + albumId;
        recyclerView.setAdapter(adapter);
    }

    private void loadData() {
        // The loading view stays visible until one of the callbacks hides it.
        showLoading(true);

        // Type 2 requests suggested artists and ignores albumId; any other type requests the
        // trending artist list for albumId.
        if (type == 2) {
            ApiClient.getMainApi()
                    .getSuggestArtists(0)
                    .subscribeOn(Schedulers.io())
                    .observeOn(MainThreadScheduler.mainThread())
                    .subscribe(
                            new ErrorObserver<BaseBean<TrendingSuggestArtistBean>>() {
                                @Override
                                protected void onFailure(ResultException e) {
                                    showLoading(false);
                                    // showEmpty(false) makes the recycler visible, then
                                    // showNetworkError(true) hides it again, so the error view
                                    // ends up shown on its own.
                                    showEmpty(false);
                                    showNetworkError(true);
                                }

                                @Override
                                protected void onData(BaseBean<TrendingSuggestArtistBean> baseBean) {
                                    // Skips all view and adapter updates once the fragment is no
                                    // longer added.
                                    if (!TrendingArtistFragment.this.isAdded()) {
                                        return;
                                    }
                                    showLoading(false);
                                    // Calling this before showEmpty also inflates
                                    // networkErrorView, which showEmpty(true) hides without
                                    // checking for null.
                                    showNetworkError(false);
                                    // 获得了网络返回数据,剩下是显示数据或者显示空布局
                                    if (baseBean == null
                                            || baseBean.getData() == null
                                            || baseBean.getData().data == null
                                            || baseBean.getData().data.isEmpty()) {
                                        showEmpty(true);
                                        return;
                                    }
                                    items = baseBean.getData().data;
                                    adapter.setList(items);
                                    showEmpty(false);
                                }

                                @Override
                                public void onSubscribe(Disposable d) {
                                    super.onSubscribe(d);
                                    // Adds the subscription to the inherited disposables container
                                    // so it can be disposed together with the fragment's other
                                    // work.
                                    disposables.add(d);
                                }
                            });
        } else {
            ApiClient.getMainApi()
                    .getTrendingArtists(albumId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(MainThreadScheduler.mainThread())
                    .subscribe(
                            new ErrorObserver<BaseBean<TrendingAlbumBean>>() {
                                @Override
                                protected void onFailure(ResultException e) {
                                    showLoading(false);
                                    showEmpty(false);
                                    showNetworkError(true);
                                }

                                @Override
                                protected void onData(BaseBean<TrendingAlbumBean> result) {
                                    if (!TrendingArtistFragment.this.isAdded()) {
                                        return;
                                    }
                                    showLoading(false);
                                    showNetworkError(false);
                                    // 获得了网络返回数据,剩下是显示数据或者显示空布局
                                    if (result == null
                                            || result.getData() == null
                                            || result.getData().data == null
                                            || result.getData().data.isEmpty()) {
                                        showEmpty(true);
                                        return;
                                    }
                                    items = result.getData().data;
                                    adapter.setList(items);
                                    showEmpty(false);
                                    // When the response carries a rule description, it is added as
                                    // a full-width footer under the list, with a 20dp top margin,
                                    // 8dp left padding and 10dp bottom padding.
                                    if (!TextUtils.isEmpty(result.data.ruleDesc)) {
                                        View view =
                                                LayoutInflater.from(getActivity())
                                                        .inflate(R.layout.trending_item_des, null);
                                        RecyclerView.LayoutParams params =
                                                new RecyclerView.LayoutParams(
                                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                        params.topMargin = AppUtils2.dpToPx(20.0F);
                                        view.setPadding(
                                                AppUtils2.dpToPx(8.0F),
                                                0,
                                                0,
                                                AppUtils2.dpToPx(10.0F));
                                        view.setLayoutParams(params);
                                        TextView textView = view.findViewById(R.id.des);
                                        textView.setText(result.data.ruleDesc);
                                        adapter.addFooterView(view);
                                    }
                                }

                                @Override
                                public void onSubscribe(Disposable d) {
                                    super.onSubscribe(d);
                                    disposables.add(d);
                                }
                            });
        }
    }

    /**
     * Runs once, from the first onCreateView. setupRecycler must come before loadData, because the
     * callbacks call adapter.setList.
     */
    private void bindViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.recycler_layout);
        networkErrorStub = rootView.findViewById(R.id.network_error_layout_stub);
        emptyView = rootView.findViewById(R.id.no_content);
        loadingStub = rootView.findViewById(R.id.loading_progressbar_stub);

        setupRecycler();

        setupListeners();
        loadData();
    }

    private void setupListeners() {}

    /**
     * A tap on the error view hides it and calls loadData, which shows loading again and repeats
     * the request for the same type.
     */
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
                        loadData();
                    });
        } else {
            networkErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * show=true hides both the list and the error view. show=false reveals the list but leaves the
     * error view as it was.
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

    public void setHomeItem(TrendingHomeBean category) {
        homeItem = category;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public void setFrom(String from) {
        this.from = from;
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

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // On a later onCreateView, the cached root is removed from its old parent, because a view
        // that has a parent cannot be added to another one. Views are not rebound and data is not
        // reloaded.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_trending_artist, container, false);
            bindViews(rootView);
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
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws every row on each resume. The adapter is null only before the first
        // onCreateView.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
