/*
 * Shows one category's videos as a paged, vertically scrolling list with load-more, loading and
 * error states. The first page is fetched once, either from onCreateView when getPosition() is 0
 * or from onPageShow. Later pages come from the load-more listener, with each request running on
 * the I/O scheduler and delivering on the main thread. Loaded pages are appended to a
 * LinkedPageCache, and the adapter is refreshed from the cache's full item list. Scrolling
 * releases a playing video once it leaves view, and skin changes seen in onResume redraw the list.
 */
package app.video;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.recyclerview.widget.RecyclerView;

import app.core.TrackedFragment;
import app.net.ApiClient;
import app.net.ErrorObserver;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;

import cn.jzvd.Jzvd;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.kit.custom.WrapContentLinearLayoutManager;
import com.obrerel.kit.function.LoadMoreFooterView;
import com.obrerel.model.Video;
import com.obrerel.model.net.VideoListBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.LinkedPageCache;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.ui.video.adapter.VideoItemAdapter;
import com.obrerel.util.NavigationUtils;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.VideoHelper;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.galviza.obrerel.lite.R;

import io.reactivex.disposables.Disposable;

import skin.SkinManager;

public class VideoListFragment extends TrackedFragment implements VideoItemAdapter.VideoItemListener {
    private static final String CATE_ID = "cateID";
    private static final String CATE_NAME = "cateName";
    private static final String GROUP_NAME = "groupName";
    public VideoItemAdapter adapter;
    public String pageTitle;
    /**
     * Size 12 matches the page size that loadPage requests from the API.
     */
    private LinkedPageCache<Video> videoCache = new LinkedPageCache(12);
    private View errorView;
    private ViewStub errorStub;
    private View loadingView;
    private ViewStub loadingStub;
    private RecyclerView recyclerView;
    private String cateId;
    private String cateName;
    private String groupName;
    private SourceEvtData sourceData;
    private int skinColor;
    private String skinName;
    private boolean loadStarted;

    /**
     * Example: groupName "Pop" and cateName "Live" give "MH_MUSIC_CAT_Pop_MORE_TAB_Live". A
     * missing argument is concatenated as "null".
     */
    private String buildTrackKey() {
        return "MH_MUSIC_CAT_" + groupName + "_MORE_TAB_" + cateName;
    }

    /**
     * Runs once per cached rootView. getSourceData() here reads cateName, so onCreateView must
     * read the arguments before this call.
     */
    private void initViews(View root) {
        loadingStub = root.findViewById(R.id.loading_progressbar_stub);
        errorStub = root.findViewById(R.id.error_layout_stub);
        recyclerView = root.findViewById(R.id.recycler_view);

        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VideoItemAdapter(getActivity(), videoCache.getItems());
        adapter.setSourceEvtData(getSourceData());
        adapter.setOnListListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        adapter.initTrackPointData(recyclerView, buildTrackKey(), null, cateId, true);
        setupLoadMore();
    }

