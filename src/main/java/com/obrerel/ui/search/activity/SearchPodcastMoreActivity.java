/*
 * Lists more podcast shows or episodes in a paged RecyclerView for one of three entry points,
 * chosen by the fromType extra: 0 for search, 1 for a discover category and 2 for a trending
 * category. onCreate reads the matching extras and sets the title. setupAdapter then picks the
 * adapter and layout, loadData(0) fetches the first page, and initLoadMore fetches later pages
 * when the load-more module asks. handleResult parses each response into a PageCache and passes
 * the last stored page to the adapter. Loading, error and empty states are shown through lazily
 * inflated ViewStubs.
 */
package com.obrerel.ui.search.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.TransBaseActivity;
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView;
import app.playbar.PlayBarFragment;
import com.obrerel.model.DiscoverPodcastGroup;
import com.obrerel.model.GroupDetail;
import com.obrerel.model.TrackExtraBean;
import com.obrerel.model.net.TrendingHomeBean;
import com.obrerel.model.podcast.Episode;
import com.obrerel.model.podcast.ShowDTO;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.PageCache;
import trending.TrendingTracker;
import app.recyclerview.GridEdgeDecoration;
import app.recyclerview.VerticalSpacingDecoration;
import com.obrerel.ui.search.adapter.DiscoverEpisodeGridAdapter;
import com.obrerel.ui.search.adapter.SearchEpisodeAdapter;
import com.obrerel.ui.search.adapter.SearchShowAdapter;
import com.obrerel.util.track.TrackableAdapter;
import com.obrerel.util.track.ViewVisibilityHelper;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.galviza.obrerel.lite.R;

