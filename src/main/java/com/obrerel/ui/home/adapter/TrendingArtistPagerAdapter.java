/*
 * Pages a trending artist list inside a ViewPager, three columns per page and at most four pages.
 * updateData recomputes the page count, drops recycled pages and calls notifyDataSetChanged.
 * Because getItemPosition returns POSITION_NONE, that call makes the pager destroy and rebuild
 * every page. instantiateItem reuses a page view that destroyItem queued, or inflates a new one.
 * bindPage then fills that page's RecyclerView with its slice of the list, together with event
 * data and exposure tracking built from the current home bean. setHomeItem and
 * setTrackPointListener only take effect on pages bound after they are called.
 */
package com.obrerel.ui.home.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.model.Col;
import com.obrerel.model.net.TrendingHomeBean;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.obrerel.util.trackpoint.ViewPagerTrackPointManager;
import com.galviza.obrerel.lite.R;

import app.recyclerview.TopSpacingDecoration;
import trending.TrendingTracker;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class TrendingArtistPagerAdapter extends PagerAdapter implements View.OnClickListener {

    private ViewPagerTrackPointManager trackPointListener;
    Activity activity;
    LayoutInflater inflater;
    List<Col> colList = new ArrayList<>();
    /**
     * maxPageCount limits how many pages are shown, whatever the size of the list; any columns
     * past the fourth page are never bound.
     */
    int maxPageCount = 4;
    final int itemsPerPage = 3;
    int pageCount;
    private TrendingHomeBean homeItem;
    ViewGroup container;
    int position, bgColor = SkinAttribute.bgColor3;
    /**
     * Holds page views detached by destroyItem so that instantiateItem can rebind them instead of
     * inflating the layout again.
     */
    Queue<ViewGroup> recycledPages;

    public TrendingArtistPagerAdapter(Activity activity, List<Col> colList, int position, int bgColor) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        updateData(colList, position, bgColor);
    }

    public void updateData(List<Col> colList, int position, int bgColor) {
        this.colList = colList;
        this.position = position;
        this.bgColor = bgColor;
        int remainder = colList.size() % itemsPerPage;
        // Ceiling division capped at maxPageCount: 7 columns give remainder 1, so 7/3+1 = 3 pages;
        // 14 give 5, capped to 4; an empty list gives 0 pages.
        pageCount = Math.min(remainder > 0 ? colList.size() / itemsPerPage + 1 : colList.size() / itemsPerPage, maxPageCount);
        if (recycledPages != null) {
            recycledPages.clear();
        }
        // A fresh queue means page views recycled before the update are not reused; the pages
        // rebuilt after notifyDataSetChanged are inflated anew.
        recycledPages = new ArrayDeque<>(pageCount);
        // On the first call, made from the constructor, the listener is not yet set, hence the
        // null check.
        if (trackPointListener != null) trackPointListener.clearAll();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public float getPageWidth(int position) {
        // Every page but the last is 84% of the pager width so the next page peeks in; the last
        // page fills the full width and so does not leave a gap.
        return position == pageCount - 1 ? 1f : 0.84f;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // poll returns null when no detached page is waiting, which is the case for the first
        // pages after any updateData.
        ViewGroup recycledPage = recycledPages.poll();
        if (recycledPage == null) {
            recycledPage = (ViewGroup) inflater.inflate(R.layout.trending_pager, container, false);
        }
        ViewGroup page = recycledPage;
        bindPage(page, position);
        container.addView(page);
        this.container = container;
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            ViewGroup pageView = (ViewGroup) object;
            RecyclerView recyclerView = pageView.findViewById(R.id.recyclerView);
            if (recyclerView != null) {
                // Exposure data is cleared before the page is detached so a reused page does not
                // carry the old page's tracked views.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                //曝光，这边先清空
                if (adapter instanceof TrackPointAdapter)
                    ((TrackPointAdapter) adapter).clearTrackPointAllViewsData();
            }
            container.removeView(pageView);
            recycledPages.add(pageView);
        }
    }

    private void bindPage(View pageView, int position) {
        if (colList != null && colList.size() - 1 >= position) {
            List<Col> pageList = new ArrayList<>();
            // Page n covers indices 3n to 3n+2, bounded by the list size; with 7 columns, page 2
            // holds only index 6.
            int startIndex = position * itemsPerPage;
            for (int i = startIndex; i < startIndex + itemsPerPage && i < colList.size(); i++) {
                pageList.add(colList.get(i));
            }
            RecyclerView recyclerView = pageView.findViewById(R.id.recyclerView);
            TrendingArtistRecyclerAdapter adapter = getOrCreateAdapter(recyclerView, pageList);
            // Gives the child adapter the index of this page's first column within the full list.
            adapter.setBasePos(startIndex);
            if (trackPointListener != null) trackPointListener.addAdapter(adapter, position);
            StringBuilder sourceBuilder = new StringBuilder();
            sourceBuilder.append("Trending_");
            if (homeItem != null) {
                sourceBuilder.append(homeItem.mainTitle);
            }
            // With a title of "Hot" this gives source "Trending_Hot" and
            // "Trending_TrendingSongs_Hot_DownloadAll"; without a bean they become "Trending_" and
            // "..._null_DownloadAll".
            SourceEvtData sourceEvtData = new SourceEvtData(sourceBuilder.toString(), sourceBuilder.toString(), null, "Trending_TrendingSongs" + "_" + (homeItem != null ? homeItem.mainTitle : null) + "_DownloadAll");
            if (!pageList.isEmpty()) {
                // The recommendation engine comes from the page's first column only.
                sourceEvtData.setRcmdengine(pageList.get(0).getRcmdEngine());
            }
            adapter.setSourceEvtData(sourceEvtData);

            sourceBuilder = new StringBuilder();
            sourceBuilder.append("MH_TRENDING_CAT_");
            if (homeItem != null) {
                sourceBuilder.append(homeItem.mainTitle);
                // groupId is only reassigned when a bean is set, so a reused adapter otherwise
                // keeps the group ID from its last binding.
                adapter.groupId = homeItem.categoryId + "";
            }
            adapter.initTrackPointData(pageView.findViewById(R.id.recyclerView), sourceBuilder.toString(), null, true);
        }
    }

    private TrendingArtistRecyclerAdapter getOrCreateAdapter(RecyclerView recyclerView, List<Col> colList) {
        // A recycled page already carries its adapter, so only the data is swapped.
        TrendingArtistRecyclerAdapter adapter = recyclerView.getAdapter() instanceof TrendingArtistRecyclerAdapter ? ( (TrendingArtistRecyclerAdapter) recyclerView.getAdapter()) : null;
        if (adapter != null) {
            adapter.setList(colList);
        } else {
            // Layout manager, decoration and adapter are installed only on a newly inflated page,
            // which keeps decorations from stacking on reused pages.
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
            adapter = new TrendingArtistRecyclerAdapter(activity, colList, R.layout.trending_artist_item);
            recyclerView.addItemDecoration(new TopSpacingDecoration());
            recyclerView.setAdapter(adapter);
        }
        adapter.setHomeItem(homeItem);
        return adapter;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() == null) {
            return;
        }

        try {
            // The tag is taken as a column ID and opened with type 1 under a "Charts" source; the
            // category click is tracked only after the launch call returns, and any exception from
            // either is swallowed.
            SourceEvtData sourceEvtData = new SourceEvtData("Charts", "Charts", null, "Charts");
            sourceEvtData.setClickSource("Charts");
            DetailColActivity.startByColIdWithType(activity, v.getTag().toString(), 1, sourceEvtData);

            TrendingTracker.trackCategoryClick(homeItem, "", false);

        } catch (Exception ignored) {
        }
    }

    public void setHomeItem(TrendingHomeBean homeItem) {
        this.homeItem = homeItem;
    }

    public void setTrackPointListener(ViewPagerTrackPointManager trackPointListener) {
        this.trackPointListener = trackPointListener;
    }
}
