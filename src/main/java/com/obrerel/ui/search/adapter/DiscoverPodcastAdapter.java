/*
 * Builds the discover-podcast list, where every DiscoverPodcastGroup row gets a title with a
 * "more" link and then its content. Type 0 rows with content type 0 show a ViewPager of episode
 * pages. Types 1 and 2 show an inner RecyclerView of shows (content type 1) or episodes (content
 * type 0). The inner adapter and the ViewPagerTrackPointManager for each row are cached by outer
 * layout position, so visibility checks, resets and clears on this adapter are passed on to them.
 * Inner RecyclerViews share one view pool and pager pages share another. EpisodePagerAdapter
 * splits at most 12 episodes into pages of three and reuses page views from a queue.
 */
package com.obrerel.ui.search.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.recyclerview.AlternatingSpacingDecoration;
import app.recyclerview.EdgeSpacingDecoration;
import app.recyclerview.VerticalSpacingDecoration;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.kit.custom.WrapContentGridLayoutManager;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.DiscoverPodcastGroup;
import com.obrerel.model.TrackExtraBean;
import com.obrerel.model.podcast.Episode;
import com.obrerel.ui.search.activity.PodcastMoreActivity;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.obrerel.util.trackpoint.TrackPointMultiAdapter;
import com.obrerel.util.trackpoint.VisibilityInfo;
import com.obrerel.util.trackpoint.ViewPagerTrackPointManager;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.galviza.obrerel.lite.R;

import app.evl.tracking.EvlTracker;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.WeakHashMap;

