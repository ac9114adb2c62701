/*
 * Drives the search landing list, a multi-type adapter whose rows are recent searches (type 0), a
 * discoveries grid (2), a hot-search pager (3) and an ad slot (4). convert records exposure and
 * then dispatches by view type to a handler. Each handler creates the nested adapter on first bind
 * and only replaces its data on later binds. The nested tracking adapters in innerAdapterMap and
 * the hot-search pager adapter receive the same clear, reset and visibility calls as this adapter,
 * so exposure tracking covers the nested lists too. Taps on nested items go out through
 * OnSearchClickChildItemListener.
 */
package com.obrerel.ui.search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obrerel.biz.adc.ui.AdView;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.kit.custom.WrapContentGridLayoutManager;
import com.obrerel.model.DiscoveriesInfo;
import com.obrerel.model.HotSearchData;
import com.obrerel.model.SearchMainMultipleItem;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.GridSpacingItemDecoration;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.obrerel.util.trackpoint.TrackPointMultiAdapter;
import com.obrerel.util.trackpoint.VisibilityInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.galviza.obrerel.lite.R;
import app.search.evt.HotSearchTrackListener;
import com.obrerel.ui.share.view.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.WeakHashMap;

public class SearchMainListAdapter extends TrackPointMultiAdapter<SearchMainMultipleItem> implements LoadMoreModule {
    private static final String TAG = "SearchMainListAdapter";
    /**
     * Ad container from the most recent ad-row bind.
     */
    private LinearLayout adLayout;
    /**
     * Supplied by setAdView and moved into whichever ad container binds; it is shown only if set
     * before that row binds.
     */
    private AdView adView;
    private Context mContext;
    /**
     * Nested tracking adapters, keyed by the layout position of the row that bound them, so a
     * rebind at the same position replaces the entry.
     */
    private WeakHashMap<Integer, TrackPointAdapter> innerAdapterMap = new WeakHashMap<>();
    private OnSearchClickChildItemListener onSearchClickChildItemListener;
    private HotSearchTrackListener onSearchGuideBubbleListener;
    /**
     * Discoveries adapter from the latest bind, used by updateDiscoveryPlayStatus.
     */
    private DiscoveriesAdapter discoveriesAdapter;
    /**
     * Handed to the hot-search pager adapter only when that adapter is first created, so a later
     * setSourceEvtData does not reach an existing pager.
     */
    private SourceEvtData sourceEvtData;

    public SearchMainListAdapter(Context context, List<SearchMainMultipleItem> data,
                                 OnSearchClickChildItemListener listener,
                                 HotSearchTrackListener searchGuideBubbleListener) {
        super(data);
        this.mContext = context;
        this.onSearchClickChildItemListener = listener;
        this.onSearchGuideBubbleListener = searchGuideBubbleListener;

        // These ids must match the item types that SearchMainMultipleItem reports; type 1 has no
        // layout here.
        addItemType(0, R.layout.layout_recent_search_item);
        addItemType(2, R.layout.layout_discoveries_item);
        addItemType(3, R.layout.layout_hot_search_item);
        addItemType(4, R.layout.search_ad);

        // Registers recent_search_delete so taps on it reach whatever item-child click listener is
        // set on this adapter.
        initChildItemClickListener();
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseLoadMoreModule(baseQuickAdapter);
    }

    /**
     * Last pager adapter seen, kept so refresh and tracking calls can reach it outside of binding.
     */
    private PagerAdapter hotSearchAdapter;

