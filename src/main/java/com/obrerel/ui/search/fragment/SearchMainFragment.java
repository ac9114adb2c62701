/*
 * Builds the search home screen as one RecyclerView that mixes a hot-search block, a paged
 * discoveries block and an optional ad row. reload starts three loads: a cached hot-search read on
 * an IO thread, a hot-search request through SearchEventTracker, and the first discoveries page.
 * Each callback updates shared state and calls refreshUI, which rebuilds items from hotSearchData
 * and discoveries. Two flags, hotSearchLoaded and hasMore, gate the rebuild, and only when both
 * are set does refreshUI finalize the list and request a new ad. SearchAdListener then inserts the
 * ad row on success and removes it on failure or close, while the visibility callbacks pause and
 * resume the ad video, exposure tracking and the ten-minute refresh check.
 */
package com.obrerel.ui.search.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jzvd.Jzvd;

import com.obrerel.biz.adc.AdcManager;
import com.obrerel.biz.adc.bean.BPAdNativeInfo;
import com.obrerel.biz.adc.ui.AdView;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.function.AutoSwipeRefreshLayout;
import com.obrerel.kit.function.DialogHelper;
import com.obrerel.kit.function.LoadMoreFooterView;
import com.obrerel.model.Col;
import com.obrerel.model.DiscoveriesBean;
import com.obrerel.model.DiscoveriesInfo;
import com.obrerel.model.HotSearchArtistInfo;
import com.obrerel.model.HotSearchData;
import com.obrerel.model.HotSearchInfo;
import com.obrerel.model.HotSearchMusicInfo;
import com.obrerel.model.Music;
import com.obrerel.model.SearchMainMultipleItem;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.LinkedPageCache;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.ui.search.adapter.SearchMainListAdapter;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AdUtils;
import com.obrerel.util.BPLinearLayoutManager;
import com.obrerel.vendor.video.BPJZVideoPlayer;
import com.obrerel.lib.util.Logger;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.core.ActionCallback;
import app.core.BaseAdFragment;
import app.ads.AnchorAdController;
import app.ads.AdEventReporter;
import app.ads.AdPlaybackUtil;
import app.ads.ExposureTracker;
import app.rx.android.MainThreadScheduler;
import io.reactivex.functions.Consumer;
import app.search.evt.HotSearchCallback;
import app.search.evt.HotSearchTrackListener;
import app.search.evt.ResultCallback;
import app.search.evt.SearchEventTracker;
import ads.AdAdapter;
import ads.AdResult;
import ads.waterfall.AdLoader2;
import ads.waterfall.AdRequestListener;
import skin.SkinManager;
import prefs.PreferenceUtils;
import app.image.ImageLoader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchMainFragment extends BaseAdFragment
    implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

  /**
   * Set by casting the context in onAttach, so the host must be a MainActivity or attaching throws
   * ClassCastException.
   */
  private MainActivity activity;
  /**
   * Kept across onCreateView calls so the list, adapter and loaded data survive view recreation
   * instead of being rebuilt.
   */
  private View rootView;
  private RecyclerView recyclerView;
  private ViewStub loadingStub, errorStub;
  private View errorView;
  private SearchMainListAdapter adapter;
  /**
   * The same list instance is passed to the adapter and handed back through setList; refreshUI
   * clears and refills it on every rebuild.
   */
  private List<SearchMainMultipleItem> items = new ArrayList<>();
  /**
   * Fixed row instances reused on every rebuild; their type numbers (2 discoveries, 3 hot search,
   * 4 ad) are what insertAdItem, removeAd and refreshMusicStatus match on.
   */
  private SearchMainMultipleItem historyItem = new SearchMainMultipleItem(0);
  private SearchMainMultipleItem discoveryItem = new SearchMainMultipleItem(2);
  private SearchMainMultipleItem hotSearchItem = new SearchMainMultipleItem(3);
  private SearchMainMultipleItem adItem = new SearchMainMultipleItem(4);
  /**
   * One of the two gates in refreshUI: reset by reload, set true by the cached read, and
   * overwritten with the isCache flag by the hot-search callback.
   */
  private boolean hotSearchLoaded;
  private boolean hidden;
  private AutoSwipeRefreshLayout refreshLayout;
  private View loadingView;
  private boolean refreshEnabled;
  private ArrayList<String> historyKeywords = new ArrayList<>();
  private HotSearchData hotSearchData;
  private List<DiscoveriesInfo> discoveries = new ArrayList<>();
  private RecyclerView.OnScrollListener scrollListener;
  private LayoutInflater inflater;
  private TextView hotSearchTitle;
  private TextView discoveryTitle;
  private int skinColor;
  private String skinName;
  private HotSearchTrackListener textViewCallback;
  private boolean scrolling;
  private LinearLayoutManager layoutManager;
  /**
   * Second gate in refreshUI: cleared before each discoveries request and set to that callback's
   * isCache flag.
   */
  private boolean hasMore;
  /**
   * Holds discoveries pages of 20, matching the page size requested in loadDiscoveries.
   */
  private LinkedPageCache<DiscoveriesInfo> discoveryCache =
      new LinkedPageCache<DiscoveriesInfo>(20);
  private View searchLayout;
  /**
   * True from reload until refreshUI passes its gate; onVisible skips the cool-down refresh while
   * it is set.
   */
  private boolean refreshing;
  private AdView adView;
  /**
   * adPlacement is the ad adapter being shown, adRecord its exposure tracking, and adRequest the
   * pending display request; all three are released before being replaced.
   */
  private AdAdapter adPlacement;
  private ExposureTracker adRecord;
  private AdLoader2 adRequest;
  private BPJZVideoPlayer videoPlayer;
  private View.OnAttachStateChangeListener attachListener;
  private ImageView voiceButton;
  private boolean viewAttached;
  private BPAdNativeInfo.BPAdBean adData;

  private long lastLoadTime = 0;

  public static SearchMainFragment newInstance() {
    return new SearchMainFragment();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    activity = (MainActivity) context;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The first call inflates and initializes; later calls detach the cached view from its old
    // parent, because a view with a parent cannot be added to a new container.
    if (null == rootView) {
      rootView = inflater.inflate(R.layout.search_main_list, container, false);
      initViews(rootView);
    } else {
      ViewGroup p = (ViewGroup) rootView.getParent();
      if (p != null) {
        p.removeView(rootView);
      }
    }

    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Releases the ad request, placement and exposure tracking along with the scroll listener when
    // the fragment itself is destroyed, not just its view.
    releaseAd();
    if (recyclerView != null && scrollListener != null) {
      recyclerView.removeOnScrollListener(scrollListener);
    }
  }

  @Override
  public void onClick(View v) {
    SearchEventTracker.openSearch(activity, null);
  }

  private void initViews(View view) {
    inflater = LayoutInflater.from(activity);

    refreshLayout = view.findViewById(R.id.pull_refresh);
    searchLayout = view.findViewById(R.id.rlSearch);
    searchLayout.setOnClickListener(this);
    recyclerView = view.findViewById(R.id.search_main_recyclerview);
    loadingStub = view.findViewById(R.id.loading_progressbar_stub);
    errorStub = view.findViewById(R.id.error_layout_stub);

    // Order matters: textViewCallback must exist before initAdapter passes it to the adapter
    // constructor, and the adapter must exist before reload and initLoadMore, whose callbacks call
    // into it.
    initSkin();
    initTextViewCallback();
    initAdapter();
    initRefresh();

    reload(false);
    registerListeners();
    initLoadMore();
  }

  /** Puts the ad slot before the last item when discoveries are shown, otherwise at the end. */
  private void addAdItem() {
    // An empty list gets no ad row. Example: items [hot search, discoveries] with discoveries
    // loaded become [hot search, ad, discoveries]; with no discoveries the ad goes after hot
    // search.
    if (items.size() > 0) {
      if (discoveries.size() <= 0) {
        items.add(adItem);
      } else {
        items.add(items.size() - 1, adItem);
      }
    }
  }

  /**
   * Runs after an ad loads. An existing type-4 row is only rebound; otherwise the row goes before
   * the first discoveries row or at the end, and an empty list gets the ad as its only row with a
   * full redraw.
   */
  private void insertAdItem() {
    // Search ads switched off for this user leave the list untouched.
    if (AdcManager.getInstance().isVipBlocked("lite-search")) {
      return;
    }

    if (items != null && items.size() > 0) {
      boolean isHas = false;
      int position = 0;
      for (int i = 0; i < items.size(); i++) {
        SearchMainMultipleItem item = items.get(i);
        if (item != null && 4 == item.getItemType()) {
          isHas = true;
          position = i;
          break;
        }
      }
      if (isHas) {
        if (adapter != null) {
          adapter.notifyItemChanged(position);
        }
        return;
      }

      boolean isHasDis = false;
      int adPosition = 0;
      for (int i = 0; i < items.size(); i++) {
        SearchMainMultipleItem item = items.get(i);
        if (item != null && 2 == item.getItemType()) {
          isHasDis = true;
          adPosition = i;
          break;
        }
      }
      if (isHasDis) {
        if (adapter != null) {
          // Example: items [hot search, discoveries] give adPosition 1, so the ad row lands
          // between them.
          adapter.addData(adPosition, adItem);
        }
      } else {
        adapter.addData(items.size(), adItem);
      }

    } else {
      items.add(adItem);
      notifyDataChanged();
    }
  }

  private void initRefresh() {
    // Enables scrollToTopAndRefresh, which does nothing until this runs.
    refreshEnabled = true;
    refreshLayout.setColorSchemeColors(SkinAttribute.imgColor2);
    refreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
    refreshLayout.setOnRefreshListener(this);
  }

  /**
   * Pull-to-refresh passes true so the full-screen loading view stays hidden behind the swipe
   * spinner; an initial load or error retry passes false and shows it.
   */
  private void reload(boolean showRefreshView) {
    if (showRefreshView) {
      showLoading(false);
    } else {
      showLoading(true);
    }
    refreshing = true;
    // Both gates are cleared first, so refreshUI ignores callbacks until fresh results from this
    // reload arrive.
    hasMore = false;
    hotSearchLoaded = false;
    loadHotSearchData();
    loadHotSearch();
    loadDiscoveries(0);
  }

  private void initTextViewCallback() {
    textViewCallback =
        new HotSearchTrackListener() {
          @Override
          public void onTitleBound(TextView hotSearchTitle1) {
            // The adapter reports the title view it bound; it is stored as discoveryTitle, which
            // refreshUI nulls when no discoveries are shown.
            discoveryTitle = hotSearchTitle1;
          }
        };
  }

  private void initAdapter() {

    layoutManager = new BPLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);

    recyclerView.setLayoutManager(layoutManager);

    // The adapter receives the items list itself, so list changes here and adapter notifications
    // must stay in step.
    adapter =
        new SearchMainListAdapter(
            activity,
            items,
            new SearchMainListAdapter.OnSearchClickChildItemListener() {
              @Override
              public void onDiscoveriesPlayClick(
                  ImageView imageView, int position, DiscoveriesInfo info) {}

              @Override
              public void onDiscoveriesItemClick(int position, DiscoveriesInfo info) {
                // Navigation and tracking failures are swallowed so a bad discovery entry cannot
                // crash the screen.
                if (info == null) {
                  return;
                }
                try {
                  SearchEventTracker.trackDiscoveryVisit(info);
                  SearchEventTracker.openDiscoveryContent(activity, info);
                } catch (Exception e) {
                }
              }

              @Override
              public void onRecentSearchClick(int position, int type) {
                try {
                  // Only type 0 is handled, and the position is bounds-checked against
                  // historyKeywords, so a stale position does nothing.
                  if (type == 0) {
                    if (historyKeywords != null && position < historyKeywords.size()) {
                      String keyWord = historyKeywords.get(position);
                      SearchEventTracker.openSearch(activity, keyWord);
                    }
                  }
                } catch (Exception e) {
                }
              }
            },
            textViewCallback);
    // Binds the list and adapter to the tracking session before the adapter is attached to the
    // RecyclerView.
    getTrackSession().bindMultiAdapter(recyclerView, adapter, null, null);
    adapter.setSourceEvtData(SearchEventTracker.createSourceData());
    recyclerView.setAdapter(adapter);

    adapter.setOnItemChildClickListener(
        new OnItemChildClickListener() {
          @Override
          public void onItemChildClick(
              BaseQuickAdapter adapter, View view, int position) {
            int viewId = view.getId();
            // The delete icon on the recent-search row opens the clear-history confirmation.
            if (viewId == R.id.recent_search_delete) {
              showClearHistoryDialog();
            }
          }
        });
  }

  private void initSkin() {
    // Remembers the current color and theme name so onSkinChanged can tell whether the list needs
    // redrawing.
    skinColor = SkinAttribute.imgColor2;
    skinName = SkinManager.getInstance().getThemeName();
  }

  private void initLoadMore() {
    LoadMoreFooterView footerView = new LoadMoreFooterView();
    adapter.getLoadMoreModule().setLoadMoreView(footerView);
    // Load-more does not fire when the first page does not fill the screen.
    adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    adapter
        .getLoadMoreModule()
        .setOnLoadMoreListener(
            new OnLoadMoreListener() {
              @Override
              public void onLoadMore() {
                // The value of getPageCount() is passed as the next offset, just as the first load
                // passes 0, so offset is counted in pages, not items.
                if (discoveryCache.isReachedEnd()) {
                  adapter.getLoadMoreModule().loadMoreEnd(true);
                } else {
                  loadDiscoveries(discoveryCache.getPageCount());
                }
              }
            });
  }

  private void loadDiscoveries(final int offset) {
    // Clearing the gate means refreshUI does not treat discoveries as ready until this request
    // answers.
    hasMore = false;
    SearchEventTracker.loadDiscoveries(
        disposables,
        offset,
        20,
        new ResultCallback() {
          @Override
          public void onResult(DiscoveriesBean data, boolean isCache) {
            hasMore = isCache;
            // Ends the footer's loading state on every answer, including one with no data.
            adapter.getLoadMoreModule().loadMoreComplete();
            if (data != null) {
              ArrayList<DiscoveriesInfo> datas = data.getData();
              if (datas != null && datas.size() > 0) {
                // Offset 0 is a fresh first page, so the cache is cleared, but only when the page
                // has items; an empty or null first page keeps the old discoveries on screen.
                if (offset == 0) {
                  discoveryCache.clear();
                }
                discoveryCache.appendPage(offset, datas);
                discoveries = discoveryCache.getItems();
              }
            }
            // Once the cache reports its end, the footer switches to its no-more state and later
            // scrolls stop requesting pages.
            if (discoveryCache.isReachedEnd()) {
              adapter.getLoadMoreModule().loadMoreEnd(true);
            }
            // Called even for empty answers so the hasMore gate can still release the rebuild.
            refreshUI();
          }
        });
  }

  private void loadHotSearchData() {
    // During a pull-to-refresh the swipe spinner already shows progress, so the full-screen
    // loading view stays hidden.
    if (!refreshLayout.isRefreshing()) {
      showLoading(true);
    }
    Observable.create(
            new ObservableOnSubscribe<HotSearchData>() {
              @Override
              public void subscribe(ObservableEmitter<HotSearchData> emitter) throws Exception {
                HotSearchData data;

                data = ItemCache.getInstance().loadHotSearch();

                // RxJava 2 does not allow null in onNext, so a missing cache entry is replaced by
                // an empty HotSearchData object.
                emitter.onNext(data != null ? data : new HotSearchData());
                emitter.onComplete();
              }
            })
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(MainThreadScheduler.mainThread())
        .subscribe(
            new Consumer<HotSearchData>() {
              @Override
              public void accept(HotSearchData data) throws Exception {
                // A result whose payload is null leaves hotSearchLoaded and hotSearchData
                // unchanged and skips the rebuild.
                if (data != null && data.getData() != null) {
                  hotSearchLoaded = true;
                  hotSearchData = data;
                  refreshUI();
                }
              }
            });
  }

  public void loadHotSearch() {
    SearchEventTracker.loadHotSearch(disposables, new HotSearchCallback() {
      @Override
      public void onResult(HotSearchData data, boolean isCache) {
        // The answer can arrive after the fragment is removed or the activity is gone; it is
        // dropped then.
        boolean canUpdate = isAdded() && !ImageLoader.isContextDestroyed(activity);
        if (canUpdate) {
          // The flag takes the isCache value here, so this answer can clear a gate that the cached
          // read had already set.
          hotSearchLoaded = isCache;
          // A null result keeps the previous hot-search data for the rebuild.
          if (null != data) {
            hotSearchData = data;
          }
          refreshUI();
        }
      }
    });
  }

  private void refreshAd() {
    // Detaches the old player's attach listener so the outgoing ad can no longer resume or reset
    // playback.
    if (videoPlayer != null && attachListener != null) {
      videoPlayer.removeOnAttachStateChangeListener(attachListener);
      attachListener = null;
    }

    // Each request gets a new listener holding the fragment weakly, and the previous request is
    // released first.
    AdcManager.getInstance().releaseDisplay(adRequest);
    adRequest =
        AdcManager.getInstance()
            .startDisplayDefault("lite-search", new SearchAdListener(this));
  }

  private void removeAd() {
    if (adapter == null) {
      return;
    }
    // Removes every type-4 row through the iterator on the adapter's own data, then clears the
    // adapter's ad view and redraws.
    List<SearchMainMultipleItem> list = adapter.getData();
    if (list.size() > 0) {
      Iterator<SearchMainMultipleItem> iterator = list.iterator();
      boolean isRemove = false;
      while (iterator.hasNext()) {
        SearchMainMultipleItem item = iterator.next();
        if (item == null) {
          continue;
        }

        if (4 == item.getItemType()) {
          iterator.remove();
          isRemove = true;
        }
      }
      if (isRemove) {
        adapter.setAdView(null);
        notifyDataChanged();
      }
    }
    // The placement and exposure tracking are released even when no ad row was in the list.
    AdcManager.getInstance().releaseProcess(adPlacement);
    ExposureTracker.stop(adRecord);
    adPlacement = null;
    adRecord = null;
  }

  private void registerListeners() {
    scrollListener =
        new RecyclerView.OnScrollListener() {
          @Override
          public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
          }

          @Override
          public void onScrollStateChanged(
              RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Any scroll-state change clears the scrolling flag.
            if (scrolling) {
              scrolling = false;
            }
          }
        };

    recyclerView.addOnScrollListener(scrollListener);

    // All these observers are bound to this fragment's lifecycle through observe(this, ...); the
    // recent-search change event is received but not acted on.
    LiveEventBus.get("recent_search_data_change", String.class)
        .observe(
            this,
            new Observer<String>() {
              @Override
              public void onChanged(String s) {}
            });
    LiveEventBus.get("notification_broadcast_action_ad_music_play_or_pause", Boolean.class)
        .observe(
            this,
            new Observer<Boolean>() {
              @Override
              public void onChanged(Boolean aBoolean) {
                // The event's Boolean is applied as the ad video's mute flag.
                updateVideoMute(aBoolean);
              }
            });
    LiveEventBus.get("notification_broadcast_action_search_play_error", String.class)
        .observe(
            this,
            new Observer<String>() {
              @Override
              public void onChanged(String s) {
                notifyDataChanged();
              }
            });
    LiveEventBus.get("notification_broadcast_action_ad_video_exit_fullScreen", Integer.class)
        .observe(
            this,
            new Observer<Integer>() {
              @Override
              public void onChanged(Integer it) {
                if (adView != null && videoPlayer != null) {
                  // After leaving full screen, the ad view's mute state and voice button are
                  // restored from the player's muted field.
                  adView.setVideoMute(videoPlayer.muted);
                  adView.setVideoVoiceBtStatus();
                }
              }
            });
  }

  /**
   * Holds the fragment through a WeakReference so a pending ad request does not keep a destroyed
   * fragment alive; it also serves as the ad's close listener.
   */
  private static class SearchAdListener implements AdRequestListener, View.OnClickListener {
    private WeakReference<SearchMainFragment> fragmentRef;

    public SearchAdListener(SearchMainFragment fragment) {
      fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onAdLoaded(AdResult adResult) {
      SearchMainFragment fragment = fragmentRef.get();
      // Callbacks arrive asynchronously, so the fragment must still be attached, its activity
      // alive and its view built.
      if (fragment != null
          && !ImageLoader.isContextDestroyed(fragment.activity)
          && (!fragment.isDetached())
          && fragment.isAdded()
          && fragment.rootView != null) {

        // The previous placement is released before the new adapter replaces it.
        AdcManager.getInstance().releaseProcess(fragment.adPlacement);
        fragment.adPlacement = adResult.getAdapter();
        adResult.getAdapter().showWithTag(fragment.activity, "lite-search");

        // A placement can have no view; the adapter then receives a null ad view, but the ad row
        // is still inserted.
        fragment.adView = adResult.getAdapter().getView();
        if (fragment.adView != null) {
          fragment.videoPlayer = fragment.adView.getVideoPlayer();
          fragment.voiceButton = fragment.adView.getVideoVoiceBt();
          fragment.bindAdView();
          fragment.adView.setCloseListener(this);
          View closeView = fragment.adView.getCloseView();
          if (closeView != null) {
            closeView.setOnClickListener(this);
          }
        }

        // The adapter gets the ad view before insertAdItem so the new or rebound row can bind to
        // it.
        fragment.adapter.setAdView(fragment.adView);
        fragment.insertAdItem();
        // Exposure tracking restarts for the new ad after stopping the previous one.
        ExposureTracker.stop(fragment.adRecord);
        fragment.adRecord = ExposureTracker.startForAd(adResult);

        // When another page covers the activity, exposure is paused at once; onVisible resumes it.
        boolean isCovered = fragment.activity.isCoveredByPage();
        if (isCovered) {
          ExposureTracker.pause(fragment.adRecord);
        }
      }
    }

    @Override
    public void onAdFailed() {
      Logger.log("AdcManager", "HistorySearchKeyWordFragment onAdViewFailed");
      SearchMainFragment fragment = fragmentRef.get();
      if (fragment != null
          && !ImageLoader.isContextDestroyed(fragment.activity)
          && (!fragment.isDetached())
          && fragment.isAdded()
          && fragment.rootView != null) {

        // A failed load removes any ad row left from an earlier ad and releases its placement.
        fragment.removeAd();
      }
    }

    @Override
    public void onClick(View v) {
      SearchMainFragment fragment = fragmentRef.get();
      // Unlike the ad callbacks, this check uses isFinishing, because a close click happens on a
      // live view.
      if (fragment != null
          && (!fragment.isDetached())
          && fragment.rootView != null
          && fragment.activity != null
          && !fragment.activity.isFinishing()) {

        // The close event is reported, then the close button removes the ad row and releases the
        // placement.
        AdEventReporter.reportAdClosed(
            fragment.adPlacement);
        fragment.removeAd();
      }
    }
  }

  private void bindAdView() {
    // Ad players without video get no listener. Attach and detach follow the ad row entering or
    // leaving the window, for example when it scrolls off and is recycled.
    if (videoPlayer != null) {
      attachListener =
          new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
              viewAttached = true;
              // Playback is only touched when the player's data source still holds its current
              // URL.
              if (videoPlayer != null
                  && videoPlayer.jzDataSource != null
                  && videoPlayer.jzDataSource.containsTheUrl(videoPlayer.jzDataSource.getCurrentUrl())) {
                // A player whose screen value is 1 is left alone on both attach and detach.
                if (videoPlayer.screen != 1) {
                  if (adView != null) {
                    // Ad data is re-read from the view so the resume uses the ad currently shown.
                    adData = adView.getBpAdData();
                  }
                  AdUtils.resumeAdVideo(videoPlayer, voiceButton, true, adData);
                }
              }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
              viewAttached = false;
              if (videoPlayer != null
                  && videoPlayer.jzDataSource != null
                  && videoPlayer.jzDataSource.containsTheUrl(videoPlayer.jzDataSource.getCurrentUrl())) {
                if (videoPlayer.screen != 1) {
                  AdUtils.resetAdPlayer(videoPlayer);
                }
              }
            }
          };
      videoPlayer.addOnAttachStateChangeListener(attachListener);
    }
  }

  public void pauseAdVideo() {
    // Only exposure tracking is paused here; the video itself keeps its state.
    if (adView != null) {
      if (adRecord != null) {
        ExposureTracker.pause(adRecord);
      }
    }
  }

  public void updateVideoMute(boolean isMute) {
    if (adView != null) {
      // The player is re-read from the ad view, and the mute change is applied only while it is
      // playing.
      BPJZVideoPlayer player = adView.getVideoPlayer();
      videoPlayer = player;
      if (player != null && videoPlayer.isPlaying()) {
        adView.setVideoMute(isMute);
        adView.setVideoVoiceBtStatus();
        AdUtils.setMute(videoPlayer, isMute);
      }
    }
  }

  private void updateList() {
    if (adapter != null) {
      // Unlike the partial rebuild in refreshUI, an empty list here shows the tap-to-retry error
      // view.
      setLoadingState(false);
      setContentState(true);
      adapter.setList(items);
      if (items.size() <= 0) {
        showError(true);
      } else {
        showError(false);
      }
    }
  }

  /** Refreshes when the ten-minute cool-down since the stored time has passed. */
  public boolean shouldRefresh() {
    boolean isRefresh = false;
    // With no stored time the default 0 makes any current time exceed 600000 ms, so the first
    // check refreshes. Example: a stored time 540000 ms in the past fails the check and nothing
    // happens.
    if (System.currentTimeMillis()
            - PreferenceUtils.getLong("search_main_cool_time_key", 0L)
        > 600000) {
      isRefresh = true;
      scrollToTopAndRefresh();
    }

    return isRefresh;
  }

  public void setHidden(boolean hidden) {
    this.hidden = hidden;
  }

  @Override
  public void onVisible() {
    super.onVisible();
    hidden = false;

    // Work only runs if the activity is alive and no other fragment is its current one; a null
    // current fragment counts as this one.
    boolean isSafeFragment =
        !ImageLoader.isContextDestroyed(activity)
            && (activity.getCurrentFragment() == null
                || this == activity.getCurrentFragment());
    if (isSafeFragment) {

      if (adView != null) {
        adData = adView.getBpAdData();
      }

      // Resumes the placement, the ad video and the ad web view (visibility 1) before the list
      // checks.
      AdPlaybackUtil.resume(adPlacement);
      AdUtils.resumeAdVideo(videoPlayer, voiceButton, true, adData);
      if (adView != null && adView.getBpWebView() != null) {
        adView.getBpWebView().adVisibleChange(1);
      }

      // Skipped during a reload, so a refresh already in progress is not restarted.
      if (!refreshing) {
        shouldRefresh();
      }

      // Ads switched off while the screen was hidden are removed on return.
      if (AdcManager.getInstance().isVipBlocked("lite-search")) {
        removeAd();
      }

      ExposureTracker.resume(adRecord);
    }
  }

  @Override
  public void onInvisible() {
    super.onInvisible();

    boolean isSafeFragment =
        !ImageLoader.isContextDestroyed(activity)
            && (activity.getCurrentFragment() == null
                || this == activity.getCurrentFragment());
    if (isSafeFragment) {

      // Stores the leave time that shouldRefresh later compares against.
      SearchEventTracker.saveSearchCoolTime();

      // Mirrors onVisible: pauses the placement, resets the video, marks the web view with 0 and
      // pauses exposure.
      AdPlaybackUtil.pause(adPlacement);
      AdUtils.resetAdPlayer(videoPlayer);
      if (adView != null && adView.getBpWebView() != null) {
        adView.getBpWebView().adVisibleChange(0);
      }

      ExposureTracker.pause(adRecord);
      // Jzvd.releaseAllVideos() is skipped while the anchor ad's video is playing.
      if (!AnchorAdController.getInstance().isVideoPlaying(activity)) Jzvd.releaseAllVideos();
    }
  }

  public void refreshMusicStatus() {
    // Only the sections present in the list are asked to refresh their play-state UI.
    if (items == null || items.size() <= 0) return;

    boolean isNeedHotSearch = false;
    boolean isNeedDisc = false;

    for (int i = 0; i < items.size(); i++) {
      SearchMainMultipleItem item = items.get(i);
      int type = item.getItemType();
      if (type == 3) {
        isNeedHotSearch = true;
      }
      if (type == 2) {
        isNeedDisc = true;
      }
    }

    if (adapter != null) {
      if (isNeedHotSearch) {
        adapter.updateHotSearchSongsUI();
      }
      if (isNeedDisc) {
        adapter.updateDiscoveryPlayStatus();
      }
    }
  }

  public void notifyDataChanged() {
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onRefresh() {
    // Passes true so the swipe spinner replaces the full-screen loading view.
    reload(true);
  }

  /**
   * Rebuilds the list once hot search or discoveries have loaded; the ad slot is only handled
   * when both have.
   */
  public void refreshUI() {
    // Example: if only the cached hot search has arrived, hotSearchLoaded is true and hasMore
    // false, so the list is rebuilt without an ad and no ad is requested.
    if (hotSearchLoaded || hasMore) {
      refreshLayout.setRefreshing(false);
      refreshing = false;
      showLoading(false);
      // The list is rebuilt from scratch each time from hotSearchData and discoveries, so earlier
      // rows, including an ad row, are dropped here.
      items.clear();
      if (hotSearchData != null) {
        HotSearchInfo data = hotSearchData.getData();
        if (data != null) {
          HotSearchMusicInfo musicInfo = data.getMusicInfo();
          HotSearchArtistInfo artistInfo = data.getArtistInfo();
          if (musicInfo != null && artistInfo != null) {
            List<Music> musicList = musicInfo.getMusics();
            List<Col> artistList = artistInfo.getArtists();
            // The hot-search block needs at least 5 songs and 5 artists; for example, 4 songs with
            // 10 artists omits the whole block.
            if (musicList != null
                && musicList.size() >= 5
                && artistList != null
                && artistList.size() >= 5) {
              hotSearchItem.setHotSearchData(hotSearchData);
              items.add(hotSearchItem);
            }
          } else {
            hotSearchTitle = null;
          }
        } else {
          hotSearchTitle = null;
        }
      }
      if (discoveries != null && discoveries.size() > 0) {
        discoveryItem.setDiscoveriesList(discoveries);
        items.add(discoveryItem);
      } else {
        discoveryTitle = null;
      }
      // An ad row is added only when the current placement already has a view; refreshAd then
      // requests a new ad on every full rebuild.
      if (hotSearchLoaded && hasMore) {
        if (adPlacement != null
            && adPlacement.getView() != null
            && !AdcManager.getInstance().isVipBlocked("lite-search")) {
          addAdItem();
        }

        updateList();
        refreshAd();
      } else {
        // Partial rebuild: shows the rows without the empty-list error view and without touching
        // ads.
        if (adapter != null) {
          setLoadingState(false);
          setContentState(true);
          adapter.setList(items);
        }
      }
    }
  }

  private void showClearHistoryDialog() {
    // The dialog is not shown when the fragment is detached or the activity is finishing.
    if (!isAdded() || activity == null || activity.isFinishing()) {
      return;
    }
    DialogHelper.showDialog(
        activity,
        activity.getResources().getString(R.string.clear_all_history_searches),
        getActivity().getResources().getString(R.string.yes),
        getActivity().getResources().getString(R.string.cancel),
        new ActionCallback() {
          @Override
          public void onAction(Object data) {
            // Confirming clears the stored history string and the in-memory keywords, then removes
            // row 0 from items and notifies the adapter.
            PreferenceUtils.putString("search_history", "");
            historyKeywords.clear();
            items.remove(0);
            adapter.notifyItemRemoved(0);
          }
        },
        null,
        false);
  }

  private void showLoading(boolean show) {
    // The stub is inflated on first use; INVISIBLE keeps its layout space.
    if (loadingView == null) {
      loadingView = loadingStub.inflate();
    }
    loadingView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
  }

  private void showError(boolean show) {
    if (errorView == null) {
      errorView = errorStub.inflate();
    }
    // Tapping the error view hides it and reloads with the full-screen loading view.
    if (show) {
      errorView.setVisibility(View.VISIBLE);
      errorView.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              errorView.setVisibility(View.INVISIBLE);
              reload(false);
            }
          });
    } else {
      errorView.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void scrollToTopAndRefresh() {
    // Does nothing before initRefresh has enabled refreshing.
    if (null != recyclerView && refreshEnabled) {
      recyclerView.scrollToPosition(0);
      if (null != refreshLayout) {
        refreshLayout.startRefreshAnimation();
      }
    }
  }

  @Override
  public void setContentState(boolean show) {
    // Forwarded only when this fragment is the activity's current one; unlike onVisible, a null
    // current fragment blocks it.
    if (!ImageLoader.isContextDestroyed(activity) && this == activity.getCurrentFragment()) {
      super.setContentState(show);
    }
  }

  @Override
  public void onSkinChanged() {
    super.onSkinChanged();
    // The spinner is always recolored, but the list redraws only when the color changed or the
    // recorded theme name differs.
    if (refreshLayout != null) {
      refreshLayout.setColorSchemeColors(SkinAttribute.imgColor2);
    }
    if ((!TextUtils.isEmpty(skinName) && !skinName.equals(SkinManager.getInstance().getThemeName()))
        || skinColor != SkinAttribute.imgColor2) {
      skinColor = SkinAttribute.imgColor2;
      skinName = SkinManager.getInstance().getThemeName();
      notifyDataChanged();
    }

    int statusBarHeight = MusicApplication.getInstance().getStatusBarHeight();
    // Theme type 2 removes the top padding; every other type pads the search bar by the status bar
    // height.
    int topPadding =
        SkinManager.getInstance().getThemeType() == 2 ? 0 : statusBarHeight;
    searchLayout.setPadding(0, topPadding, 0, 0);
  }

  @Override
  public void setLoadingState(boolean show) {
    if (!ImageLoader.isContextDestroyed(activity) && this == activity.getCurrentFragment()) {
      super.setLoadingState(show);
    }
  }

  public void releaseAd() {
    // Same cleanup as refreshAd plus releasing the placement and exposure tracking, but no new
    // request follows.
    if (videoPlayer != null && attachListener != null) {
      videoPlayer.removeOnAttachStateChangeListener(attachListener);
      attachListener = null;
    }
    AdcManager.getInstance().releaseDisplay(adRequest);
    AdcManager.getInstance().releaseProcess(adPlacement);
    ExposureTracker.stop(adRecord);
  }
}
