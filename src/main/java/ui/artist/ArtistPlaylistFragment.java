/*
 * Shows a profile's playlists as a paged vertical list. The first page comes from the
 * PeopleInfoBean given to setPeopleInfo and is bound once, on the first onPageShow; later pages
 * are requested from the hosting ArtistsDetailActivity when the list scrolls to its end and are
 * added through bindCols, while showLoadMoreFailed marks a failed load. The adapter always
 * displays the cache's combined items, so the cache is the single record of loaded pages.
 */
package ui.artist;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.kit.function.LoadMoreFooterView;
import com.obrerel.model.Col;
import com.obrerel.model.net.PeopleInfoBean;
import com.obrerel.storage.cache.LinkedPageCache;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.pay.adapter.UserColCommonAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.galviza.obrerel.lite.R;

import app.core.BaseAdFragment;

import app.artist.OtherProfileFragment;

public class ArtistPlaylistFragment extends BaseAdFragment {
    private RecyclerView recyclerView;
    public UserColCommonAdapter adapter;
    private TextView emptyView;
    /**
     * Every loaded page accumulates here; the adapter is handed cache.getItems() after each
     * append.
     */
    private LinkedPageCache<Col> cache = new LinkedPageCache<Col>(12);
    OtherProfileFragment listener;
    Handler handler = new Handler();
    boolean firstLoad = true;
    PeopleInfoBean peopleInfo;
    private View rootView;

    private void initLoadMore() {
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());

        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Once the cache reports its end, scrolling just closes the footer; otherwise the
                // next page is requested from the host, which must be an ArtistsDetailActivity or
                // the cast throws.
                if (cache.isReachedEnd()) {
                    adapter.getLoadMoreModule().loadMoreEnd(true);
                    return;
                }
                ((ArtistsDetailActivity) getActivity()).loadPeopleInfo(cache.getPageCount(), "COL");
            }
        });
    }

    private void initViews(View rootView) {
        emptyView = rootView.findViewById(R.id.tv_no_result);
        emptyView.setText(getActivity().getResources().getString(R.string.no_create_playlist));
        emptyView.setTextSize(16f);
        adapter = new UserColCommonAdapter(getActivity(), R.layout.item_lib_favourites_my_create_layout,
                cache.getItems(), "Profile_playlist_detail");
        adapter.setImageScene("_150_150.");
        BaseActivity activity = (BaseActivity) getActivity();
        int resultType = activity.getIntent().getIntExtra("resultType",0);
        // Only a detail host launched with resultType 6 passes its own source data; a missing
        // extra reads as 0, so every other case tags items with OtherProfile for both values.
        if (activity instanceof ArtistsDetailActivity && resultType == 6) {
            SourceEvtData data = activity.getSourceData();
            adapter.setSourceEvtData(data);
        } else {
            String source="OtherProfile";
            adapter.setSourceEvtData(new SourceEvtData(source, source));
        }
        adapter.setItemSize(15);
        adapter.modelName = "OTHERPROFILEPLAYLIST";

        recyclerView = rootView.findViewById(R.id.search_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        initLoadMore();
        // The fragment at position 0 binds its first page right away instead of waiting for a
        // later onPageShow call.
        if (getPosition() == 0) {
            onPageShow();
        }
    }

    public void showLoadMoreFailed() {
        if (adapter == null) return;
        adapter.getLoadMoreModule().loadMoreFail();
    }

    public void bindCols(PeopleInfoBean info, int page) {
        // Calls after the fragment is detached are ignored.
        if (!isAdded()) {
            return;
        }
        // info must be non-null, so setPeopleInfo has to run before the first onPageShow.
        cache.appendPage(page, info.getCols());
        adapter.setList(cache.getItems());
        // Empty-state switching happens only for page 0, so an empty later page never hides a
        // filled list.
        if (page == 0) {
            if (cache.getItems().size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.INVISIBLE);
            }
        }
        if (cache.isReachedEnd()) {
            adapter.getLoadMoreModule().loadMoreEnd(true);
        }
    }

    public void setListener(OtherProfileFragment listener) {
        this.listener = listener;
    }

    public void setPeopleInfo(PeopleInfoBean info) {
        this.peopleInfo = info;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation; it must be detached from its old
        // parent first, because Android refuses to add a view that already has a parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.newui_fragment_artist_video_layout, container, false);
            initViews(rootView);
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
        // Drops every pending callback so none runs after destroy.
        handler.removeCallbacksAndMessages(null);
        if (adapter != null && adapter.mVisibilityTracker != null) {
            adapter.mVisibilityTracker.release();
        }
    }

    @Override
    public void onPageShow() {
        // The flag makes the first page bind exactly once, however often the page is shown.
        if (firstLoad) {
            firstLoad = false;
            //只在第一次加载
            bindCols(this.peopleInfo, 0);
        }
    }

    @Override
    public void setTrackPaused(boolean paused) {
        // Both hooks do nothing until onCreateView has created the adapter.
        if (adapter != null) adapter.resetTrackView(paused);
    }

    @Override
    public void setTrackActive(boolean active) {
        if (adapter != null) adapter.checkVisibility(active);
    }
}