    private void handlerHotSearchSongAndArtist(BaseViewHolderEx helper, SearchMainMultipleItem item) {
        ViewPager viewPager = helper.getViewOrNull(R.id.viewPager);
        // A row without a ViewPager is skipped.
        if (viewPager == null) {
            return;
        }
        HotSearchData data = item.getHotSearchData();
        PagerAdapter pagerAdapter = viewPager.getAdapter();
        // The ViewPager is configured only on the first bind, so margin, page limit and listener
        // are never applied twice. Later binds just push new data into the existing adapter.
        if (pagerAdapter == null) {
            hotSearchAdapter = new HotSearchPagerAdapter(mContext, data,
                    onSearchGuideBubbleListener);

            viewPager.setPageMargin(AppUtils2.dpToPx(10f));
            // Keeps two pages on each side of the current page alive.
            viewPager.setOffscreenPageLimit(2);
            viewPager.setCurrentItem(0);
            if (hotSearchAdapter instanceof HotSearchPagerAdapter) {
                ((HotSearchPagerAdapter) hotSearchAdapter).setSourceEvtData(sourceEvtData);
            }
            viewPager.setAdapter(hotSearchAdapter);

            // Shifts the padding toward the open side. On the last page the padding is 35dp left
            // and 15dp right; on any other page it is 15dp left and 35dp right. With 3 pages,
            // selecting page 2 gives 35dp on the left.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                int currentPosition = 0;

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The padding changes only when the selection really moves, which the listener
                    // tracks in its own currentPosition.
                    if (currentPosition != position) {
                        if (position == viewPager.getAdapter().getCount() - 1) {
                            viewPager.setPadding(AppUtils2.dpToPx(35f), AppUtils2.dpToPx(15f), AppUtils2.dpToPx(15f), 0);
                        } else {
                            viewPager.setPadding(AppUtils2.dpToPx(15f), AppUtils2.dpToPx(15f), AppUtils2.dpToPx(35f), 0);
                        }
                    }
                    currentPosition = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } else {
            // An adapter of another type is left alone, and hotSearchAdapter keeps its previous
            // value.
            if (pagerAdapter instanceof HotSearchPagerAdapter) {
                hotSearchAdapter = pagerAdapter;
                ((HotSearchPagerAdapter) pagerAdapter).setHotSearchData(data);
            }
        }
    }

    private void initChildItemClickListener() {
        addChildClickViewIds(R.id.recent_search_delete);
    }