public class DiscoverPodcastAdapter extends TrackPointMultiAdapter<DiscoverPodcastGroup>
    implements LoadMoreModule {
  /**
   * Maps an outer layout position to the inner adapter last bound there; checkVisibility,
   * resetTrackView and clearTrackPointAllViewsData walk its values.
   */
  private WeakHashMap<Integer, TrackPointAdapter> innerAdapterMap = new WeakHashMap<>();
  /**
   * Holds one manager per pager row position, created lazily in buildEpisodeViewPager and found
   * again in onVisibilityChanged through the ViewPager tag.
   */
  private WeakHashMap<Integer, ViewPagerTrackPointManager> trackViewPagerMap = new WeakHashMap<>();
  private BaseActivity mContext;
  /**
   * Given to every inner RecyclerView of types 1 and 2 in onCreateDefViewHolder, so their item
   * views can be reused across rows.
   */
  private RecyclerView.RecycledViewPool viewPool;
  /**
   * Handed to each EpisodePagerAdapter through setGroupAndPool, so the RecyclerViews inside pager
   * pages share item views.
   */
  private RecyclerView.RecycledViewPool viewPagerRecyclerPool;
  private TrackExtraBean trackExtraBean;
  private SourceEvtData sourceEvtData;
  private int tabID;
  public String srModel = null;
  public String srList = null;
  public String srKeyword = null;
  public String searchSrc = null;

  public DiscoverPodcastAdapter(
      BaseActivity activity,
      List<DiscoverPodcastGroup> list,
      int tabID,
      TrackExtraBean trackExtraBean,
      SourceEvtData sourceEvtData) {
    super(list);
    // View types match item.getItemType(): 0 is the pager row, and 1 and 2 use the same recycler
    // layout.
    addItemType(0, R.layout.discover_podcast_episode_viewpager);
    addItemType(1, R.layout.discover_podcast_item_recyclerview);
    addItemType(2, R.layout.discover_podcast_item_recyclerview);
    this.mContext = activity;
    this.tabID = tabID;
    this.trackExtraBean = trackExtraBean;
    this.sourceEvtData = sourceEvtData;
    viewPool = new RecyclerView.RecycledViewPool();
    viewPagerRecyclerPool = new RecyclerView.RecycledViewPool();
  }

  public SourceEvtData getSourceEvtData() {
    return sourceEvtData;
  }

  public void setSourceEvtData(SourceEvtData sourceEvtData) {
    this.sourceEvtData = sourceEvtData;
  }

  @Override
  public BaseViewHolderEx onCreateDefViewHolder(ViewGroup parent, int viewType) {
    BaseViewHolderEx baseViewHolderEx = super.onCreateDefViewHolder(parent, viewType);
    // Only recycler rows need setup when the holder is created; pager rows are set up on every
    // bind in convert.
    switch (viewType) {
      case 1:
      case 2:
        {
          RecyclerView recyclerView = baseViewHolderEx.getViewOrNull(R.id.innerRecyclerView);
          recyclerView.setRecycledViewPool(viewPool);
          recyclerView.setItemViewCacheSize(6);
          recyclerView.setHasFixedSize(true);
        }
    }
    return baseViewHolderEx;
  }

  @Override
  protected void convert(BaseViewHolderEx holder, DiscoverPodcastGroup item) {
    View itemView = holder.itemView();
    int layoutPosition = holder.layoutPosition();
    if (mVisibilityTracker != null) {
      mVisibilityTracker.trackExposure(itemView, layoutPosition, item, 2);
    }
    int itemType = item.getItemType();
    // The title and "more" link are bound for every type before the type-specific content.
    buildItemTitle(holder, item.getCategoryName(), item);
    switch (itemType) {
      case 0:
        {
          // A type 0 row whose content type is not 0 binds only its title.
          if (item.getContentType() == 0) {
            ViewPager viewPager = holder.getViewOrNull(R.id.viewpager);
            buildEpisodeViewPager(viewPager, layoutPosition, item);
          }
        }
        break;
      case 1:
      case 2:
        {
          buildItemAdapter(holder.getViewOrNull(R.id.innerRecyclerView), layoutPosition, item);
        }
        break;
    }
  }

  /**
   * Sets the title at 15sp and replaces the "more" click listener on each bind, so it captures the
   * group being bound now. A click sends a discoveries click event and opens PodcastMoreActivity
   * for that group. For category "Comedy" the event ID is
   * "DEFAULTSEARCHCATEGORY_Comedy_DETAIL_MORE_CLICK".
   */
  private void buildItemTitle(
      BaseViewHolderEx holder, String title, final DiscoverPodcastGroup item) {
    final TextView textView = holder.getViewOrNull(R.id.title_text);
    View layoutMore = holder.getViewOrNull(R.id.layoutMore);
    textView.setText(title);
    textView.setTextSize(15);
    layoutMore.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            EvtData evtData = new EvtData();
            evtData.setNetworkState();
            evtData.setLabel(trackExtraBean.getLabel());
            evtData.setContentId(trackExtraBean.getContentId());
            evtData.setContentType(trackExtraBean.getContentType());
            evtData.setContentName(trackExtraBean.getContentName());
            EvlEvent evlEvent =
                EvlEventFactory.buildDiscoveriesClickEvent(
                    "DEFAULTSEARCHCATEGORY_"
                        + item.getCategoryName()
                        + "_DETAIL_MORE_CLICK",
                    evtData);
            EvlTracker.getInstance().sendEvent(evlEvent);

            PodcastMoreActivity.launchFromDiscover(mContext, item, tabID, trackExtraBean);
          }
        });
  }

  /**
   * Splits the group's episodes into pages and binds or reuses the pager's adapter. It then sizes
   * the pager and sets its margins by the current page. Null or empty episode lists leave the
   * pager untouched.
   */
  private void buildEpisodeViewPager(ViewPager viewPager, int position, DiscoverPodcastGroup item) {
    List<Episode> episodes = item.getEpisodes();
    if (episodes != null && episodes.size() != 0) {
      List<List<Episode>> groupsEpisodes = new ArrayList<>();
      // Caps at 12 episodes, so there are at most four pages of three.
      int count = episodes.size() > 12 ? 12 : episodes.size();
      List<Episode> episodeList = new ArrayList<>();
      for (int i = 0; i < count; i++) {
        episodeList.add(episodes.get(i));
        // Closes a page after every third episode or at the last one: 7 episodes give pages
        // [0,1,2], [3,4,5], [6]. 15 episodes are capped to 12 and give four full pages.
        if ((i + 1) % 3 == 0 || i == count - 1) {
          groupsEpisodes.add(episodeList);
          episodeList = new ArrayList<>();
        }
      }
      // The manager is keyed by the row's layout position, so a recycled pager bound at the same
      // position reuses its manager.
      ViewPagerTrackPointManager trackPointManager = trackViewPagerMap.get(position);
      if (trackPointManager == null) {
        trackPointManager = new ViewPagerTrackPointManager();
        trackViewPagerMap.put(position, trackPointManager);
      }
      // A recycled holder keeps its adapter, so the else branch rebinds it instead of creating a
      // new one.
      EpisodePagerAdapter adapter = (EpisodePagerAdapter) viewPager.getAdapter();
      if (adapter == null) {
        adapter =
            new EpisodePagerAdapter(mContext, groupsEpisodes, episodes, trackExtraBean, sourceEvtData);
        viewPager.setAdapter(adapter);
      } else {
        // Group and pool are set before updateEpisodes because its notifyDataSetChanged leads to
        // page binding, and bindPageRecycler reads both fields.
        adapter.setGroupAndPool(item, viewPagerRecyclerPool);
        adapter.setTrackPointHelper(trackPointManager);
        adapter.updateEpisodes(groupsEpisodes, episodes);
      }
      // Done on both paths so a newly created adapter also has its group and pool before pages are
      // bound.
      adapter.setGroupAndPool(item, viewPagerRecyclerPool);
      // The pager view may come from another row, so every bind starts on the first page.
      viewPager.setCurrentItem(0);
      adapter.setTrackPointHelper(trackPointManager);
      // onVisibilityChanged reads this tag back to find the manager in trackViewPagerMap.
      viewPager.setTag(position);
      // There are at most four pages, so a limit of 4 keeps every page instantiated once the pager
      // is laid out.
      viewPager.setOffscreenPageLimit(4);
      ViewPager.OnPageChangeListener pageChangeListener =
          new ViewPager.OnPageChangeListener() {
            // Starts at 0 for each new listener, matching the setCurrentItem(0) above.
            int lastPosition = 0;

            @Override
            public void onPageScrolled(
                int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
              LinearLayout.LayoutParams params =
                  (LinearLayout.LayoutParams) viewPager.getLayoutParams();
              // Margins change only when the selected page actually changes. A single page gets no
              // margins. The last page gets 50dp start and 10dp end. Any other page gets 0dp start
              // and 50dp end.
              if (lastPosition != position) {
                if (viewPager.getAdapter().getCount() == 1) {
                  params.setMarginStart(DensityUtils.dpToPx(mContext, (float) 0));
                  params.setMarginEnd(DensityUtils.dpToPx(mContext, (float) 0));
                } else {
                  if (position == viewPager.getAdapter().getCount() - 1) {
                    params.setMarginStart(DensityUtils.dpToPx(mContext, (float) 50));
                    params.setMarginEnd(DensityUtils.dpToPx(mContext, (float) 10));
                  } else {
                    params.setMarginStart(DensityUtils.dpToPx(mContext, (float) 0));
                    params.setMarginEnd(DensityUtils.dpToPx(mContext, (float) 50));
                  }
                }
                viewPager.setLayoutParams(params);
              }
              lastPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
          };

      // The height is 90dp per episode on the first page, up to three. For example, 2 episodes
      // give 180dp and 7 give 270dp.
      int height = AppUtils2.dpToPx(90) * (Math.min(count, 3));
      viewPager.getLayoutParams().height = height;
      // Clearing first stops earlier binds of this recycled pager from leaving extra listeners
      // behind.
      viewPager.clearOnPageChangeListeners();
      viewPager.addOnPageChangeListener(pageChangeListener);
      trackPointManager.bindViewPager(viewPager, null);
      LinearLayout.LayoutParams params =
          (LinearLayout.LayoutParams) viewPager.getLayoutParams();
      // Sets the initial margins for the page shown after the reset. A single page gets 0dp start
      // and 14dp end. With page 0 current and more than one page, the else branch gives 0dp start
      // and 50dp end.
      if (viewPager.getAdapter().getCount() == 1) {
        params.setMarginStart(DensityUtils.dpToPx(mContext, (float) 0));
        params.setMarginEnd(DensityUtils.dpToPx(mContext, (float) 14));
      } else {
        if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1) {
          params.setMarginStart(DensityUtils.dpToPx(mContext, (float) 50));
          params.setMarginEnd(DensityUtils.dpToPx(mContext, (float) 14));
        } else {
          params.setMarginStart(DensityUtils.dpToPx(mContext, (float) 0));
          params.setMarginEnd(DensityUtils.dpToPx(mContext, (float) 50));
        }
      }

    }

  }

  /**
   * Reuses the inner RecyclerView's adapter when it already has the right class, otherwise creates
   * and attaches a new one. It then picks a grid with 1 span when there are fewer than 5 items and
   * 2 spans otherwise, swaps the spacing decoration to match, and registers the adapter in
   * innerAdapterMap.
   */
  private void buildItemAdapter(
      RecyclerView recyclerView, int position, DiscoverPodcastGroup group) {
    recyclerView.setFocusable(false);
    // The adapter is null on the first bind, which sends both content branches to their creation
    // path.
    TrackPointAdapter trackPointAdapter = (TrackPointAdapter) recyclerView.getAdapter();
    int contentType = group.getContentType();
    if (contentType == 1) {
      if (trackPointAdapter instanceof SearchShowItemAdapter) {
        ((SearchShowItemAdapter) trackPointAdapter).setCategoryName(group.getCategoryName());
        trackPointAdapter.setList(group.getShows());
      } else {
        SearchShowItemAdapter searchShowItemAdapter = new SearchShowItemAdapter(
            mContext, R.layout.discover_podcast_show_item, group.getShows(), 3);
        trackPointAdapter = searchShowItemAdapter;
        searchShowItemAdapter.setCategoryName(group.getCategoryName());
        recyclerView.setAdapter(trackPointAdapter);
      }
      int size = group.getShows().size();
      recyclerView
          .setLayoutManager(new WrapContentGridLayoutManager(mContext, size < 5 ? 1 : 2, 0, false));
      // removeItemDecorationAt throws when position is not below the decoration count, and the
      // catch ignores that.
      try {
        if (recyclerView.getItemDecorationCount() > 0) {
          recyclerView.removeItemDecorationAt(position);
        }
      } catch (Exception ignore) {

      }
      // Clamps the index to the last decoration: with one decoration and position 5, min(0, 5)
      // picks index 0.
      if (recyclerView.getItemDecorationCount() > 0) {
        RecyclerView.ItemDecoration itemDecoration = recyclerView.getItemDecorationAt(
            Math.min(recyclerView.getItemDecorationCount() - 1, position));
        if (itemDecoration != null) {
          recyclerView.removeItemDecoration(itemDecoration);
        }
      }
      // Spacing follows the same threshold as the span count: fewer than 5 items use edge spacing,
      // and 5 or more use alternating spacing.
      if (size < 5) {
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(mContext, size));
      } else {
        recyclerView.addItemDecoration(new AlternatingSpacingDecoration(mContext, size));
      }
    } else if (group.getContentType() == 0) {
      // On reuse, the observer is registered for the new episode list before setList hands it to
      // the adapter.
      if (trackPointAdapter instanceof DiscoverEpisodeItemAdapter) {
        ((DiscoverEpisodeItemAdapter) trackPointAdapter)
            .setCategoryName(group.getCategoryName());
        ((DiscoverEpisodeItemAdapter) trackPointAdapter).registerObserver(group.getEpisodes());
        ((DiscoverEpisodeItemAdapter) trackPointAdapter).setList(group.getEpisodes());
      } else {
        trackPointAdapter = new DiscoverEpisodeItemAdapter(
            mContext, R.layout.discover_podcast_episode_item, group.getEpisodes(), 1,
            group.getCategoryName());
        recyclerView.setAdapter(trackPointAdapter);
      }
      int size = group.getEpisodes().size();
      recyclerView
          .setLayoutManager(new WrapContentGridLayoutManager(mContext, size < 5 ? 1 : 2, 0, false));
      if (recyclerView.getItemDecorationCount() > 0) {
        RecyclerView.ItemDecoration itemDecoration = recyclerView.getItemDecorationAt(
            Math.min(recyclerView.getItemDecorationCount() - 1, position));
        if (itemDecoration != null) {
          recyclerView.removeItemDecoration(itemDecoration);
        }
      }
      if (size < 5) {
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(mContext, size));
      } else {
        recyclerView.addItemDecoration(new AlternatingSpacingDecoration(mContext, size));
      }
    }
    // Tracking is set up after the adapter is attached, with event names built from
    // "DEFAULTSEARCHCATEGORY" and the category name plus "_DETAIL".
    trackPointAdapter.initTrackPointData(
        recyclerView,
        "DEFAULTSEARCHCATEGORY",
        group.getCategoryName() + "_DETAIL",
        null,
        true);
    trackPointAdapter.setClickTrackPoint(srModel, groupName, srKeyword);
    trackPointAdapter.setTrackExtraBean(trackExtraBean);
    // Replaces any adapter stored for this position, so outer visibility calls reach the adapter
    // bound there now.
    innerAdapterMap.put(position, trackPointAdapter);
  }

  /**
   * Only pager rows (item type 0, content type 0) are handled. The row position comes from the
   * ViewPager tag, or 0 without a tag. Its manager is asked to check the current page, with
   * visibility meaning a visible width other than zero.
   */
  @Override
  public void onVisibilityChanged(List<VisibilityInfo> visibilityInfos, boolean isVisible) {
    for (VisibilityInfo info : visibilityInfos) {
      DiscoverPodcastGroup group = (DiscoverPodcastGroup) info.getData();
      if (group.getItemType() == 0 && group.getContentType() == 0) {
        ViewPager viewPager = info.getRootView().findViewById(R.id.viewpager);
        EpisodePagerAdapter adapter = (EpisodePagerAdapter) viewPager.getAdapter();
        if (adapter == null) {
          continue;
        }
        if (adapter.getCount() <= 0) {
          continue;
        }
        Object tag = viewPager.getTag();
        int position = 0;
        if (tag != null) {
          position = Integer.parseInt(tag.toString());
        }
        ViewPagerTrackPointManager trackPointManager =
            trackViewPagerMap.get(position);
        if (trackPointManager != null) {
          trackPointManager.checkAdapterVisibility(
              viewPager.getCurrentItem(), info.getVisibleWidth() != 0);
        }
      }
    }
  }

  @Override
  public void checkVisibility(boolean fromUser) {
    super.checkVisibility(fromUser);
    for (TrackPointAdapter pointAdapter : innerAdapterMap.values()) {
      if (pointAdapter != null) {
        pointAdapter.checkVisibility(fromUser);
      }
    }
    for (ViewPagerTrackPointManager pointManager : trackViewPagerMap.values()) {
      if (pointManager != null) {
        pointManager.checkVisibility(fromUser);
      }
    }
  }

  @Override
  public void resetTrackView(boolean checkVisibility) {
    super.resetTrackView(checkVisibility);
    for (TrackPointAdapter pointAdapter : innerAdapterMap.values()) {
      if (pointAdapter != null) {
        pointAdapter.resetTrackView(checkVisibility);
      }
    }
    for (ViewPagerTrackPointManager pointManager : trackViewPagerMap.values()) {
      if (pointManager != null) {
        pointManager.resetTrackViews(checkVisibility);
      }
    }
  }

  @Override
  public void clearTrackPointAllViewsData() {
    try {
      super.clearTrackPointAllViewsData();
      for (TrackPointAdapter pointAdapter : innerAdapterMap.values()) {
        if (pointAdapter != null) {
          pointAdapter.clearTrackPointAllViewsData();
        }
      }
      for (ViewPagerTrackPointManager pointManager : trackViewPagerMap.values()) {
        if (pointManager != null) {
          pointManager.release();
        }
      }
    } catch (Exception ignored) {

    }
  }

  /**
   * Each page is a view holding a RecyclerView of up to three episodes. Destroyed page views go
   * into recycledViews and instantiateItem takes them back before inflating new ones.
   */
  public static final class EpisodePagerAdapter extends PagerAdapter {
    /**
     * Pages of episodes, one inner list per page; allEpisodes keeps the full unsliced list for
     * each page's adapter.
     */
    List<List<Episode>> episodeGroups;
    List<Episode> allEpisodes;
    LayoutInflater inflater;
    RecyclerView.RecycledViewPool pool;
    DiscoverPodcastGroup group;
    protected BaseActivity context;
    private TrackExtraBean trackExtraBean;
    private SourceEvtData sourceEvtData;
    private ViewPagerTrackPointManager trackPointHelper;
    /**
     * An ArrayDeque grows as needed; the 4 passed in updateEpisodes is only its starting capacity.
     */
    Queue<View> recycledViews;
    ViewGroup container;

    EpisodePagerAdapter(
        BaseActivity context,
        List<List<Episode>> episodeGroups,
        List<Episode> allEpisodes,
        TrackExtraBean trackExtraBean,
        SourceEvtData sourceEvtData) {
      this.inflater = LayoutInflater.from(context);
      this.context = context;
      this.trackExtraBean = trackExtraBean;
      this.sourceEvtData = sourceEvtData;
      // trackPointHelper is still null here, so updateEpisodes skips clearing it.
      updateEpisodes(episodeGroups, allEpisodes);
    }

    /**
     * Replaces the page data and drops any queued views of the old data. It also clears tracking
     * and tells the pager to rebuild its pages.
     */
    public void updateEpisodes(List<List<Episode>> episodeGroups, List<Episode> allEpisodes) {
      this.episodeGroups = episodeGroups;
      this.allEpisodes = allEpisodes;
      recycledViews = new ArrayDeque<>(4);
      if (trackPointHelper != null) {
        trackPointHelper.clearAll();
      }
      notifyDataSetChanged();
    }

    public void setTrackPointHelper(ViewPagerTrackPointManager trackPointHelper) {
      this.trackPointHelper = trackPointHelper;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
      // The page object returned by instantiateItem is the page view itself.
      return view == o;
    }

    @Override
    public int getCount() {
      // buildEpisodeViewPager only passes non-empty groups, so the count there is between 1 and 4.
      return episodeGroups.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      if (object instanceof View) {
        View view = (View) object;
        container.removeView(view);
        // The view is queued for reuse, and its inner adapter's tracking data is cleared so it
        // does not carry over to the next page bound into it.
        recycledViews.add(view);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        if (recyclerView != null && recyclerView.getAdapter() != null) {
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (adapter instanceof TrackPointAdapter) {
            ((TrackPointAdapter) adapter).clearTrackPointAllViewsData();
          }
        }
      }
    }

    @Override
    public int getItemPosition(Object object) {
      // POSITION_NONE makes the ViewPager destroy and instantiate every page again after
      // notifyDataSetChanged, so new episode groups are bound.
      return POSITION_NONE;
    }

    /**
     * Binds one page's RecyclerView, creating a SearchPodcastEpisodeAdapter on a new view or
     * updating the existing one on a recycled view. It then sets up tracking and registers the
     * adapter with the manager under the page index.
     */
    private void bindPageRecycler(View convertView, List<Episode> list, List<Episode> allList,
        int position) {
      RecyclerView recyclerView = convertView.findViewById(R.id.recyclerView);
      // A new LinearLayoutManager, vertical by default, is set on every bind.
      LinearLayoutManager layoutManager = new LinearLayoutManager(context);
      recyclerView.setLayoutManager(layoutManager);
      recyclerView.setRecycledViewPool(pool);
      recyclerView.setItemViewCacheSize(6);
      recyclerView.setHasFixedSize(true);
      SearchPodcastEpisodeAdapter adapter = (SearchPodcastEpisodeAdapter) recyclerView.getAdapter();
      if (adapter == null) {
        adapter = new SearchPodcastEpisodeAdapter(
            context, R.layout.discover_podcast_home_episode_item, list, 3,
            group.getCategoryName());
        adapter.setEpisodeAllList(allList);
        adapter.setSourceEvtData(sourceEvtData);
        // Only the creation path adds the spacing decoration. A recycled view already has its
        // adapter and takes the else branch, so decorations are not added again.
        if (recyclerView.getItemDecorationCount() == 0) {
          recyclerView.addItemDecoration(new VerticalSpacingDecoration(recyclerView.getContext(), 0));
        }
        recyclerView.setAdapter(adapter);
      } else {
        adapter.setCategoryName(group.getCategoryName());
        adapter.setEpisodeAllList(allList);
        adapter.setSourceEvtData(sourceEvtData);
        // The observer is registered on the new sublist before setList hands it to the adapter.
        adapter.registerObserver(list);
        adapter.setList(list);
      }
      adapter.initTrackPointData(
          recyclerView,
          "DEFAULTSEARCHCATEGORY",
          group.getCategoryName() + "_DETAIL",
          true);
      adapter.setTrackExtraBean(trackExtraBean);
      if (trackPointHelper != null) {
        // The page index is the key, so the manager can match the current pager item to this
        // adapter.
        trackPointHelper.addAdapter(adapter, position);
      }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // poll returns null when the queue is empty, and a new page view is inflated.
      View view = recycledViews.poll();
      if (view == null) {
        view = inflater.inflate(R.layout.viewpager_item_recyclerview, container, false);
      }
      bindPageRecycler(view, episodeGroups.get(position), this.allEpisodes, position);
      container.addView(view);
      this.container = container;
      return view;
    }

    public void setGroupAndPool(DiscoverPodcastGroup group,
        RecyclerView.RecycledViewPool viewPagerRecyclerPool) {
      this.group = group;
      this.pool = viewPagerRecyclerPool;
    }

  }

}
