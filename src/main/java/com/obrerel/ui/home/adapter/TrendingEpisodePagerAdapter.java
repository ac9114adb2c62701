/*
 * Pages a trending episode list inside a ViewPager, three episodes per page and at most four
 * pages. updateData recomputes the page count, clears recycled pages and requests a full rebuild,
 * which getItemPosition's POSITION_NONE makes the pager carry out. instantiateItem takes a queued
 * page view or inflates one, then bindPage fills its RecyclerView with the page's slice. The
 * adapter is also given the full episode list and the home bean, and is registered for exposure
 * tracking. destroyItem detaches a page, queues it for reuse and clears its exposure data.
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
import com.obrerel.common.base.BaseActivity;
import com.obrerel.model.net.TrendingHomeBean;
import com.obrerel.model.podcast.Episode;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.obrerel.util.trackpoint.ViewPagerTrackPointManager;
import com.galviza.obrerel.lite.R;

import app.recyclerview.VerticalSpacingDecoration;
import trending.TrendingTracker;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class TrendingEpisodePagerAdapter extends PagerAdapter implements View.OnClickListener {

    private ViewPagerTrackPointManager trackPointListener;
    Activity activity;
    LayoutInflater inflater;
    List<Episode> episodeList = new ArrayList<>();
    /**
     * Caps the pager at four pages; episodes beyond index 11 are never shown.
     */
    int maxPageCount = 4;
    final int itemsPerPage = 3;
    int pageCount;
    private TrendingHomeBean homeItem;
    ViewGroup container;
    int position, bgColor = SkinAttribute.bgColor3;
    Queue<ViewGroup> recycledPages;

    public TrendingEpisodePagerAdapter(Activity activity, List<Episode> episodeList, int position, int bgColor) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        updateData(episodeList, position, bgColor);
    }

    public void updateData(List<Episode> episodeList, int position, int bgColor) {
        this.episodeList = episodeList;
        this.position = position;
        this.bgColor = bgColor;
        int remainder = episodeList.size() % itemsPerPage;
        // Same ceiling division as page count: 10 episodes give 10/3+1 = 4 pages, 3 give exactly
        // 1, and 0 give none.
        pageCount = Math.min(remainder > 0 ? episodeList.size() / itemsPerPage + 1 : episodeList.size() / itemsPerPage, maxPageCount);
        if (recycledPages != null) {
            recycledPages.clear();
        }
        // Replacing the queue discards recycled page views, so pages rebuilt after this update
        // inflate fresh layouts.
        recycledPages = new ArrayDeque<>(pageCount);
        // Called from the constructor before any listener is set, so the check is needed on that
        // first pass.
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
        // Non-last pages take 84% of the width so the following page stays partly visible.
        return position == pageCount - 1 ? 1f : 0.84f;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Reuses a page detached earlier by destroyItem when one is queued; otherwise the layout
        // is inflated.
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
            container.removeView(pageView);
            // The page is queued for reuse before its exposure data is cleared; both happen while
            // the view still holds its adapter.
            recycledPages.add(pageView);
            RecyclerView recyclerView = pageView.findViewById(R.id.recyclerView);
            if (recyclerView != null && recyclerView.getAdapter() != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter instanceof TrackPointAdapter)
                    ((TrackPointAdapter) adapter).clearTrackPointAllViewsData();
            }
        }
    }

    private void bindPage(View pageView, int position) {
        // Guards against binding a position past the computed page count.
        if (episodeList != null && pageCount - 1 >= position) {
            List<Episode> pageList = new ArrayList<>();
            // Page 1 starts at index 3 and takes up to three episodes, stopping early at the end
            // of the list.
            int startIndex = position * itemsPerPage;
            for (int i = startIndex; i < startIndex + itemsPerPage && i < episodeList.size(); i++) {
                pageList.add(episodeList.get(i));
            }
            RecyclerView recyclerView = pageView.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
            recyclerView.addItemDecoration(new VerticalSpacingDecoration(recyclerView.getContext(), 0));
            // The cast assumes the only adapter ever set on this RecyclerView is a
            // TrendingEpisodesRecycleAdapter.
            TrendingEpisodesRecycleAdapter adapter = (TrendingEpisodesRecycleAdapter) recyclerView.getAdapter();
            if(adapter != null){
                // Besides its own three-item slice, the adapter receives the full episode list and
                // the home bean on every bind.
                adapter.setEpisodeAllList(episodeList);
                adapter.setHomeItem(homeItem);
                adapter.setList(pageList);
            }else{
                // activity must be a BaseActivity here, or the cast throws.
                adapter = new TrendingEpisodesRecycleAdapter((BaseActivity) activity, R.layout.discover_podcast_home_episode_item, pageList);
                adapter.setEpisodeAllList(episodeList);
                adapter.setHomeItem(homeItem);
                recyclerView.setAdapter(adapter);
            }
            StringBuilder sourceBuilder = new StringBuilder();
            sourceBuilder.append("MH_TRENDING_CAT_");
            if (homeItem != null) {
                sourceBuilder.append(homeItem.mainTitle);
                // The group ID is the bean's category ID as a string; without a bean a reused
                // adapter keeps its previous value.
                adapter.groupId = homeItem.categoryId + "";
            }
            adapter.initTrackPointData(pageView.findViewById(R.id.recyclerView), sourceBuilder.toString(), null, true);
            // The adapter is registered for this page index only after its exposure tracking is
            // initialised.
            if (trackPointListener != null) trackPointListener.addAdapter(adapter, position);
        }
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
            // Treats the tag as a column ID opened with type 1 under a "Charts" source; any
            // exception from the launch or the tracking call is dropped.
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
