/*
 * Shows a paged two-column grid of podcast shows for one group, whose id and name arrive as intent
 * extras written by start. onCreate reads the extras, requests page 0 and installs the play bar;
 * each response goes through onPodcastsLoaded, which builds the page window, adapter and load-more
 * hook on the first success and appends on later ones. Load-more takes the next page number from
 * the page window, and failures go to a toast, the load-more failed state and the network error
 * view, whose tap restarts from page 0. A visit event is sent on each resume.
 */
package com.obrerel.ui.podcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.function.LoadMoreFooterView;
import com.obrerel.model.net.PodcastBean;
import com.obrerel.model.podcast.ShowDTO;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.PageWindow;
import com.obrerel.ui.home.adapter.PodcastMoreAdapter;
import com.obrerel.util.ToastUtils;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.galviza.obrerel.lite.R;

import app.recyclerview.GridEdgeDecoration;
import io.reactivex.disposables.Disposable;
import app.rx.android.MainThreadScheduler;
import app.net.ApiClient;
import app.net.ErrorObserver;
import app.playbar.PlayBarFragment;
import app.rx.Schedulers;
import app.evl.tracking.EvlTracker;

import java.util.List;

public class PodcastMoreActivity extends TransBaseActivity {

    /**
     * Each stub is inflated lazily by showLoading or showErrorView, and the inflated view is kept
     * because a ViewStub can be inflated only once.
     */
    private ViewStub networkErrorStub;
    private View networkErrorView;

    private ViewStub loadingStub;
    private View loadingView;

    private RecyclerView recyclerView;
    /**
     * Created together with podcastAdapter on the first successful page, so both are null until
     * then; onFailure relies on that to tell whether anything was loaded.
     */
    private PageWindow<ShowDTO> pageCache;
    private PodcastMoreAdapter podcastAdapter;

    private TextView titleView;