import core.app.net.api.client.ApiClient;
import core.app.net.api.client.ApiObserver;
import core.app.stat.event.load.LoadTracker;
import core.app.stat.failure.FailureTracker;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SearchPodcastMoreActivity extends TransBaseActivity {

    /**
     * Filled only on the discover path (fromType 1). Its content type picks the request and
     * parser, and its display type picks the layout.
     */
    private DiscoverPodcastGroup discoverPodcastGroup;
    private TextView titleView;
    private ViewStub networkErrorStub;
    private View loadingView;
    private View noResultView;
    private ViewStub loadingStub;
    private ViewStub noResultStub;
    private RecyclerView recyclerView;
    /**
     * Assigned in setupAdapter to a show or episode adapter depending on the entry point. Every
     * later result is handed to it.
     */
    public TrackableAdapter adapter;
    private String itemType;
    private String searchContent;
    private String srModel;
    private int fromType;
    private View networkErrorView;
    private int categoryId;
    private String title;
    private TrendingHomeBean trendingBean;
    /**
     * Holds the subscription of the latest request, because loadData clears it before each new
     * call and onSubscribe adds the new one.
     */
    private CompositeDisposable compositeDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_search_podcast_more);
        recyclerView = findViewById(R.id.recyclerView);
        networkErrorStub = findViewById(R.id.network_error_layout_stub);
        noResultStub = findViewById(R.id.no_result_layout_stub);
        loadingStub = findViewById(R.id.loading_progressbar_stub);
        titleView = findViewById(R.id.tv_title);
        FragmentManager fm = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container_play_ctrl_bar, PlayBarFragment.newInstance(false),
                "PlayCtrlBarFragment");
        // commitAllowingStateLoss does not throw if the activity's state has already been saved.
        ft.commitAllowingStateLoss();
        compositeDisposable = new CompositeDisposable();
        // A missing extra defaults to 0, which selects the search path.
        fromType = getIntent().getIntExtra("fromType", 0);

        if (fromType == 0) {
            // The intent readers must run before setupAdapter, which branches on the fields they
            // fill. loadData(0) runs after setupAdapter because handleResult passes items to the
            // adapter.
            readSearchIntent();
        } else if (fromType == 1) {
            readDiscoverIntent();
        } else if (fromType == 2) {
            readTrendingIntent();
        }
        setupAdapter();
        loadData(0);
        initLoadMore();
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (compositeDisposable != null) {
            // Clearing disposes any pending request, so its callbacks do not run against a
            // destroyed activity.
            compositeDisposable.clear();
        }
        // visibilityHelper is released here because the adapter owns it for tracking.
        if (adapter != null && adapter.visibilityHelper != null) {
            adapter.visibilityHelper.release();
        }
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        if (adapter != null) adapter.onConnectionChanged(isConnected);
    }

    /**
     * labelId and trackExtra are read only on the discover path. labelId goes into the discover
     * requests, and trackExtra is handed to the adapter.
     */
    private int labelId;
    private TrackExtraBean trackExtra;

    private void readDiscoverIntent() {
        Intent intent = getIntent();
        labelId = intent.getIntExtra("labelID", 0);
        trackExtra = (TrackExtraBean) intent.getSerializableExtra("trackParam");
        discoverPodcastGroup =
                (DiscoverPodcastGroup) intent.getSerializableExtra("discoverPodcast");
        // The group must be present in the intent, because its category name is read immediately.
        titleView.setText(discoverPodcastGroup.getCategoryName());
    }

    private void readSearchIntent() {
        Intent intent = getIntent();
        itemType = intent.getStringExtra("itemType");
        searchContent = intent.getStringExtra("searchContent");
        srModel = intent.getStringExtra("srModel");
        // For example, searchContent "jazz" with itemType "SHOW" gives "jazz" in quotes followed
        // by " in " and the shows string. Any other itemType, including null, uses the episodes
        // string.
        if (TextUtils.equals(itemType, "SHOW")) {
            titleView.setText(
                    "\"" + searchContent + "\"" + " in " + getResources().getString(R.string.shows));
        } else {
            titleView.setText(
                    "\"" + searchContent + "\"" + " in " + getResources().getString(R.string.episodes));
        }
    }

    private void readTrendingIntent() {
        Intent intent = getIntent();
        categoryId = intent.getIntExtra("categoryId", 0);
        title = intent.getStringExtra("title");
        trendingBean = (TrendingHomeBean) getIntent().getSerializableExtra("bean");
        titleView.setText(title);
    }

    /**
     * Stores parsed pages in arrival order. The code relies on its count, last stored page,
     * last-page flag and next page index to drive loading.
     */
    private PageCache pageCache = new PageCache(30);
    /**
     * Sent as the page size of the search and discover requests. The trending request does not
     * take it.
     */
    private int PageSize = 30;

    private void loadData(int page) {
        // Only the first page shows the full-screen loading view. Later pages use the adapter's
        // load-more footer instead.
        if (page == 0) {
            showLoading(true);
            showNoResult(false);
        }
        compositeDisposable.clear();
        io.reactivex.m<JsonObject> call = createRequest(page);
        // Null when a discover group has a content type other than 0 or 1. No request is made in
        // that case.
        if (call == null) return;
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).
                subscribe(new ApiObserver<JsonObject>() {
                    @Override
                    protected void onRequestFailure(final ResultException ret) {
                        // Results that arrive after finish() are dropped.
                        if (isFinishing()) return;
                        // A failed first page hides the spinner and shows the tappable error view.
                        // A failure with result code 2 is also reported to FailureTracker.
                        if (page == 0) {
                            showLoading(false);
                            showNetworkError(true);
                            if (ret.getCode() == 2)
                                FailureTracker.report(6);
                        } else {
                            // A failed later page only marks the load-more footer as failed, so
                            // the items already shown stay.
                            adapter.getLoadMoreModule().loadMoreFail();
                        }
                    }

                    @Override
                    protected void onRequestSuccess(JsonObject data) {
                        if (isFinishing()) return;
                        if (page == 0) {
                            showLoading(false);
                            showNetworkError(false);
                        }
                        handleResult(page, data);
                        LoadTracker.onLoaded();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        if (isFinishing()) return;
                        // Registering the disposable lets the next loadData or onDestroy cancel
                        // this request.
                        compositeDisposable.add(d);
                    }
                });
    }

    private io.reactivex.m<JsonObject> createRequest(int page) {
        if (fromType == 1) {
            // Discover requests go to the shows endpoint for content type 1 and to the episodes
            // endpoint for content type 0, both paged by page and PageSize.
            if (discoverPodcastGroup.getContentType() == 1) {
                return ApiClient.getMainApi()
                        .getDiscoverShows(labelId, discoverPodcastGroup.getCategoryID(),
                                page, PageSize);
            } else if (discoverPodcastGroup.getContentType() == 0) {
                return ApiClient.getMainApi()
                        .getDiscoverEpisodes(labelId, discoverPodcastGroup.getCategoryID(),
                                page, PageSize);
            }
            return null;
        } else if (fromType == 2) {
            // The trending request is not paged, so every page index fetches the same category
            // list.
            return ApiClient.getMainApi()
                    .getTrendingEpisodes(categoryId);
        } else {
            // Any fromType other than 1 or 2 falls through to the search request for podcast items
            // of the chosen itemType.
            return ApiClient.getMainApi()
                    .searchItemsBasic(page, PageSize, searchContent,
                            itemType, "PODCAST", "F");
        }
    }

    private void handleResult(int page, JsonObject results) {
        if (results == null) return;
        if (fromType == 1) {
            if (discoverPodcastGroup != null) {
                // Discover responses carry the list under "data". It is parsed as ShowDTO or
                // Episode to match the request sent.
                JsonArray array = results.get("data").getAsJsonArray();
                List list1 = null;
                Gson gson = new Gson();
                if (discoverPodcastGroup.getContentType() == 1) {
                    Type listType = new TypeToken<List<ShowDTO>>() {
                    }.getType();
                    List<ShowDTO> list = gson.fromJson(array, listType);
                    list1 = list;
                } else if (discoverPodcastGroup.getContentType() == 0) {
                    Type listType = new TypeToken<List<Episode>>() {
                    }.getType();
                    List<Episode> list = gson.fromJson(array, listType);
                    list1 = list;
                }
                // An empty or missing list is stored as a null page, so the cache still advances
                // past this index.
                if (list1 != null && !list1.isEmpty()) {
                    pageCache.putPage(page, list1);
                } else {
                    pageCache.putPage(page, null);
                }
            }
        } else if (fromType == 0) {
            // Search responses carry groups under "items". Only the first group is used, and its
            // item type decides whether its show list or its episode list is stored.
            JsonArray array = results.get("items").getAsJsonArray();
            Gson gson = new Gson();
            Type listType = new TypeToken<List<GroupDetail>>() {
            }.getType();
            List<GroupDetail> list = gson.fromJson(array, listType);
            if (list != null && list.size() > 0) {
                GroupDetail groupDetail = list.get(0);
                if (TextUtils.equals("SHOW", groupDetail.getItemTypeStr())) {
                    pageCache.putPage(page, groupDetail.getShowVOList());
                } else if (TextUtils.equals("EPISODE", groupDetail.getItemTypeStr())) {
                    pageCache.putPage(page, groupDetail.getEpisodeList());
                }
            } else {
                pageCache.putPage(page, null);
            }
        } else if (fromType == 2) {
            // Trending responses nest the episode array two levels deep, under data.data.
            JsonObject obj = results.getAsJsonObject("data");
            List<Episode> list = (List<Episode>) new Gson().fromJson(obj.getAsJsonArray("data"), new TypeToken<List<Episode>>() {
            }.getType());
            pageCache.putPage(page, list);
        }

        if (page == 0) {
            // An empty first page shows the no-result view and returns early, so the last-page
            // check below is skipped.
            if (pageCache.getCount() == 0) {
                showNoResult(true);
                return;
            } else {
                showNoResult(false);
                // The first page passes the last stored page's items to r0. Later pages pass them
                // to i, and then call R().q().
                adapter.r0(pageCache.getLastPageItems());
            }
        } else {
            if (pageCache.getLastPageItems() != null) {
                adapter.i(pageCache.getLastPageItems());
            }
            adapter.R().q();
        }
        // When the cache reports the last page, R().s(true) is called, the same call onLoadMore
        // makes once there are no more pages.
        if (pageCache.isLastPage()) {
            adapter.R().s(true);
        }
    }

    private void setupAdapter() {
        if (fromType == 1) {
            if (discoverPodcastGroup.getContentType() == 1) {
                adapter = new SearchShowAdapter(
                        this, R.layout.podcast_search_show_more_item, new ArrayList<>(), 4);
                ((SearchShowAdapter) adapter).setCategoryName(discoverPodcastGroup.getCategoryName());
                recyclerView.setAdapter(adapter);
                // Show lists and the discover episode grid use a two-column vertical grid. Plain
                // episode lists use a linear layout with VerticalSpacingDecoration(this, 12).
                recyclerView.setLayoutManager(new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false));
                recyclerView.addItemDecoration(new GridEdgeDecoration(SearchPodcastMoreActivity.this, 2));
            } else if (discoverPodcastGroup.getContentType() == 0) {
                if (discoverPodcastGroup.getDisplayType() == 1) {
                    adapter = new DiscoverEpisodeGridAdapter(this, R.layout.discover_podcast_episode_more_item, new ArrayList<>(), 2, discoverPodcastGroup.getCategoryName());
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false));
                    recyclerView.addItemDecoration(new GridEdgeDecoration(SearchPodcastMoreActivity.this, 2));
                } else if (discoverPodcastGroup.getDisplayType() == 0) {
                    adapter = new SearchEpisodeAdapter(this,
                            R.layout.search_episode_item,
                            new ArrayList<>(), 4, discoverPodcastGroup.getCategoryName());
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                    recyclerView.addItemDecoration(new VerticalSpacingDecoration(this, 12));
                }
            }
            // Discover tracking uses the category name, for example "Comedy" gives
            // "Comedy_DETAIL_MORE".
            adapter.setupTracking(recyclerView, "DEFAULTSEARCHCATEGORY", discoverPodcastGroup.getCategoryName() + "_DETAIL_MORE", null, false);
            adapter.setTrackExtra(trackExtra);
        } else if (fromType == 0) {
            if (TextUtils.equals(itemType, "SHOW")) {
                adapter = new SearchShowAdapter(
                        this, R.layout.podcast_search_show_more_item, new ArrayList<>(), 2);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false));
                recyclerView.addItemDecoration(new GridEdgeDecoration(SearchPodcastMoreActivity.this, 2));
            } else if (TextUtils.equals(itemType, "EPISODE")) {
                adapter = new SearchEpisodeAdapter(this,
                        R.layout.search_episode_item,
                        new ArrayList<>(), 2, "SHOW");
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                recyclerView.addItemDecoration(new VerticalSpacingDecoration(this, 12));
            }
            // The tracking key is built from itemType, so "SHOW" gives "SHOWS_MORE" and "EPISODE"
            // gives "EPISODES_MORE".
            adapter.setupTracking(recyclerView, srModel, itemType + "S_MORE", searchContent, false);
        } else if (fromType == 2) {
            adapter = new SearchEpisodeAdapter(this,
                    R.layout.search_episode_item,
                    new ArrayList<>(), 6, null);
            // For example, a title of "News" gives "MH_TRENDING_CAT_News_MORE".
            String keyword = "MH_TRENDING_CAT_" + title + "_MORE";
            adapter.setupTracking(recyclerView, keyword, null, searchContent, true);
            ((SearchEpisodeAdapter) adapter).trendingCategoryId = categoryId + "";
            ((SearchEpisodeAdapter) adapter).setTrendingBean(trendingBean);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.addItemDecoration(new VerticalSpacingDecoration(this, 12));
        }
    }

    private void initLoadMore() {
        // Nothing is wired when no adapter was created.
        if (adapter == null) return;
        adapter.getLoadMoreModule().setLoadMoreView(new SimpleLoadMoreView());
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!pageCache.isLastPage()) {
                    // The next index comes from the cache, so each later page follows the last one
                    // stored.
                    loadData(pageCache.getNextPageIndex());
                } else {
                    adapter.R().s(true);
                }
            }
        });
    }

    private void showLoading(boolean show) {
        // A ViewStub can be inflated only once, so the inflated view is kept and reused. INVISIBLE
        // keeps its space in the layout.
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }
        loadingView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private void showNetworkError(boolean show) {
        if (networkErrorView == null) {
            networkErrorView = networkErrorStub.inflate();
        }
        if (show) {
            networkErrorView.setVisibility(View.VISIBLE);
            // Tapping the error view hides it and reloads from page 0, which shows the spinner
            // again.
            networkErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    networkErrorView.setVisibility(View.INVISIBLE);
                    loadData(0);
                }
            });
        } else {
            networkErrorView.setVisibility(View.INVISIBLE);
        }
    }

    private void showNoResult(boolean show) {
        if (noResultView == null) {
            noResultView = noResultStub.inflate();
        }
        if (show) {
            noResultView.setVisibility(View.VISIBLE);
        } else {
            noResultView.setVisibility(View.INVISIBLE);
        }
    }

    public static void startFromDiscover(Context context, DiscoverPodcastGroup discoverPodcastGroup, int labelId, TrackExtraBean trackExtra) {
        Intent intent = new Intent(context, SearchPodcastMoreActivity.class);
        intent.putExtra("discoverPodcast", discoverPodcastGroup);
        intent.putExtra("labelID", labelId);
        intent.putExtra("trackParam", trackExtra);
        // These extras match what readDiscoverIntent reads, with fromType 1 selecting that path.
        intent.putExtra("fromType", 1);
        context.startActivity(intent);
    }

    public static void startFromTrending(Context context, String title,int fromType,
                                         int categoryId, TrendingHomeBean trendingBean, SourceEvtData sourceEvtData) {
        Intent intent = new Intent(context, SearchPodcastMoreActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("categoryId",categoryId);
        // The caller supplies fromType. onCreate reads the trending extras only when it is 2.
        intent.putExtra("fromType",fromType);
        intent.putExtra("bean",trendingBean);
        intent.putExtra("SOURCE_EVTDATA_KEY", sourceEvtData);
        context.startActivity(intent);
    }

    public static void startFromSearch(Context context, String itemType, String srModel, String searchContent) {
        Intent intent = new Intent(context, SearchPodcastMoreActivity.class);
        intent.putExtra("itemType", itemType);
        intent.putExtra("searchContent", searchContent);
        intent.putExtra("srModel", srModel);
        // fromType 0 selects readSearchIntent, which reads the three extras set here.
        intent.putExtra("fromType",0);
        context.startActivity(intent);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (adapter != null) {
            ViewVisibilityHelper gifHelper = adapter.visibilityHelper;
            if (gifHelper != null) {
                if (visible) {
                    gifHelper.onShow();
                } else {
                    gifHelper.onHide();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The trending visit is tracked on every resume, not only the first.
        if (fromType == 2){
            TrendingTracker.trackMoreVisit(categoryId);
        }
    }
}
