/*
 * Shows a two-column grid of playlists for one music id read from the launching intent, loading
 * them twelve per request. onCreate builds the views, wires the load-more footer, then requests
 * offset 0. Each response is appended into a page cache whose item list is pushed into the
 * adapter, and each load-more trigger asks for the next offset until the cache reports the end.
 * The loading and error panels come from view stubs inflated on first use, and the error panel
 * retries from offset 0. A visit event is sent on every resume.
 */
package com.obrerel.ui.library.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.function.LoadMoreFooterView;
import com.obrerel.model.net.CollistBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.LinkedPageCache;
import com.obrerel.ui.home.adapter.ColAdapter;
import com.obrerel.util.AppUtils2;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.galviza.obrerel.lite.R;

import app.net.ApiClient;
import app.net.ErrorObserver;
import app.playbar.PlayBarFragment;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import app.recyclerview.GridEdgeDecoration;
import app.evl.tracking.EvlTracker;

import com.obrerel.biz.event.EvlEventFactory;

import io.reactivex.disposables.Disposable;

public class MusicPlayerPlaylistByIdActivity extends TransBaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    ColAdapter colAdapter;
    private String musicId;

    private ViewStub loadingStub;
    private View loadingView;
    private ViewStub networkErrorStub;
    private View networkErrorView;
    private TextView noContentView;

    /**
     * Built with the same 12 that loadPlaylists passes as the page size; its item list seeds the
     * adapter in initViews and replaces the adapter list after each response.
     */
    private LinkedPageCache pageCache = new LinkedPageCache<>(12);

    /**
     * Must run after initViews, because colAdapter is created there. The cache's current page
     * count is used as the next page offset.
     */
    private void initLoadMore() {
        colAdapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());
        colAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (pageCache.isReachedEnd()) {
                    colAdapter.getLoadMoreModule().loadMoreEnd(true);
                } else {
                    loadPlaylists(pageCache.getPageCount());
                }
            }
        });
    }

    private void initViews() {

        noContentView = findViewById(R.id.no_content);
        noContentView.setText(R.string.no_playlists_found);
        colAdapter = new ColAdapter(this, pageCache.getItems());
        // Picks the larger image size suffix when shouldShowPromptLevel1 is true, otherwise the
        // smaller one.
        String imageScene = AppUtils2.shouldShowPromptLevel1() ? "_320_320." : "_200_200.";
        colAdapter.setImageScene(imageScene);
        colAdapter.setSourceEvtData(getSourceData());

        recyclerView = findViewById(R.id.recycler_layout);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridEdgeDecoration(this, 2));
        recyclerView.setAdapter(colAdapter);
        // Binds grid visibility tracking under the same event prefix that trackVisit extends with
        // _VISIT.
        getTrackPoint().bindSingleAdapter(recyclerView, colAdapter
                , "DET_PLAYER_LEFT_PLAYLIST", null
        );

        ImageButton btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.playlist);

        loadingStub = findViewById(R.id.loading_progressbar_stub);
        networkErrorStub = findViewById(R.id.network_error_layout_stub);
        // The spinner shows and the grid stays invisible until the first page arrives; onData
        // makes the grid visible.
        showLoading(true);
        recyclerView.setVisibility(View.INVISIBLE);
    }

    /**
     * Requests one page of 12 for musicId on the io scheduler and handles the result on the main
     * thread. Both callbacks return early once the activity is finishing, so views are not touched
     * after it closes. The subscription is kept in disposables through onSubscribe.
     */
    private void loadPlaylists(int pageOffset) {
        ApiClient.getMainApi()
                .getMusicPlaylists(pageOffset, 12, musicId)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<CollistBean>() {
                    @Override
                    protected void onFailure(ResultException re) {
                        if (isFinishing()) return;
                        recyclerView.getAdapter().notifyDataSetChanged();
                        showLoading(false);
                        // With nothing cached, the retry panel is shown. Otherwise the loaded
                        // items stay and only the footer is put into its failed state.
                        if (pageCache.getItems().size()<=0) {
                            showNetworkError(true);
                        } else {
                            colAdapter.getLoadMoreModule().loadMoreFail();
                        }
                    }

                    @Override
                    protected void onData(CollistBean beans) {
                        if (isFinishing()) return;

                        // The footer is completed first. The page is then stored under its offset,
                        // and the adapter list is replaced with the cache's full item list.
                        colAdapter.getLoadMoreModule().loadMoreComplete();
                        pageCache.appendPage(pageOffset, beans.getCols());
                        colAdapter.setList(pageCache.getItems());
                        showLoading(false);
                        recyclerView.setVisibility(View.VISIBLE);
                        showNetworkError(false);

                        // If offset 0 returns an empty list, the cache stays empty and the
                        // no-content text is shown.
                        if (pageCache.size() <= 0) {
                            noContentView.setVisibility(View.VISIBLE);
                        } else {
                            noContentView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }
                });
    }

    private void showLoading(boolean show) {
        // A ViewStub can be inflated only once, so the inflated view is kept in the field and
        // reused on later calls.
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
            // The retry hides the panel, shows the spinner and requests offset 0 again.
            networkErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    networkErrorView.setVisibility(View.INVISIBLE);
                    showLoading(true);
                    loadPlaylists(0);
                }
            });
        } else {
            networkErrorView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Visit event carrying the network state, musicId as the item id and "COL" as the item type.
     */
    private void trackVisit() {
        EvtData evtData = new EvtData();
        evtData.setNetworkState();
        evtData.setItemID(musicId);
        evtData.setItemType("COL");
        EvlEvent event = EvlEventFactory.buildVisitEventWithData(
                "DET_PLAYER_LEFT_PLAYLIST_VISIT", evtData);
        EvlTracker.getInstance().sendEvent(event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_more);
        // musicId comes from the "musicID" extra and is passed unchanged to the request and to the
        // visit event.
        musicId = getIntent().getStringExtra("musicID");
        ButterKnife.bind(this);

        // initViews must come before initLoadMore and loadPlaylists, because both use colAdapter
        // and the stubs it sets up.
        initViews();
        initLoadMore();
        loadPlaylists(0);

        // Puts the play control bar into its container. commitAllowingStateLoss lets the commit go
        // ahead even after state has been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_play_ctrl_bar, PlayBarFragment.newInstance(false), "PlayCtrlBarFragment")
                .commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, including when the user returns from another screen.
        trackVisit();
    }
}
