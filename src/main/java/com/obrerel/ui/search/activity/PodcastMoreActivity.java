/*
 * Shows a paged "more" list of podcast shows or episodes for one of three sources, chosen by the
 * fromType extra: 0 is search, 1 is discover, 2 is trending. onCreate reads that source's extras,
 * builds a matching adapter and layout in setupAdapter, then loads page 0 and wires load-more.
 * Each page request comes from createRequest, runs on an IO scheduler, and returns on the main
 * thread to handleResult. handleResult parses the JSON for that source into the shared PageWindow
 * and pushes its items into the adapter. The loading, error and no-result views are ViewStubs
 * inflated on first use.
 */
package com.obrerel.ui.search.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.function.LoadMoreFooterView;
import com.obrerel.model.DiscoverPodcastGroup;
import com.obrerel.model.GroupDetail;
import com.obrerel.model.TrackExtraBean;
import com.obrerel.model.net.TrendingHomeBean;
import com.obrerel.model.podcast.Episode;
import com.obrerel.model.podcast.ShowDTO;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.PageWindow;
import com.obrerel.ui.search.adapter.DiscoverEpisodeItemAdapter;
import com.obrerel.ui.search.adapter.SearchPodcastEpisodeAdapter;
import com.obrerel.ui.search.adapter.SearchShowItemAdapter;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import app.recyclerview.GridEdgeDecoration;
import app.recyclerview.VerticalSpacingDecoration;

import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;

import app.net.ApiClient;
import app.net.ErrorObserver;

import app.playbar.PlayBarFragment;

import analytics.AppEventTracker;