    /**
     * The next page number is the cache's page count: after pages 0 and 1 have loaded, page 2 is
     * requested. Once the cache reports its end, no request is made.
     */
    private void setupLoadMore() {
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (videoCache.isReachedEnd()) {
                    adapter.getLoadMoreModule().loadMoreEnd(true);
                    return;
                }
                loadPage(videoCache.getPageCount());
            }
        });
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Stop playback once the playing video has scrolled out of view
            if (Jzvd.CURRENT_JZVD != null && !VideoHelper.isViewVisible(Jzvd.CURRENT_JZVD)) {
                Jzvd.releaseAllVideos();
            }
        }
    };

    /**
     * Every outcome is checked against isAdded() so that callbacks arriving after the fragment has
     * detached do not touch its views.
     */
    private void loadPage(final int page) {
        ApiClient.getMainApi().getCategoryVideos(cateId, page, 12)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<VideoListBean>() {
                    @Override
                    protected void onFailure(ResultException e) {
                        if (!isAdded()) return;
                        showLoading(false);
                        // Only a failed first page shows the error view; later pages hide the
                        // loading view and put the footer in its failed state.
                        if (page == 0){
                            showError(true);
                        } else {
                            adapter.getLoadMoreModule().loadMoreFail();
                        }
                    }

                    @Override
                    protected void onData(VideoListBean t) {
                        if (!isAdded()) return;
                        onVideosLoaded(t, page);
                    }


                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // The disposable is added to the inherited container, when one exists, so
                        // the request can be cancelled together with the fragment's other
                        // subscriptions.
                        if (VideoListFragment.this.disposables != null) {
                            VideoListFragment.this.disposables.add(d);
                        }
                    }
                });
    }

    /**
     * The adapter list is reset from the cache after every append, so the adapter always mirrors
     * the cache's accumulated pages.
     */
    private void onVideosLoaded(VideoListBean videoListBean, int page) {
        showLoading(false);
        showError(false);
        adapter.getLoadMoreModule().loadMoreComplete();
        videoCache.appendPage(page, videoListBean.getVideos());
        adapter.setList(videoCache.getItems());
    }

    /**
     * These arguments are read back in onCreateView each time it runs.
     */
    public static VideoListFragment newInstance(String cateId, String cateName, String groupName) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putString(CATE_ID, cateId);
        args.putString(CATE_NAME, cateName);
        args.putString(GROUP_NAME, groupName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing until initViews has found the stub. The first call inflates the stub even when
     * hiding. INVISIBLE keeps the view's layout space.
     */
    private void showLoading(boolean show) {
        if (loadingStub == null) return;
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }
        loadingView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private void showError(boolean show) {
        if (errorStub == null) return;
        if (errorView == null) {
            errorView = errorStub.inflate();
        }
        if (show) {
            errorView.setVisibility(View.VISIBLE);
            // The listener is reattached on each show. A click retries page 0 directly;
            // loadStarted is left as it is.
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorView.setVisibility(View.INVISIBLE);
                    showLoading(true);
                    loadPage(0);
                }
            });
        } else {
            errorView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Created lazily with the cateName current at the first call, then reused.
     */
    public SourceEvtData getSourceData() {
        if (sourceData == null) {
            sourceData = new SourceEvtData("Icon_Videos", "Icon_Videos", cateName);
        }
        return sourceData;
    }

    @Override
    public void onItemClicked(BaseViewHolderEx holder, Video video, int position) {
        if ("F".equals(video.getHasCopyright())) {//无版权
            ToastUtils.showToastResId(R.string.unavailable_country);
            return;
        }
        // This is the same instance handed to the adapter in initViews, so the engine fields set
        // here persist on it.
        SourceEvtData data = getSourceData();
        data.setRcmdengine(video.getRcmdEngine());
        data.setRcmdengineversion(video.getRcmdEngineVersion());
        NavigationUtils.openVideoDetail(getActivity(), video.getVideoSource(), video.getVideoID(),true, data);
    }

    /**
     * Kept across view recreation, so the views, adapter and loaded list survive when onCreateView
     * is called again.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            cateId = bundle.getString(CATE_ID);
            cateName = bundle.getString(CATE_NAME);
            groupName = bundle.getString(GROUP_NAME);
        }
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_video, container, false);
            initViews(rootView);
            skinColor = SkinAttribute.imgColor2;
            skinName = SkinManager.getInstance().getThemeName();
            // When getPosition() returns 0, the first load starts here instead of waiting for
            // onPageShow.
            if (getPosition() == 0) {
                onPageShow();
            }
        } else {
            // A View that still has a parent cannot be added to a new container; Android throws
            // IllegalStateException, so the old parent must release it first.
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
        if (recyclerView != null) {
            recyclerView.clearOnScrollListeners();
        }
        if (adapter != null && adapter.mVisibilityTracker != null) {
            adapter.mVisibilityTracker.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the list when the theme name has changed (checked only once a name is stored) or
        // the image colour differs from the stored one. Both stored values are refreshed first.
        if ((!TextUtils.isEmpty(skinName) && !skinName.equals(SkinManager.getInstance().getThemeName())) || skinColor != SkinAttribute.imgColor2) {
            skinColor = SkinAttribute.imgColor2;
            skinName = SkinManager.getInstance().getThemeName();
            if (recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPageShow() {
        // The loadStarted flag makes only the first call load. Later shows, even after a failed
        // first page, do nothing; retrying goes through the error view.
        if (!loadStarted) {
            loadStarted = true;
            showLoading(true);
            loadPage(0);
        }
    }

    @Override
    public void setTrackPaused(boolean paused) {
        // Both tracking callbacks are ignored until initViews has created the adapter.
        if (adapter != null) {
            adapter.resetTrackView(paused);
        }
    }

    @Override
    public void setTrackActive(boolean active) {
        if (adapter != null) {
            adapter.checkVisibility(active);
        }
    }
}