    private String groupId;
    private String groupName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_more);

        networkErrorStub = findViewById(R.id.network_error_layout_stub);

        loadingStub = findViewById(R.id.loading_progressbar_stub);

        recyclerView = findViewById(R.id.recycler_layout);
        // Stays hidden until a page arrives or a failure decides what to show.
        recyclerView.setVisibility(View.GONE);

        titleView = findViewById(R.id.tv_title);

        findViewById(R.id.btn_back)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });

        Intent intent = getIntent();
        // Either extra may be null when the activity is opened without start; the title then shows
        // nothing and the request and visit key carry null.
        groupId = intent.getStringExtra("groupId");
        groupName = intent.getStringExtra("groupName");

        // The request names the group, so groupId is read first.
        loadPodcasts(0);

        titleView.setText(groupName);

        // commitAllowingStateLoss lets the play bar transaction go through even after state was
        // saved, at the cost that it may be lost on restore.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(
                        R.id.container_play_ctrl_bar,
                        PlayBarFragment.newInstance(true),
                        "PlayCtrlBarFragment")
                .commitAllowingStateLoss();
    }

    private void setupLoadMore() {
        podcastAdapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());
        podcastAdapter
                .getLoadMoreModule()
                .setOnLoadMoreListener(
                        new OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                                // The page index comes from the page window's page count.
                                loadPodcasts(pageCache.getPageCount());
                            }
                        });
    }

    /**
     * For example, groupName Jazz gives MH_MUSIC_CAT_Jazz_MORE_VISIT; a null name is concatenated
     * as the text null.
     */
    private String buildVisitKey(String groupName) {
        return "MH_MUSIC_CAT_" + groupName + "_MORE_VISIT";
    }

    private void loadPodcasts(final int page) {
        // Only the first page shows the full-screen loading view; later pages use the adapter's
        // load-more footer.
        if (page == 0) {
            showLoading(true);
        }
        // Requests 12 items per page, the same size the page window is created with; the call runs
        // on the io scheduler and results arrive on the main thread, where views are touched.
        ApiClient.getMainApi()
                .getMorePodcasts(page, 12, groupId)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(
                        new ErrorObserver<PodcastBean>() {
                            @Override
                            public void onSubscribe(Disposable disposable) {
                                // Kept in the disposables container of the base activity.
                                disposables.add(disposable);
                            }

                            @Override
                            protected void onData(PodcastBean bean) {
                                onPodcastsLoaded(page, bean.getData());
                            }

                            @Override
                            protected void onFailure(ResultException e) {
                                // Once the activity is finishing, no view is updated.
                                if (isFinishing()) {
                                    return;
                                }

                                // Error code 2 is the only one that shows no toast.
                                if (2 != e.getCode()) {
                                    ToastUtils.postToastText(e.getDesc());
                                }
                                showLoading(false);
                                // podcastAdapter is non-null only after a successful page, so this
                                // branch handles a failed later page and keeps the grid visible.
                                if (podcastAdapter != null) {
                                    podcastAdapter.notifyDataSetChanged();
                                    recyclerView.setVisibility(View.VISIBLE);
                                    // A failed later page marks load-more failed, so the page
                                    // can be retried from the footer.
                                    podcastAdapter.getLoadMoreModule().loadMoreFail();
                                } else {
                                    recyclerView.setVisibility(View.GONE);
                                }
                                // The error screen replaces the grid only when nothing is loaded;
                                // with loaded items the grid stays and the error view is hidden.
                                if (pageCache != null && pageCache.getTotalCount() > 0) {
                                    showErrorView(false);
                                } else {
                                    showErrorView(true);
                                }
                            }
                        });
    }

    private void onPodcastsLoaded(int page, List<ShowDTO> items) {
        showLoading(false);
        // A null list only hides the loading view; the grid visibility and load-more state are
        // left as they were.
        if (items == null) {
            return;
        }

        recyclerView.setVisibility(View.VISIBLE);

        // The first success creates the window, grid layout, spacing decoration, adapter, tracking
        // binding and load-more hook once; doing this again would stack another decoration on the
        // grid.
        if (podcastAdapter == null) {
            pageCache = new PageWindow<ShowDTO>(12);
            pageCache.loadPage(page, items);
            recyclerView.setLayoutManager(
                    new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false));
            recyclerView.addItemDecoration(new GridEdgeDecoration(this, 2));
            // The adapter is given the window's item list as its data.
            podcastAdapter = new PodcastMoreAdapter(this, pageCache.getItems());
            podcastAdapter.setSourceEvtData(getSourceData());
            recyclerView.setAdapter(podcastAdapter);

            getTrackPoint()
                    .bindSingleAdapterWithGroup(
                            recyclerView,
                            podcastAdapter,
                            "MH_MUSIC_CAT_" + groupName,
                            "MORE",
                            groupId);

            setupLoadMore();
        } else {
            // A later page ends the load-more state, records the page in the window and appends
            // its items to the adapter.
            podcastAdapter.getLoadMoreModule().loadMoreComplete();
            pageCache.loadPage(page, items);
            podcastAdapter.addData(items);
        }

        // Once the window reports the end, load-more stops, and the true argument hides the end
        // footer.
        if (pageCache.isReachedEnd()) {
            podcastAdapter.getLoadMoreModule().loadMoreEnd(true);
        }
    }

    private void showLoading(boolean visible) {
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }
        // INVISIBLE rather than GONE keeps the loading view's space in the layout.
        loadingView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void showErrorView(boolean visible) {
        if (networkErrorView == null) {
            networkErrorView = networkErrorStub.inflate();
        }

        // Showing the error hides the grid and sets a tap handler that hides the error and reloads
        // from page 0.
        if (visible) {
            recyclerView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.VISIBLE);
            networkErrorView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            networkErrorView.setVisibility(View.INVISIBLE);
                            showLoading(true);
                            loadPodcasts(0);
                        }
                    });
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            networkErrorView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, so returning from another screen counts as a new visit.
        sendVisitEvent(buildVisitKey(groupName), groupId);
    }

    private void sendVisitEvent(String visitType, String groupId) {
        EvtData dtInfo = new EvtData();
        dtInfo.setNetworkState();
        dtInfo.setColGrpID(groupId);
        EvlEvent evt = EvlEventFactory.buildVisitEventWithData(visitType, dtInfo);
        EvlTracker.getInstance().sendEvent(evt);
    }

    /**
     * Extras are written under the keys onCreate reads, and the source event data goes under
     * SOURCE_EVTDATA_KEY.
     */
    public static void start(Context context, String groupId, String groupName, SourceEvtData evtData) {
        Intent intent = new Intent(context, PodcastMoreActivity.class);
        Bundle data = new Bundle();
        data.putString("groupId", groupId);
        data.putString("groupName", groupName);
        intent.putExtras(data);
        intent.putExtra("SOURCE_EVTDATA_KEY", evtData);
        context.startActivity(intent);
    }
}