    private void handlerRecentSearch(BaseViewHolderEx helper, SearchMainMultipleItem item) {
        RecyclerView recyclerView = helper.getView(R.id.recycler);
        RelativeLayout titleLayout = helper.getView(R.id.recent_search_title_layout);
        ArrayList<String> data = item.getRecentSearchList();
        // The title is hidden when the list is null or empty.
        if (data != null && data.size() > 0) {
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
        }

        // The cast assumes this row's recycler only ever holds a RecentSearchAdapter.
        RecentSearchAdapter adapter = (RecentSearchAdapter) recyclerView.getAdapter();
        if (adapter == null) {
            adapter = new RecentSearchAdapter(data);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
            // The decoration is added only on creation, so rebinding does not stack spacing.
            recyclerView.addItemDecoration(new SpacingItemDecoration(0f, 4f));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setList(data);
        }

        // Reassigned on every bind, replacing the previous listener; taps on recent_search_tv are
        // forwarded with type 0.
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.recent_search_tv) {
                    if (onSearchClickChildItemListener != null) {
                        onSearchClickChildItemListener.onRecentSearchClick(position, 0);
                    }
                }
            }
        });
    }

    /**
     * Clears tracking here, then in every stored nested adapter and in the hot-search pager.
     */
    @Override
    public void clearTrackPointAllViewsData() {
        super.clearTrackPointAllViewsData();

        Collection<TrackPointAdapter> trackAdapterList = innerAdapterMap.values();
        for (TrackPointAdapter adapter : trackAdapterList) {
            if (adapter != null) {
                adapter.clearTrackPointAllViewsData();
            }
        }
        if (hotSearchAdapter != null && hotSearchAdapter instanceof HotSearchPagerAdapter) {
            ((HotSearchPagerAdapter) hotSearchAdapter).clearTrackData();
        }
    }

    /**
     * Passes the same visibility flag down to the nested adapters and the pager after this adapter
     * resets.
     */
    @Override
    public void resetTrackView(boolean isVisible) {
        super.resetTrackView(isVisible);

        Collection<TrackPointAdapter> trackAdapterList = innerAdapterMap.values();
        for (TrackPointAdapter adapter : trackAdapterList) {
            if (adapter != null) {
                adapter.resetTrackView(isVisible);
            }
        }

        if (hotSearchAdapter != null && hotSearchAdapter instanceof HotSearchPagerAdapter) {
            ((HotSearchPagerAdapter) hotSearchAdapter).resetTrackViews(isVisible);
        }
    }

    /**
     * Runs the visibility check for this list first, then for each nested adapter and the pager.
     */
    @Override
    public void checkVisibility(boolean isVisible) {
        super.checkVisibility(isVisible);

        Collection<TrackPointAdapter> trackAdapterList = innerAdapterMap.values();
        for (TrackPointAdapter adapter : trackAdapterList) {

            if (adapter != null) {
                adapter.checkVisibility(isVisible);
            }
        }

        if (hotSearchAdapter != null && hotSearchAdapter instanceof HotSearchPagerAdapter) {
            ((HotSearchPagerAdapter) hotSearchAdapter).checkTrackVisibility(isVisible);
        }
    }

    @Override
    protected void convert(BaseViewHolderEx helper, SearchMainMultipleItem item) {
        // 校验itemView的可视化状态
        if (mVisibilityTracker != null) {
            mVisibilityTracker.trackExposure(helper.itemView(), helper.layoutPosition(), item, 2);
        }

        switch (helper.itemViewType()) {
            case 0:
                handlerRecentSearch(helper, item);
                break;
            case 2:
                handlerDiscoveries(helper, item);
                break;
            case 3:
                handlerHotSearchSongAndArtist(helper, item);
                break;
            case 4:
                handlerAd(helper, item);
                break;
        }
    }

    private void handlerAd(BaseViewHolderEx helper, SearchMainMultipleItem item) {
        adLayout = helper.getViewOrNull(R.id.layout_search_ad);
        // An AdView can have only one parent, so every child of its current parent is removed
        // before it is added here. Without an adView the row is hidden.
        if (adView != null && adLayout != null) {
            adLayout.setVisibility(View.VISIBLE);
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (null != parent) {
                parent.removeAllViews();
            }
            adLayout.removeAllViews();
            adLayout.addView(adView);
        } else {
            if (adLayout != null) {
                adLayout.setVisibility(View.GONE);
            }
        }
    }

    public void setAdView(AdView adView) {
        this.adView = adView;
    }

    private void handlerDiscoveries(BaseViewHolderEx helper, SearchMainMultipleItem item) {

        RecyclerView recyclerView = helper.getView(R.id.recycler);
        TextView discoveriesTitle = helper.getView(R.id.discoveries_title_tv);

        // The title view is reported to the listener on every bind.
        if (onSearchGuideBubbleListener != null) {
            onSearchGuideBubbleListener.onTitleBound(discoveriesTitle);
        }

        List<DiscoveriesInfo> data = item.getDiscoveriesList();
        if (data != null && data.size() > 0) {
            discoveriesTitle.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the title's space, unlike the GONE used for recent searches.
            discoveriesTitle.setVisibility(View.INVISIBLE);
        }

        discoveriesAdapter = (DiscoveriesAdapter) recyclerView.getAdapter();
        if (discoveriesAdapter == null) {
            discoveriesAdapter = new DiscoveriesAdapter(data);
            // Two-column grid with 10dp spacing both ways.
            recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false));
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(getContext(), 2, AppUtils2.dpToPx(10f), AppUtils2.dpToPx(10f), false));

            // Response open track point logic
            discoveriesAdapter.initTrackPointData(recyclerView, null, null, true);
            recyclerView.setAdapter(discoveriesAdapter);
        } else {
            discoveriesAdapter.setList(data);
        }

        // Always non-null at this point, so every bound discoveries row is registered for tracking
        // fan-out.
        if (discoveriesAdapter != null) {
            innerAdapterMap.put(helper.layoutPosition(), discoveriesAdapter);
        }

        // The listener captures this bind's data list and checks the index against it before
        // reading.
        discoveriesAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int i) {
                if (view.getId() == R.id.discoveries_item_layout) {
                    if (data != null && i < data.size()) {
                        DiscoveriesInfo info = data.get(i);
                        clickDiscoveriesItemClick(i, info);
                    }
                }
            }
        });
    }

    private void clickDiscoveriesItemClick(int i, DiscoveriesInfo info) {
        // A null entry is ignored and no callback fires.
        if (info == null) {
            return;
        }

        if (onSearchClickChildItemListener != null) {
            onSearchClickChildItemListener.onDiscoveriesItemClick(i, info);
        }
    }

    private void clickDiscoveriesPlayBtnItemClick(ImageView lastClickPlayImgView, int i, DiscoveriesInfo info) {
        if (info == null) {
            return;
        }

        if (onSearchClickChildItemListener != null) {
            onSearchClickChildItemListener.onDiscoveriesPlayClick(lastClickPlayImgView, i, info);
        }
    }

    /**
     * For each visible row holding a nested recycler, passes the row's visible width to that
     * adapter's tracker and then zeros it. The adapter is matched by simple class name.
     */
    @Override
    public void onVisibilityChanged(List<VisibilityInfo> visibleItemInfoList, boolean isVisible) {
        try {
            for (VisibilityInfo v : visibleItemInfoList) {
                RecyclerView recyclerView = v.getRootView().findViewById(R.id.recycler);
                if (recyclerView != null) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        String adapterName = adapter.getClass().getSimpleName();
                        if (EditorPickAdapter.class.getSimpleName()
                                .equals(adapterName)) {
                            //内部嵌套精选推荐的话代替计算此标志
                            if (((EditorPickAdapter) adapter).mVisibilityTracker != null) {
                                ((EditorPickAdapter) adapter).mVisibilityTracker.updateVisibilityMode(v.getVisibleWidth());
                            }
                            //Reset visibility
                            v.setVisibleWidth(0);

                        } else if (DiscoveriesAdapter.class.getSimpleName().equals(
                                adapterName)) {
                            //内部嵌套精选推荐的话代替计算此标志
                            if (((DiscoveriesAdapter) adapter).mVisibilityTracker != null) {
                                ((DiscoveriesAdapter) adapter).mVisibilityTracker.updateVisibilityMode(v.getVisibleWidth());
                            }
                            // 重置Tag可视化 (这个是内部子View滚动引起的可视化范围变化，但是主列表默认还是可视)
                            v.setVisibleWidth(0);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Callbacks for taps inside nested rows; the int argument is the nested item's position.
     */
    public interface OnSearchClickChildItemListener {
        void onRecentSearchClick(int i, int type);

        void onDiscoveriesItemClick(int i, DiscoveriesInfo info);

        void onDiscoveriesPlayClick(ImageView lastClickItemPlayImage, int i, DiscoveriesInfo info);
    }

    /**
     * Asks the current hot-search pager to redraw its song list.
     */
    public void updateHotSearchSongsUI(){
        if (hotSearchAdapter != null && hotSearchAdapter instanceof HotSearchPagerAdapter){
            ((HotSearchPagerAdapter) hotSearchAdapter).refreshSongList();
        }
    }

    /**
     * Full refresh of the most recently bound discoveries grid, so play-state icons redraw.
     */
    public void updateDiscoveryPlayStatus(){
        if (discoveriesAdapter != null){
            discoveriesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes effect only for a hot-search pager created after this call.
     */
    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }

    public SourceEvtData getSourceEvtData() {
        return sourceEvtData;
    }
}
