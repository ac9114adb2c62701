/*
 * Splits a song list into horizontal pages of up to five songs, each page a vertical RecyclerView
 * driven by a TrendingSongRecyclerAdapter. setData computes the page count, capped at four,
 * rebuilds the pool of recycled page views and triggers a full rebuild. instantiateItem takes a
 * pooled view or inflates one, and bindPage fills it with its slice of songs, tracking tags and
 * click-source data. destroyItem moves detached pages back into the pool and clears their track
 * point data. setHomeBean and setTag must be called before pages are bound, because bindPage reads
 * both.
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
import com.obrerel.model.MusicFile;
import com.obrerel.model.TrackExtraBean;
import com.obrerel.model.net.TrendingHomeBean;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.obrerel.util.trackpoint.ViewPagerTrackPointManager;
import com.galviza.obrerel.lite.R;
import trending.TrendingTracker;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class TrendingSongPagerAdapter extends PagerAdapter implements View.OnClickListener {

  /**
   * Songs per page: page n shows list indices n*5 through n*5+4.
   */
  final int pageSize = 5;
  List<MusicFile> musicList = new ArrayList<>();
  int position;
  int bgColor = SkinAttribute.bgColor3;
  Activity activity;

  LayoutInflater inflater;
  private TrendingHomeBean homeBean;

  /**
   * Page views detached by destroyItem wait here to be reused by instantiateItem. Every setData
   * call replaces this pool.
   */
  Queue<ViewGroup> recycledViews;
  String tag;
  /**
   * Last container passed to instantiateItem; releasePages walks its children.
   */
  ViewGroup container;
  private ViewPagerTrackPointManager trackPointListener;
  private int pageCount;
  /**
   * Cap on pageCount, so at most 20 songs are shown however long the list is.
   */
  int maxPages = 4;

  public TrendingSongPagerAdapter(
      Activity activity, List<MusicFile> data, int position, int bgColor) {
    this.activity = activity;
    inflater = LayoutInflater.from(activity);
    setData(data, position, bgColor);
  }

  /**
   * A recycled page view already has a TrendingSongRecyclerAdapter, which is reused with the new
   * list. Otherwise a vertical layout manager and a new adapter are installed. In both cases the
   * home bean and tag are set again, so a reused adapter gets the current values.
   */
  private TrendingSongRecyclerAdapter bindRecyclerAdapter(
      RecyclerView recyclerView, List<MusicFile> musicList) {

    TrendingSongRecyclerAdapter adapter = null;
    if (recyclerView.getAdapter() instanceof TrendingSongRecyclerAdapter) {
      adapter = (TrendingSongRecyclerAdapter) recyclerView.getAdapter();
    }
    if (adapter == null) {
      recyclerView.setLayoutManager(
          new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
      adapter =
          new TrendingSongRecyclerAdapter(
              activity,
              musicList,
              R.layout.trending_charts_song_item);
      recyclerView.setAdapter(adapter);
    } else {
      adapter.setList(musicList);
    }
    adapter.setHomeItem(homeBean);
    adapter.setTag(tag);
    return adapter;
  }

  private void bindPage(View pageView, int position) {
    // Positions beyond the last page are left unbound.
    if (musicList == null || pageCount - 1 < position) {
      return;
    }

    ArrayList<MusicFile> subMusicList = new ArrayList<>();
    // Example: page 2 starts at index 10 and takes indices 10 to 14, or fewer if the list ends
    // first.
    int pos = position * pageSize;
    for (int i = pos; i < pos + pageSize && i < musicList.size(); i++) {
      subMusicList.add(musicList.get(i));
    }

    TrendingSongRecyclerAdapter adapter =
        bindRecyclerAdapter(pageView.findViewById(R.id.recyclerView), subMusicList);

    // The row adapter receives this page's starting index in the full list, and the full list
    // itself.
    adapter.setBasePos(pos);
    adapter.setGroupList(musicList);

    int homeBeanType = homeBean.type;
    //noinspection ConstantConditions
    if (trackPointListener != null) {
      // Registers this page's adapter with the track point manager under its page index.
      trackPointListener.addAdapter(adapter, position);
    }
    SourceEvtData data =
        new SourceEvtData(
            "Trending_" + homeBean.mainTitle + "_" + tag,
            "Trending_" + homeBean,
            null,
            "Trending_TrendingSongs_" + tag);
    data.setClickSource("Trending_TrendingSongs_" + tag);
    // The recommendation engine fields come from the first song on the page only.
    if (subMusicList != null && subMusicList.size() > 0) {
      data.setRcmdengine(subMusicList.get(0).getRcmdEngine());
      data.setRcmdengineversion(subMusicList.get(0).getRcmdEngineVersion());
    }
    adapter.setSourceEvtData(data);
    StringBuilder tagName = new StringBuilder();
    tagName.append("MH_TRENDING_CAT_");
    if (homeBean != null) {
      tagName.append(homeBean.mainTitle);
      // The category id is turned into a string for the group id.
      adapter.groupId = homeBean.categoryId + "";
    }
    // Track point data is bound to this page's RecyclerView under the tag built above.
    adapter.initTrackPointData(
        pageView.findViewById(R.id.recyclerView), tagName.toString(), null, true);
    TrackExtraBean extraBean = new TrackExtraBean();
    extraBean.setLabel("Trending_" + homeBean.mainTitle + "_" + tag);
    adapter.setTrackExtraBean(extraBean);
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  public void setTrackPointListener(ViewPagerTrackPointManager trackPointListener) {
    this.trackPointListener = trackPointListener;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    // Only View objects are handled, which matches what instantiateItem returns.
    if (!(object instanceof View)) return;
    View view = (ViewGroup) object;

    container.removeView(view);
    // The detached page goes to the pool for the next instantiateItem.
    recycledViews.add((ViewGroup) view);
    RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
    if (null != recyclerView && recyclerView.getAdapter() != null) { // 释放Track point数据
      RecyclerView.Adapter adapter = recyclerView.getAdapter();
      if (adapter instanceof TrackPointAdapter) {
        ((TrackPointAdapter) adapter).clearTrackPointAllViewsData();
      }
    }
  }

  @Override
  public int getCount() {
    return pageCount;
  }

  @Override
  public int getItemPosition(Object object) {
    return POSITION_NONE;
  }

  @Override
  public float getPageWidth(int position) {
    // Every page except the last takes 84% of the pager width, so the following page shows at the
    // edge; the last page takes full width.
    return position == pageCount - 1 ? 1f : 0.84f;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // poll returns null on an empty pool, which falls through to inflating a new page.
    ViewGroup pageView = recycledViews.poll();
    if (pageView == null) {
      pageView = (ViewGroup) inflater.inflate(R.layout.trending_pager, container, false);
    }
    bindPage(pageView, position);
    container.addView(pageView);
    this.container = container;
    return pageView;
  }

  @Override
  public boolean isViewFromObject(View view, Object o) {
    // Each page's key object is its own view.
    return view == o;
  }

  @Override
  public void onClick(View v) {
    // The clicked view's tag holds the column id opened in DetailColActivity; with no tag, the
    // click does nothing. Any exception from the launch or the tracking call is ignored.
    if (v.getTag() != null)
      try {
        SourceEvtData data = new SourceEvtData("Charts", "Charts", null, "Charts");
        data.setClickSource("Charts");
        DetailColActivity.startByColIdWithType(activity, v.getTag().toString(), 1, data);
        TrendingTracker.trackCategoryClick(homeBean, tag, false);

      } catch (Exception e) {
      }
  }

  public void releasePages() {
    if (container != null) {
      // Clears track point data for each attached page, not just pooled ones.
      for (int i = 0; i < container.getChildCount(); i++) {
        RecyclerView recyclerView =
            container.getChildAt(i).findViewById(R.id.recyclerView);
        if (null != recyclerView && recyclerView.getAdapter() != null) { // 释放Track point数据
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (adapter != null && adapter instanceof TrendingSongRecyclerAdapter) {
            ((TrendingSongRecyclerAdapter) adapter).clearTrackPointAllViewsData();
          }
        }
      }
    }
    // Pooled views are dropped; later pages are inflated afresh.
    recycledViews.clear();
  }

  public void setData(List<MusicFile> musicList, int position, int bgColor) {
    this.musicList = musicList;
    this.position = position;
    this.bgColor = bgColor;
    // Rounds up to whole pages. Example: 12 songs give 12/5 = 2 full pages plus a partial one, so
    // 3. With 25 songs the result is 5, which the next line caps to 4.
    pageCount = (musicList.size() % pageSize) > 0 ? (musicList.size() / pageSize) + 1
            : musicList.size() / pageSize;
    pageCount = Math.min(pageCount, maxPages);
    if (recycledViews != null) {
      recycledViews.clear();
    }
    recycledViews = new ArrayDeque<>(pageCount);

    //noinspection ConstantConditions
    if (trackPointListener != null) {
      // Earlier page adapters no longer match the new slices, so the track point manager is
      // emptied.
      trackPointListener.clearAll();
    }
    // Because getItemPosition returns POSITION_NONE, this makes the pager destroy and recreate
    // every page.
    notifyDataSetChanged();
  }

  public void setHomeBean(TrendingHomeBean homeBean) {
    this.homeBean = homeBean;
  }
}