import trending.TrendingTracker;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PodcastMoreActivity extends TransBaseActivity {
    private String searchContent;
    private String itemType;
    private RecyclerView recyclerView;
    private int fromType;//0,search,1,discver,2trending
    /**
     * Created in setupAdapter and stays null if no branch there matches, which is why several
     * callers null-check it.
     */
    public TrackPointAdapter adapter;
    private ViewStub errorStub;
    private ViewStub noResultStub;
    private ViewStub loadingStub;
    private View loadingView;
    private View noResultView;
    private View errorView;
    private int pageSize=30;
    /**
     * Built from pageSize when the field is initialised, so changing pageSize afterwards would not
     * resize the window.
     */
    private PageWindow pageCache=new PageWindow(pageSize);
    private TextView titleView;
    /**
     * Holds only the in-flight request. loadPage clears it before each new request, and onDestroy
     * clears it so no subscription outlives the screen.
     */
    private CompositeDisposable disposables4;
    private String srModel;
    private int labelId;
    private TrackExtraBean trackExtra;
    private DiscoverPodcastGroup discoverGroup;
    private int categoryId;
    private String title;
    private TrendingHomeBean trendingBean;


    /**
     * Must run after setupAdapter, since the adapter is created there. The next page index comes
     * from pageCache.getPageCount() until PageWindow reports the end, after which the footer is
     * put in its end state.
     */
    private void initLoadMore() {
        if(adapter==null){
            return;
        }
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!pageCache.isReachedEnd()) {
                    loadPage(pageCache.getPageCount());
                } else {
                    adapter.getLoadMoreModule().loadMoreEnd(true);
                }
            }
        });
    }
    /**
     * Parses one response according to fromType. Discover reads the top-level "data" array as
     * shows or episodes by the group's content type; search reads the first group in "items";
     * trending reads the "data" array inside the "data" object. The list is stored in pageCache
     * under the page index.
     */
    private void handleResult(int page, JsonObject object){
        // A null body leaves the list, the placeholder views and the load-more state untouched.
        if(object==null){
            return;
        }
        if(fromType == 1){
            if (discoverGroup != null){
                JsonArray dataArray = object.get("data").getAsJsonArray();
                List<Object> itemList = null;
                // If the content type is neither 1 nor 0, itemList stays null and the page is
                // recorded as empty.
                if (discoverGroup.getContentType() == 1) {
                    itemList = new Gson().fromJson(dataArray,
                            new TypeToken<List<ShowDTO>>() {
                            }.getType());
                } else if (discoverGroup.getContentType() == 0) {
                    itemList = new Gson().fromJson(dataArray,
                            new TypeToken<List<Episode>>() {
                            }.getType());
                }
                // An empty or missing list is recorded as null for this page.
                if (itemList != null && !itemList.isEmpty()){
                    pageCache.loadPage(page,itemList);
                }else {
                    pageCache.loadPage(page,null);
                }
            }
        }else if(fromType==0){
            JsonArray dataArray = object.get("items").getAsJsonArray();
            Type type = new TypeToken<List<GroupDetail>>() {
            }.getType();
            List<GroupDetail> itemList = new Gson().fromJson(dataArray, type);
            if (itemList != null && itemList.size() > 0) {
                // Only the first group is used, and its item-type string picks between the show
                // list and the episode list.
                GroupDetail groupDetail = itemList.get(0);
                if (TextUtils.equals("SHOW", groupDetail.getItemTypeStr())) {
                    pageCache.loadPage(page,groupDetail.getShowVOList());
                } else if (TextUtils.equals("EPISODE", groupDetail.getItemTypeStr())) {
                    pageCache.loadPage(page,groupDetail.getEpisodeList());
                }
            }else {
                pageCache.loadPage(page,null);
            }

        }else if(fromType==2){
            JsonObject jsonObject = object.getAsJsonObject("data");
            List<Episode> itemList = new Gson().fromJson(jsonObject.getAsJsonArray("data"), new TypeToken<List<Episode>>() {
            }.getType());
            pageCache.loadPage(page,itemList);
        }
        // Page 0 either replaces the adapter contents or shows the no-result view, in which case
        // it returns early and skips the end-of-data check. Later pages append and stop the
        // load-more spinner.
        if (page == 0) {
            if (pageCache.getTotalCount() == 0) {
                showNoResult(true);
                return;
            } else {
                showNoResult(false);
                adapter.setList(pageCache.getItems());
            }
        } else {
            if (pageCache.getItems() != null) {
                adapter.addData(pageCache.getItems());
            }
            adapter.getLoadMoreModule().loadMoreComplete();
        }

        if (pageCache.isReachedEnd()) {
            // Passing true asks the load-more module to hide the end footer rather than show it.
            adapter.getLoadMoreModule().loadMoreEnd(true);
        }

    }
    /**
     * Picks the API call from fromType and, for discover, the group's content type. Discover and
     * search pass the argument as the offset with pageSize as the limit; the trending call takes
     * only the category id. Any fromType other than 1 or 2 falls through to search. Returns null
     * for a discover content type other than 0 or 1, and loadPage then stops.
     */
    private Observable<JsonObject> createRequest(int offset){
        if(fromType==1){
            if(discoverGroup.getContentType()==1){
                return ApiClient.getMainApi().getDiscoverShows( labelId,discoverGroup.getCategoryID(), offset, pageSize);
            }else if(discoverGroup.getContentType() == 0){
                return ApiClient.getMainApi().getDiscoverEpisodes( labelId,discoverGroup.getCategoryID(), offset, pageSize);
            }
        }else if(fromType == 2){
            return ApiClient.getMainApi().getTrendingEpisodes(categoryId);
        }else{
            return ApiClient.getMainApi().searchItemsBasic( offset, pageSize, searchContent, itemType, "PODCAST", "F");
        }
        return null;
    }

    /**
     * Builds the adapter and layout for the source. Show lists and discover episodes with display
     * type 1 use a two-column grid with edge decoration. Other episode lists use a vertical list
     * with 12 spacing. Track-point data is attached per source.
     */
    private void setupAdapter(){
        if(fromType==1){
            if(discoverGroup.getContentType()==1){
                adapter= new SearchShowItemAdapter(this, com.galviza.obrerel.lite.R.layout.podcast_search_show_more_item, new ArrayList<>(),4);
                (((SearchShowItemAdapter) adapter)).setCategoryName(discoverGroup.getCategoryName());
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false));
                recyclerView.addItemDecoration(new GridEdgeDecoration(this, 2));
            }else if(discoverGroup.getContentType() == 0){
                if(discoverGroup.getDisplayType() == 1){
                    adapter= new DiscoverEpisodeItemAdapter(this, com.galviza.obrerel.lite.R.layout.discover_podcast_episode_more_item, new ArrayList<>(),2,discoverGroup.getCategoryName());
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false));
                    recyclerView.addItemDecoration(new GridEdgeDecoration(this, 2));
                }else if (discoverGroup.getDisplayType() == 0){
                    adapter = new SearchPodcastEpisodeAdapter(this, com.galviza.obrerel.lite.R.layout.search_episode_item, new ArrayList<>(),4,discoverGroup.getCategoryName());
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
                    recyclerView.addItemDecoration(new VerticalSpacingDecoration(this, 12));
                }
            }
            // The discover track name is the category name plus "_DETAIL_MORE", e.g. category
            // "News" gives "News_DETAIL_MORE".
            adapter.initTrackPointData(recyclerView, "DEFAULTSEARCHCATEGORY", discoverGroup.getCategoryName()+"_DETAIL_MORE",null,false);
            adapter.setTrackExtraBean(trackExtra);
        }else if (fromType == 0){
            if(TextUtils.equals(itemType,"SHOW")){
                adapter= new SearchShowItemAdapter(this,com.galviza.obrerel.lite.R.layout.podcast_search_show_more_item,new ArrayList<>(),2);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false));
                recyclerView.addItemDecoration(new GridEdgeDecoration(this, 2));
            }else if(TextUtils.equals(itemType,"EPISODE")){
                adapter=new SearchPodcastEpisodeAdapter(this,com.galviza.obrerel.lite.R.layout.search_episode_item,new ArrayList<>(),2,"SHOW");
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
                recyclerView.addItemDecoration(new VerticalSpacingDecoration(this, 12));
            }
            // The search track name is built from itemType, e.g. "SHOW" becomes "SHOWS_MORE".
            adapter.initTrackPointData(recyclerView,srModel,itemType+"S_MORE",searchContent,false);
        }else if (fromType == 2){
            SearchPodcastEpisodeAdapter searchPodcastEpisodeAdapter=new SearchPodcastEpisodeAdapter(this,com.galviza.obrerel.lite.R.layout.search_episode_item,new ArrayList<>(),6,null);
            // This local srModel shadows the field, e.g. title "Comedy" gives
            // "MH_TRENDING_CAT_Comedy_MORE". searchContent is still null on this path, because
            // only readSearchIntent sets it.
            String srModel  = "MH_TRENDING_CAT_" + title + "_MORE";
            searchPodcastEpisodeAdapter.initTrackPointData(recyclerView,srModel,null,searchContent,true);
            adapter=searchPodcastEpisodeAdapter;
            // The category id is handed over as a string, e.g. 12 becomes "12".
            searchPodcastEpisodeAdapter.groupId=categoryId+"";
            ( searchPodcastEpisodeAdapter).setHomeItem(trendingBean);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            recyclerView.addItemDecoration(new VerticalSpacingDecoration(this, 12));
        }
    }

    /**
     * Expects the extras written by launchFromDiscover and must run after titleView is bound.
     * labelID defaults to 0.
     */
    private void readDiscoverIntent(){
        Intent intent=getIntent();
        labelId=intent.getIntExtra("labelID",0);
        trackExtra=(TrackExtraBean) intent.getSerializableExtra("trackParam");
        discoverGroup = (DiscoverPodcastGroup)intent.getSerializableExtra("discoverPodcast");
        titleView.setText(discoverGroup.getCategoryName());
    }

    private void readSearchIntent(){
        Intent intent=getIntent();
        itemType=intent.getStringExtra("itemType");
        searchContent=intent.getStringExtra("searchContent");
        srModel=intent.getStringExtra("srModel");
        // For example, searchContent "jazz" with itemType SHOW gives "\"jazz\" in " followed by
        // the shows string. Any other itemType uses the episodes string.
        if(TextUtils.equals(itemType,"SHOW")){
            titleView.setText("\""+searchContent+"\" in " +  getResources().getString(com.galviza.obrerel.lite.R.string.shows));
        }else{
            titleView.setText("\""+searchContent+"\" in " +  getResources().getString(com.galviza.obrerel.lite.R.string.episodes));
        }
    }

    private void readTrendingIntent(){
        Intent intent=getIntent();
        // categoryId defaults to 0 when the extra is absent.
        categoryId=intent.getIntExtra("categoryId",0);
        title=intent.getStringExtra("title");
        trendingBean= (TrendingHomeBean) getIntent().getSerializableExtra("bean");
        titleView.setText(title);
    }

    /**
     * Page 0 also drives the loading and no-result views, while later pages report through the
     * load-more footer. Clearing disposables4 first disposes any earlier request, so only the
     * latest request's callbacks run.
     */
    private void loadPage(int page) {
        if (page == 0) {
            showLoading(true);
            showNoResult(false);
        }
        disposables4.clear();
        Observable<JsonObject> request = createRequest(page);
        if(request==null){
            return;
        }
        request.subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<JsonObject>() {
                    @Override
                    protected void onFailure(ResultException e) {
                        // Each callback checks isFinishing so a late response does not touch the
                        // views of a closing screen.
                        if (isFinishing()) {
                            return;
                        }
                        if (page == 0) {
                            showLoading(false);
                            showError(true);
                            // On the first page, an error code of 2 also sends error alarm 6.
                            if (e.getCode() == 2) {
                                EvlEventFactory.sendErrorAlarm(6);
                            }
                        } else if (adapter != null) {
                            adapter.getLoadMoreModule().loadMoreFail();
                        }
                    }

                    @Override
                    protected void onData(JsonObject jsonObject) {
                        if (isFinishing()) {
                            return;
                        }
                        if (page == 0) {
                            showLoading(false);
                            showError(false);
                        }
                        handleResult(page,jsonObject);
                        // Runs after every successful page, whatever the source.
                        AppEventTracker.reportSearch();
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // super.onSubscribe runs first so ErrorObserver keeps its own handling.
                        // The disposable is only tracked while the screen is still alive.
                        super.onSubscribe(disposable);
                        if (isFinishing()) {
                            return;
                        }
                        disposables4.add(disposable);
                    }
                });

    }




    public static void launchFromDiscover(Context context, DiscoverPodcastGroup arrive, int labelId, TrackExtraBean trackExtraBean){
        Intent intent=new Intent(context,PodcastMoreActivity.class);
        intent.putExtra("discoverPodcast",arrive);
        intent.putExtra("labelID",labelId);
        intent.putExtra("trackParam",trackExtraBean);
        // The discover entry always sets fromType 1.
        intent.putExtra("fromType",1);
        context.startActivity(intent);
    }
    public static void launchFromTrending(Context context, String title, int fromType, int categoryId, TrendingHomeBean trendingBean, SourceEvtData evtData){
        Intent intent=new Intent(context,PodcastMoreActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("categoryId",categoryId);
        // fromType is passed through from the caller. Only 2 takes the trending path; 0 and 1
        // would read search or discover extras that this launcher does not set.
        intent.putExtra("fromType",fromType);
        intent.putExtra("bean", trendingBean);
        intent.putExtra("SOURCE_EVTDATA_KEY", evtData);
        context.startActivity(intent);
    }
    public static void launchFromSearch(Context context, String itemType,String srModel, String searchContent){
        Intent intent=new Intent(context,PodcastMoreActivity.class);
        intent.putExtra("itemType",itemType);
        intent.putExtra("searchContent",searchContent);
        intent.putExtra("srModel",srModel);
        // The search entry always sets fromType 0.
        intent.putExtra("fromType",0);
        context.startActivity(intent);
    }

    private void showLoading(boolean show) {
        // Each stub is inflated once, and the cached view is toggled afterwards. INVISIBLE keeps
        // its layout space.
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }
        loadingView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private void showError(boolean show) {
        if (errorView == null) {
            errorView = errorStub.inflate();
        }
        if (show) {
            errorView.setVisibility(View.VISIBLE);
            // The listener is reattached each time the error view is shown. Tapping hides the view
            // and retries page 0, which shows the loading view again.
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorView.setVisibility(View.INVISIBLE);
                    loadPage(0);
                }
            });
        } else {
            errorView.setVisibility(View.INVISIBLE);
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

    @Override
    public void resetTrackView(boolean activityResume){
        // Delegates to the adapter; does nothing before setupAdapter has created one.
        if(adapter!=null){
            adapter.resetTrackView(activityResume);
        }
    }

    @Override
    public void setTrackPointActive(boolean active){
        if(adapter!=null){
            adapter.checkVisibility(active);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.galviza.obrerel.lite.R.layout.online_search_podcast_more);
        recyclerView = findViewById(com.galviza.obrerel.lite.R.id.recyclerView);
        errorStub = findViewById(com.galviza.obrerel.lite.R.id.network_error_layout_stub);
        noResultStub = findViewById(com.galviza.obrerel.lite.R.id.no_result_layout_stub);
        loadingStub = findViewById(com.galviza.obrerel.lite.R.id.loading_progressbar_stub);
        titleView = findViewById(com.galviza.obrerel.lite.R.id.tv_title);
        getSupportFragmentManager().beginTransaction().replace(com.galviza.obrerel.lite.R.id.container_play_ctrl_bar,
                PlayBarFragment.newInstance(false), "PlayCtrlBarFragment").commitAllowingStateLoss();
        disposables4 = new CompositeDisposable();
        // fromType defaults to 0, so a launch without it is treated as a search.
        fromType=getIntent().getIntExtra("fromType",0);
        if(fromType==0){
            readSearchIntent();
        }else if(fromType==1){
            readDiscoverIntent();
        } else if(fromType==2){
            readTrendingIntent();
        }
        // Order matters here. The intent readers set the fields that setupAdapter and
        // createRequest use, and the adapter must exist before the first result reaches
        // handleResult and before initLoadMore.
        setupAdapter();
        loadPage(0);
        initLoadMore();
        findViewById(com.galviza.obrerel.lite.R.id.btn_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposables4 != null) {
            disposables4.clear();
        }
        if(adapter!=null){
            adapter.clearTrackPointAllViewsData();
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Counts a visit on every resume, not only the first one, and only for the trending
        // source.
        if(fromType== 2){
            TrendingTracker.trackMoreVisit(categoryId);
        }
    }
}
