/*
 * Shows a paged two-column grid of genres, with a title, a back button, loading and error
 * overlays, and a play control bar. onCreate binds the views. initViews then reads intent extras
 * into the adapter, starts the first request at offset 0 and installs the load-more listener. Each
 * request runs on the IO scheduler and reports back on the main thread. On success, onGenresLoaded
 * records the page in pageCache and either replaces or extends the adapter's list; on failure, a
 * tappable error view restarts loading from offset 0.
 */
package com.obrerel.ui.genre.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.custom.WrapContentGridLayoutManager;
import com.obrerel.kit.function.LoadMoreFooterView;
import com.obrerel.kit.widget.AlwaysMarqueeTextView;
import com.obrerel.model.Genre;
import com.obrerel.model.net.GenresBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.PageWindow;
import com.obrerel.ui.genre.adapter.GenresAdapter;
import com.obrerel.util.GridSpacingItemDecoration;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.galviza.obrerel.lite.R;

import app.net.ApiClient;
import app.net.ErrorObserver;

import app.playbar.PlayBarFragment;

import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;

public class GenresActivity extends TransBaseActivity implements View.OnClickListener {

    @BindView(R.id.btn_back)
    ImageButton btn_back;

    @BindView(R.id.tv_title)
    AlwaysMarqueeTextView tvTitle;

    @BindView(R.id.error_layout_stub)
    ViewStub errorLayout;

    @BindView(R.id.loading_progressbar_stub)
    ViewStub loadBar;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private View loadingView;
    private View errorView;

    private GenresAdapter adapter;
    private String groupType;
    private int contentId;
    private String contentName;
    private int contentType;
    /**
     * Created with 12, the same page size each getGenres request asks for; its page count supplies
     * the offset of the next request, and its end flag stops load-more.
     */
    private PageWindow<Genre> pageCache = new PageWindow<>(12);

    private void initViews() {
        tvTitle.setText(getString(R.string.genres));
        btn_back.setOnClickListener(this);

        groupType = getIntent().getStringExtra("groupType");
        // Missing extras fall back to -1 for the ints and null for the strings; these values are
        // only handed on to the adapter.
        contentId = getIntent().getIntExtra("discovery_content_id", -1);
        contentType = getIntent().getIntExtra("contentType", -1);
        contentName = getIntent().getStringExtra("contentName");

        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(this, 2, RecyclerView.VERTICAL, false));

        recyclerView.addItemDecoration(new GridSpacingItemDecoration(GenresActivity.this, 2, 15, 15, false));
        // Starts with a null list; items arrive later through setList or addData.
        adapter = new GenresAdapter(this, R.layout.genres_item, null);
        adapter.setGroupType(groupType);
        adapter.setContentId(contentId);
        adapter.setContentName(contentName);
        adapter.setContentType(contentType);

        adapter.setSourceEvtData(this.getSourceData());
        adapter.initTrackPointData(recyclerView, null, null, true);
        recyclerView.setAdapter(adapter);
        showLoading(true);
        loadGenres(0);
        setupLoadMore();
        // replace removes any fragment already in the bar's container before adding the new one.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_play_ctrl_bar, PlayBarFragment.newInstance(true), "PlayCtrlBarFragment")
                .commit();
    }

    private void setupLoadMore(){
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Once the cache reports its end, the footer is put into its end state instead of
                // firing another request.
                if (pageCache.isReachedEnd()){
                    adapter.getLoadMoreModule().loadMoreEnd(true);
                }else {
                    loadGenres(pageCache.getPageCount());
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genres);
        // Must come before initViews, because the @BindView fields stay null until bind fills
        // them.
        ButterKnife.bind(this);
        initViews();
    }

    private void loadGenres(int offset) {
        ApiClient.getMainApi().getGenres(offset, 12)
                .subscribeOn(Schedulers.io()).observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<GenresBean>() {
                    @Override
                    protected void onFailure(ResultException throwable) {
                        // The answer arrives on the main thread some time after the request; if
                        // the activity is already finishing, its views are left alone.
                        if (isFinishing()) {
                            return;
                        }
                        showLoading(false);
                        showError(true);
                    }

                    @Override
                    protected void onData(GenresBean genresBean) {
                        if (isFinishing()) {
                            return;
                        }
                        onGenresLoaded(genresBean,offset);
                    }
                });
    }

    private void onGenresLoaded(GenresBean bean,int offset){
        showLoading(false);
        showError(false);
        // Ends the footer's loading state so that a later scroll can fire onLoadMore again.
        adapter.getLoadMoreModule().loadMoreComplete();
        pageCache.loadPage(offset,bean.getGenres());
        // Offset 0 comes from the first load or an error retry, so the list is replaced; any other
        // offset appends the new page after the existing items.
        if (offset == 0){
            adapter.setList(bean.getGenres());
        }else {
            adapter.addData(bean.getGenres());
        }
    }

    private void showLoading(boolean show) {
        // A ViewStub can be inflated only once, so the inflated view is kept and reused on later
        // calls.
        if (loadingView == null) {
            loadingView = loadBar.inflate();
        }
        // INVISIBLE, rather than GONE, keeps the view's place in the layout.
        loadingView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private void showError(boolean show) {
        if (errorView == null) {
            errorView = errorLayout.inflate();
        }
        if (show) {
            errorView.setVisibility(View.VISIBLE);
            // The listener is set again on every show; a tap hides the error, shows loading and
            // reloads from offset 0, which replaces the list.
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorView.setVisibility(View.INVISIBLE);
                    showLoading(true);
                    loadGenres(0);
                }
            });
        } else {
            errorView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void resetTrackView(boolean isSubTag) {
        TrackPointAdapter trackAdapter = adapter;
        if (trackAdapter != null) trackAdapter.resetTrackView(isSubTag);
    }

    @Override
    public void setTrackPointActive(boolean activate) {
        if (adapter != null && adapter.mVisibilityTracker != null) {
            adapter.mVisibilityTracker.triggerCheck(activate);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null && adapter.mVisibilityTracker != null) {
            adapter.mVisibilityTracker.release();
        }
        if (adapter != null){
            // Dropping the listener stops the anonymous class from keeping this activity reachable
            // through the adapter.
            adapter.getLoadMoreModule().setOnLoadMoreListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }
}
