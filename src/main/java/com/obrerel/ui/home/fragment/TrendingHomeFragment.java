/*
 * Runs a trending home screen: a list of trending items under a slide carousel header, each read
 * first from a local cache and then fetched from the network. On the first page show, cached
 * slides load on an IO thread and are shown, then the cached trending list, and then both network
 * requests start; swipe refresh and the retry views start the two requests again. The flags
 * requesting and slidesRequesting block duplicate requests and let whichever of the two responses
 * arrives last pick the content, error or empty view. Ad slides are held back, filled by native ad
 * requests, and the carousel is rebound once every ad slot has settled.
 */
package com.obrerel.ui.home.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Choreographer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrerel.biz.adc.AdcManager;
import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.biz.adc.bean.BPAdNativeInfo;
import com.obrerel.biz.download.utils.DownloadStatusNotifier;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayingIndexTracker;
import com.obrerel.kit.function.AutoSwipeRefreshLayout;
import com.obrerel.kit.function.ColSlideClickHandler;
import com.obrerel.kit.function.MusicImageCycleView;
import com.obrerel.model.Col;
import com.obrerel.model.DownloadFile;
import com.obrerel.model.DownloadStatus;
import com.obrerel.model.Extend;
import com.obrerel.model.Music;
import com.obrerel.model.SlideBean;
import com.obrerel.model.SyncMusicItemBean;
import com.obrerel.model.net.BaseBean;
import com.obrerel.model.net.TrendingHomeBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.home.adapter.NewMusicHomeTrendingAdapter;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.ApiRequestHelper;
import com.obrerel.util.PlayerTrackUtils;
import com.obrerel.util.ToastUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.ads.AdEventReporter;
import app.core.TrackedFragment;
import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;
import app.net.ApiClient;
import app.net.ErrorObserver;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import io.reactivex.functions.Consumer;
import skin.SkinManager;
import trending.TrendingCache;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Loading, error and empty views come from ViewStubs inflated on first use, and only one of them
 * or the refresh layout is visible at a time.
 */
public class TrendingHomeFragment extends TrackedFragment {
   private NewMusicHomeTrendingAdapter adapter;
   private MainActivity mainActivity;
   private View loadingView;
   private View errorView;
   private View emptyView;
   private ViewStub loadingViewStub;
   private ViewStub errorViewStub;
   private ViewStub emptyViewStub;
    private AutoSwipeRefreshLayout refreshLayout;
   private View rootView;
   private View headerView;
   private RecyclerView trendingList;
   private LinearLayoutManager layoutManager;
   private MusicImageCycleView slideView;
   /**
    * True while a trending request is in flight; cleared at the top of both callbacks so a late
    * response cannot leave the guard stuck.
    */
   private boolean requesting = false;
   /**
    * Same guard for the slides request; the trending callbacks read it to decide whether to defer
    * the final view choice.
    */
   private boolean slidesRequesting = false;
   /**
    * Set once by the first onPageShow; onResume and onTrackReady only scroll and refresh after
    * this is set.
    */
   private boolean hasLoaded = false;
   /**
    * When set before the view exists, setupViews calls onPageShow; every requestHome clears it.
    */
   private boolean needsRefresh = false;
   /**
    * Mirrors onPause/onResume; onScrolled skips the header alpha update while paused.
    */
   private boolean paused = false;
   /**
    * Stamped at onPause and at the start of each trending request; onResume compares it with a
    * 600000 ms (10 minute) threshold.
    */
   private long lastActiveTime = 0;
   /**
    * Backing list for the adapter; replaced only by a non-empty result, so an empty response keeps
    * the items already shown.
    */
   private List<TrendingHomeBean> trendingItems = new ArrayList<>();
    private MusicHomeFragment2 exposureListener;
    /**
     * Pending delayed frame callback that shows the empty view, kept so scheduling again can
     * cancel it.
     */
    private ShowEmptyFrameCallback showEmptyCallback;
    ColSlideClickHandler impressionTracker;

    private PlayingIndexTracker<Music> playerCallback;
    /**
     * Message 1, sent from onResume, makes the exposure listener recompute the top alpha from the
     * list's scroll position; the Handler uses the looper of the thread that builds the fragment.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (null != exposureListener) {
                    exposureListener.updateTopAlpha(trendingList);
                }
            }
        }
    };

    PlayerTrackUtils.OnTrackChangeListener adapterListener = new PlayerTrackUtils.OnTrackChangeListener() {

        @Override
        public void onLoadingStarted() {


        }

        @Override
        public void onLoadingFinished(boolean success) {

        }
    };

   /**
    * Both bus keys are observed with the fragment as lifecycle owner and feed onMusicSynced.
    */
   private void observeLiveEvents() {
      LiveEventBus.get("notification_broadcast_music_comment", SyncMusicItemBean.class).observe(this, new Observer<SyncMusicItemBean>() {
         public void onChanged(SyncMusicItemBean syncMusicItemBean) {
            TrendingHomeFragment.this.onMusicSynced(syncMusicItemBean);
         }
      });
      LiveEventBus.get("notification_broadcast_music_like", SyncMusicItemBean.class).observe(this, new Observer<SyncMusicItemBean>() {
         public void onChanged(SyncMusicItemBean syncMusicItemBean) {
            TrendingHomeFragment.this.onMusicSynced(syncMusicItemBean);
         }
      });
   }

   /**
    * Non-ad slides are shown at once and ad slides are resolved later. Example: 5 slides of which
    * 2 are AD gives 3 bound now and an offset of 2 for loadAdSlides. A null or empty list leaves
    * the carousel as it was and only notifies the adapter.
    */
   private void showSlides(List<Col> slides) {
      if (slides != null && !slides.isEmpty()) {
         this.slideView.setVisibility(View.VISIBLE);
         // Ads are stripped from a copy because loadAdSlides still needs the original list with
         // its AD entries and their positions.
         List<Col> cols = new ArrayList<>(slides.size());
         cols.addAll(slides);
         Iterator<Col> iterator = cols.iterator();
         while (iterator.hasNext()) {
            Col col = iterator.next();
            if ("AD".equals(Extend.getItemTypeFromJson(col.getExtend()))) {
               iterator.remove();
            }
         }
         ViewGroup.LayoutParams pams = this.slideView.getLayoutParams();
         // Integer width minus 30, divided by a double and truncated: a 1080 px screen gives 1050
         // / 2.8 = 375 px.
         pams.height = (int) ((screenWidth - 30) / 2.8);
         this.slideView.setLayoutParams(pams);
         this.bindSlideImages(cols, this.slideView);
         slideView.refreshPoints();
         // The size difference is the number of AD entries removed above, which is the number of
         // ad results loadAdSlides waits for.
         loadAdSlides(slides, slides.size() - cols.size(), slideView);
      } else {
         adapter.notifyDataSetChanged();
      }
   }


   /**
    * initRecyclerView must run first, since the listeners and onPageShow use the views it looks
    * up.
    */
   private void setupViews() {
      initRecyclerView();
      setupListeners();
      this.observeDownloadStatus();
      this.observeLiveEvents();
       // Pull to refresh fetches both slides and trending; cached data is not reread.
       refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
           @Override
           public void onRefresh() {
               requestSlides();
               requestHome(true);
           }
       });
      // Catches a refresh requested through setNeedsRefresh before the view existed; onPageShow
      // still loads only once.
      if (needsRefresh) {
         needsRefresh = false;
         onPageShow();
      }
   }

   private void setupListeners() {
          
   }

   /**
    * Looks up the refresh layout, list and the three stubs, then adds the slide carousel as an
    * adapter header so it scrolls with the list.
    */
   private void initRecyclerView() {
       this.refreshLayout = this.rootView.findViewById(R.id.refreshLayout);
       this.trendingList = this.rootView.findViewById(R.id.recyclerTrending);
       this.errorViewStub = this.rootView.findViewById(R.id.errorViewStub);
       this.loadingViewStub = this.rootView.findViewById(R.id.loadingViewStub);
       this.emptyViewStub = this.rootView.findViewById(R.id.emptyViewStub);
       this.adapter = new NewMusicHomeTrendingAdapter(this.getActivity(), adapterListener);
       adapter.setBaseFragmentCompositeDisposable(disposables);
       this.headerView = View.inflate(mainActivity, R.layout.music_home_trending_slide, null);
       this.slideView = headerView.findViewById(R.id.ad_view);
       this.adapter.addHeaderView(this.headerView);
       this.layoutManager = new LinearLayoutManager(this.getContext(), RecyclerView.VERTICAL, false);
       this.trendingList.setLayoutManager(this.layoutManager);
       // Keeps up to 10 off-screen item views ready to reattach without rebinding.
       trendingList.setItemViewCacheSize(10);
       this.trendingList.setAdapter(this.adapter);
       getTrackSession().bindMultiAdapter(this.trendingList, this.adapter, "MH_TRENDING_CAT_Trending Songs", null);

       // Screen width is stored here for showSlides to size the carousel.
       DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
       screenHeight = displayMetrics.heightPixels;
       screenWidth = displayMetrics.widthPixels;
       // Pauses image loading while the list settles after a fling and resumes it when idle or
       // dragging, and turns off slide tracking when scrolling begins.
       scrollListener = new RecyclerView.OnScrollListener(){
           // Lets onScrolled turn slide tracking off once per scroll; it is re-armed when the
           // state returns to idle or dragging.
           private boolean pendingSlideUpdate = true;

           public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
               // States 0 and 1 are RecyclerView's idle and dragging; anything else is settling.
               if (newState != 0 && newState != 1) {
                   ImageLoader.pauseImageRequests();
               } else {
                   ImageLoader.resumeImageRequests();
                   if (slideView != null){
                       slideView.setTrackEnabled(false);
                   }
                   pendingSlideUpdate = true;
               }
           }
           public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
               super.onScrolled(recyclerView, dx, dy);
               // Keeps the parent's header alpha in step with the scroll offset unless paused or
               // the activity is reported destroyed.
               if (!paused && null != exposureListener && !ImageLoader.isContextDestroyed(getActivity())) {
                   exposureListener.updateTopAlpha(recyclerView);
               }
               if (pendingSlideUpdate) {
                   if (slideView != null){
                       slideView.setTrackEnabled(false);
                   }
                   // The flag stays armed while the list is idle, so the first callback of a real
                   // scroll does the work and turns it off.
                   if (recyclerView.getScrollState() != 0) {
                       pendingSlideUpdate = false;
                   }
               }
           }
       };
       trendingList.addOnScrollListener(scrollListener);
   }

   RecyclerView.OnScrollListener scrollListener;
   int screenWidth,screenHeight;
   /**
    * Tapping the empty view shows loading and starts both requests again.
    */
   private void onEmptyRetry(View view) {
       this.showLoading();
       this.requestSlides();
       this.requestHome(true);
   }

   /**
    * Same as the empty retry, for the error view.
    */
   private void onErrorRetry(View view) {
       this.showLoading();
       this.requestSlides();
       this.requestHome(true);
   }

   /**
    * Shows cached trending items if any, then always starts the network requests, so the cache
    * only fills the screen until fresh data arrives.
    */
   private void loadTrendingData() {
       TrendingCache.loadCache(new ErrorObserver<BaseBean<ArrayList<TrendingHomeBean>>>() {
           Disposable disposable;

           @Override
           protected void onFailure(ResultException e) {
               // A detached fragment stops here, so no network request follows a late cache
               // result.
               if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
                   return;
               }

               // Drops the finished subscription from the shared container so it does not keep
               // finished entries.
               if (disposables != null) {
                   disposables.remove(disposable);
               }
               disposable = null;
               // With no usable cache the loading view stays up until a network response picks the
               // view.
               showLoading();
               requestSlides();
               requestHome(true);
           }

           @Override
           protected void onData(BaseBean<ArrayList<TrendingHomeBean>> data) {
               if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
                   return;
               }

               if (disposables != null) {
                   disposables.remove(disposable);
               }
               disposable = null;

               // Only a non-empty cached list is shown; otherwise the screen stays as
               // loadCachedSlides left it.
               if (data != null && data.data != null && !data.data.isEmpty()) {
                   trendingItems.clear();
                   trendingItems.addAll(data.data);
                   adapter.setList(trendingItems);
                   showContent();
                   // Stops a spinner that pull to refresh may have started.
                   refreshLayout.setRefreshing(false);
               } else {
                   if (adapter == null) {
                       showLoading();
                   }
               }

               requestSlides();
               requestHome(true);
           }

           // Registers the subscription so it is disposed together with the fragment's other work.
           @Override
           public void onSubscribe(Disposable d) {
               super.onSubscribe(d);
               disposable = d;
               disposables.add(disposable);
           }
       });
   }

   /**
    * Skipped while a trending request is already in flight. needReport decides whether a
    * successful response resets slide tracking.
    */
   private void requestHome(boolean needReport) {
      if (!this.requesting) {
         this.requesting = true;
         // A fresh request covers any pending refresh request.
         this.needsRefresh = false;
         lastActiveTime = System.currentTimeMillis();
         ApiClient.getMainApi().getTrendingHome().
                 subscribeOn(Schedulers.io())
                 .observeOn(MainThreadScheduler.mainThread())
                 .subscribe(new ErrorObserver<BaseBean<ArrayList<TrendingHomeBean>>>() {
            Disposable disposable;

            @Override
            protected void onFailure(ResultException e) {
               requesting = false;
               if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
                  return;
               }
               if (disposables != null) {
                  disposables.remove(disposable);
               }
               disposable = null;
               // Code 2 errors get no toast; when nothing else is on screen they raise an error
               // alarm before the error view.
               if (e.getCode() != 2) {
                  ToastUtils.postToastText(e.getDesc());
               }
               refreshLayout.setRefreshing(false);
               // The slides request is still running; its callback makes the final view choice.
               if (slidesRequesting) return;
                // A visible carousel counts as content even when the list is empty.
                if (slideView.getVisibility() == View.VISIBLE) {
                   showContent();
                } else {
                   if (trendingItems != null && !trendingItems.isEmpty()) {
                      showContent();
                   } else {
                      if (e.getCode() == 2) {
                         EvlEventFactory.sendErrorAlarm(5);
                      }
                      showErrorView();
                   }
                }
            }

            @Override
            protected void onData(BaseBean<ArrayList<TrendingHomeBean>> data) {
               requesting = false;
               if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
                  return;
               }
               if (disposables != null) {
                  disposables.remove(disposable);
               }
               disposable = null;
                // dataChange means a list arrived, even an empty one; refresh means it has items.
                // An empty list keeps the old items but still counts for reporting.
                boolean dataChange = data != null && data.data != null;
                boolean refresh = data != null && data.data != null && data.data.size() > 0;
               // The overrides below only act when this fragment is the activity's current one.
               if (dataChange && needReport) {
                  setTrackActive(false);
                  setTrackPaused(true);
               }
               if (refresh) {
                  trendingItems.clear();
                  trendingItems.addAll(data.data);
               }
               // Runs even when nothing changed so the adapter always holds trendingItems.
               adapter.setList(trendingItems);
               refreshLayout.setRefreshing(false);
                if (trendingItems.size() > 0) {
                  showContent();
               }
               // Only a non-empty response is cached, so an empty result never overwrites cached
               // items.
               if (refresh){
                  TrendingCache.saveCache(data);
               }
               // Deferred to the slides callback when that request is still running.
               if (slidesRequesting) return;
               if (slideView.getVisibility() == View.VISIBLE) {
                  showContent();
               } else {
                  if (trendingItems == null || trendingItems.isEmpty()) {
                     // The empty view appears through a delayed frame callback; scheduling again
                     // cancels the last one, so only the newest fires.
                     scheduleEmptyView();
                  }
               }
            }

            @Override
            public void onSubscribe(Disposable d) {
               disposable = d;
               disposables.add(disposable);
            }
         });
      }

   }

    /**
     * Does nothing when the ad space is blocked for VIP users, no AD slots exist (offset 0) or no
     * placement with source "BP" has an ID. Otherwise each AD slide gets its own native ad
     * request, and the full list is rebound once all of them settle.
     */
    private void loadAdSlides(List<Col> slides, int offset, MusicImageCycleView adView) {
      if (AdcManager.getInstance().isVipBlocked("lite-slide")) return;
      if (offset != 0 && slides != null && !slides.isEmpty()) {
         AdSpace adSpace = AdcManager.getInstance().getSpaces().get("lite-slide");
         String placementId = null;
         if (adSpace != null) {
            List<AdPlacement> placements = adSpace.getPlacements();
            AdPlacement placement = null;
            int i = 0;
            // Takes the first "BP" placement in list order; later ones are ignored.
            if (placements != null){
               while (i < placements.size()) {
                  placement = placements.get(i);
                  if (TextUtils.equals(placement.getSource(), "BP")) {
                     placementId = placement.getPlacementID();
                     break;
                  }
                  i++;
               }
            }
         }
         if (TextUtils.isEmpty(placementId)) {
            return;
         }
          AdEventReporter.reportUserRequest(adSpace);
         // per slide: 0 = pending, -1 = failed or no image, otherwise index + 1
         int[] state = new int[slides.size()];
         // Each ad request captures its slide and index so its callback writes only that slot of
         // state.
         for (int i = 0; i < slides.size(); i++) {
            final String placementIdCopy = placementId;
            Col col = slides.get(i);
            int index = i;
            if ("AD".equals(Extend.getItemTypeFromJson(col.getExtend()))) {
               new StringBuilder().append("showSlideAd: ").append(adSpace.getSpaceName()).append("--").append(placementId);
                ApiRequestHelper.requestNativeAd(placementId, AdEventReporter.buildSpaceDataString(adSpace, placementId), 0, 0, 2, 1, new ErrorObserver<BPAdNativeInfo>() {
                  Disposable disposable;

                  @Override
                  protected void onData(BPAdNativeInfo data) {
                     if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
                        return;
                     }
                     if (disposables != null) {
                        disposables.remove(disposable);
                     }
                     disposable = null;
                     new StringBuilder().append(placementIdCopy).append("---showSlideAd onDone");
                     BPAdNativeInfo.BPAdBean adBean = data.getAdBean();
                     // A missing ad bean leaves an empty image ID, which makes bindSlideImages
                     // drop the slide.
                     col.setAdImgID(adBean == null ? "" : adBean.getResourceURL());
                     col.setColType(Col.COL_TYPE_AD);
                     col.setBpAdBean(adBean);
                     if (adBean != null) {
                        col.setAdTrackPoint(AdEventReporter.buildTrackParams("lite-slide", adBean));
                     }
                     if (TextUtils.isEmpty(col.getAdImgID())) {
                        state[index] = -1;
                     } else {
                        state[index] = index + 1;
                     }
                     // Only ad slots ever leave 0, so this count reaches offset once every ad slot
                     // has resolved or failed. Whichever callback settles the last slot rebinds.
                     int count = 0;
                     for (int j : state){
                        if (j != 0) count++;
                     }
                     // Example: slides [A, ad, B, ad] with offset 2. The first ad returns an
                     // image, so state is [0,2,0,0] and the count is 1; the second fails, so state
                     // is [0,2,0,-1], the count is 2 and the list is rebound without the failed
                     // ad.
                     if (count == offset) {
                        bindSlideImages(slides, adView);
                     }
                  }

                  @Override
                  protected void onFailure(com.obrerel.net.ResultException e) {
                     if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
                        return;
                     }
                     if (disposables != null) {
                        disposables.remove(disposable);
                     }
                     disposable = null;
                     // A failed request counts as settled, so one bad ad cannot hold back the
                     // rebind.
                     state[index] = -1;
                     int count = 0;
                     for (int j : state){
                        if (j != 0) count++;
                     }
                     if (count == offset) {
                        bindSlideImages(slides, adView);
                     }
                  }

                  @Override
                  public void onSubscribe(Disposable d) {
                     disposable = d;
                     disposables.add(disposable);
                  }
               });
            }
         }
      }

   }

   /**
    * Shows loading, reads cached slides on an IO thread and shows them on the main thread, then
    * chains into loadTrendingData.
    */
   private void loadCachedSlides() {
      this.showLoading();
      Disposable disposable = Observable.create(new ObservableOnSubscribe<List<Col>>() {
         @Override
         public void subscribe(ObservableEmitter<List<Col>> emitter) throws Exception {
            List<Col> cachedCols = ItemCache.getInstance().loadSlides();
            if (cachedCols == null) {
               // RxJava rejects null emissions, so a missing cache becomes an empty list.
               cachedCols = new ArrayList<>();
            }
            emitter.onNext(cachedCols);
            emitter.onComplete();
         }
      }).subscribeOn(Schedulers.io())
              .observeOn(MainThreadScheduler.mainThread())
              .subscribe(new Consumer<List<Col>>() {
         public void accept(List<Col> cols) throws Exception {
            if (!TrendingHomeFragment.this.isAdded() || getActivity() == null || getActivity().isFinishing()) {
               return;
            }
            // The list is never null here, so content always replaces the loading view, and an
            // empty list only notifies the adapter.
            if (cols != null) {
               TrendingHomeFragment.this.showContent();
               TrendingHomeFragment.this.showSlides(cols);
            }
             TrendingHomeFragment.this.loadTrendingData();
         }
      });
      // Registered so the cache read is disposed with the fragment.
      this.disposables.add(disposable);
   }

   private void requestSlides() {
      if (!this.slidesRequesting) {
         this.slidesRequesting = true;
         // doOnNext sits before observeOn, so slides are written to the item cache on the IO
         // thread before the main thread sees them.
         ApiClient.getMainApi().getSlides().doOnNext(new Consumer<SlideBean>() {
            public void accept(SlideBean slideBean) throws Exception {
               if (slideBean.getCols() != null) {
                  ItemCache.getInstance().saveSlides(slideBean.getCols());
               }
            }
         }).subscribeOn(Schedulers.io()).observeOn(MainThreadScheduler.mainThread()).subscribe(new ErrorObserver<SlideBean>() {
            Disposable disposable;

            @Override
            protected void onFailure(com.obrerel.net.ResultException e) {
               // Cleared before the isAdded check, so a failure arriving after detach still
               // allows the next request.
               slidesRequesting = false;
               if (!isAdded()) {
                  return;
               }

               if (disposables != null) {
                  disposables.remove(disposable);
               }
               disposable = null;
               if (2 != e.getCode()) {
                  ToastUtils.postToastText(e.getDesc());
               }
               // A trending request is still running; its callback decides the view.
               if (requesting) return;
                if (slideView.getVisibility() == View.VISIBLE) {
                   showContent();
                } else {
                   // The error view is shown only when there are no slides on screen and no
                   // trending items.
                   if (trendingItems == null || trendingItems.isEmpty()) {
                     showErrorView();
                      if (e.getCode() == 2) {
                         EvlEventFactory.sendErrorAlarm(5);
                      }
                   } else {
                      showContent();
                   }
                }
            }

            @Override
            protected void onData(SlideBean slideBean) {
               slidesRequesting = false;
               if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
                  return;
               }
               if (disposables != null) {
                  disposables.remove(disposable);
               }
               disposable = null;
               // Any list, even an empty one, switches to content and goes through showSlides.
               if (slideBean.getCols() != null) {
                  showContent();
                  showSlides(slideBean.getCols());
               }
               if (requesting) return;
                if (slideView.getVisibility() == View.VISIBLE) {
                   showContent();
                } else {
                   if (trendingItems == null || trendingItems.isEmpty()) {
                     scheduleEmptyView();
                   }
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
               disposable = d;
               disposables.add(disposable);
            }
         });
      }

   }

   private void onDownloadStatusChanged(DownloadFile downloadFile, String action) {
          
   }

   private void onMusicSynced(SyncMusicItemBean syncMusicItemBean) {
          
   }

   /**
    * Shows the list and hides the other views that have been inflated; stubs that were never
    * inflated are left alone.
    */
   private void showContent() {
      this.refreshLayout.setVisibility(View.VISIBLE);
      if (this.loadingView != null) {
         this.loadingView.setVisibility(View.GONE);
      }
      if (this.errorView != null) {
         this.errorView.setVisibility(View.GONE);
      }
      if (this.emptyView != null) {
         this.emptyView.setVisibility(View.GONE);
      }
   }

   /**
    * Bound to the fragment's lifecycle; each change is passed on as its file and action.
    */
   private void observeDownloadStatus() {
      DownloadStatusNotifier.observe(this, new Observer<DownloadStatus>() {
         public void onChanged(DownloadStatus status) {
            TrendingHomeFragment.this.onDownloadStatusChanged(status.getDownloadFile(), status.getAction());
         }
      });
   }

   /**
    * The stub is inflated at most once, since a ViewStub can only be inflated one time; the click
    * listener is set on that first inflate.
    */
   private void showEmptyView() {
      if (this.emptyView == null) {
         this.emptyView = this.emptyViewStub.inflate();
         this.emptyView.setOnClickListener(view -> TrendingHomeFragment.this.onEmptyRetry(view));
      }
      this.emptyView.setVisibility(View.VISIBLE);
      this.refreshLayout.setVisibility(View.GONE);
      if (this.loadingView != null) {
         this.loadingView.setVisibility(View.GONE);
      }
      if (this.errorView != null) {
         this.errorView.setVisibility(View.GONE);
      }
   }

   /**
    * Replaces any pending callback with a new one posted 200 ms ahead, so several callbacks in
    * quick succession show the empty view only once.
    */
   private void scheduleEmptyView() {
      if (this.showEmptyCallback != null) {
         Choreographer.getInstance().removeFrameCallback(this.showEmptyCallback);
         this.showEmptyCallback = null;
      }
      this.showEmptyCallback = new ShowEmptyFrameCallback(this);
      Choreographer.getInstance().postFrameCallbackDelayed(this.showEmptyCallback, 200L);
   }

   /**
    * The loading stub is inflated on first use; after that the view is only shown and hidden.
    */
   private void showLoading() {
      if (this.loadingView == null) {
         this.loadingView = this.loadingViewStub.inflate();
      }

      this.loadingView.setVisibility(View.VISIBLE);
      this.refreshLayout.setVisibility(View.GONE);
      if (this.errorView != null) {
         this.errorView.setVisibility(View.GONE);
      }
      if (this.emptyView != null) {
         this.emptyView.setVisibility(View.GONE);
      }
   }

   /**
    * Inflated once like the empty view; tapping it retries both requests.
    */
   private void showErrorView() {
      if (this.errorView == null) {
         this.errorView = this.errorViewStub.inflate();
         this.errorView.setOnClickListener(view -> TrendingHomeFragment.this.onErrorRetry(view));
      }
      this.errorView.setVisibility(View.VISIBLE);
      this.refreshLayout.setVisibility(View.GONE);
      if (this.loadingView != null) {
         this.loadingView.setVisibility(View.GONE);
      }
      if (this.emptyView != null) {
         this.emptyView.setVisibility(View.GONE);
      }
   }

    /**
     * Removes, in place, any AD slide without an image, so the caller's list changes too. For a
     * list already stripped of ads (from showSlides) nothing is removed; after loadAdSlides this
     * drops failed ads.
     */
    private void bindSlideImages(List<Col> list, MusicImageCycleView slideView) {
        Iterator<Col> iterator = list.iterator();
          while (iterator.hasNext()){
              Col delCol = iterator.next();
                  if ("AD".equals(Extend.getItemTypeFromJson(delCol.getExtend())) && TextUtils.isEmpty(delCol.getAdImgID())) {
                      iterator.remove();
                  }
          }
          // One click and impression tracker is created on first bind and reused by later binds.
          if (impressionTracker == null) {
              impressionTracker = new ColSlideClickHandler(new SourceEvtData("MusicHome_Slides", "MusicHome_Slides"));
              impressionTracker.setContext(getContext());
          }
          slideView.setImageResources(list, impressionTracker,
              true, 6000);

          // The carousel is the adapter's header, so the adapter is notified to rebind it.
          if (null != adapter){
                  adapter.notifyDataSetChanged();
          }
    }

   /**
    * Sends a trending visit event with the current network state; onResume calls it on every
    * resume.
    */
   public void reportTrendingVisit() {
      EvtData evtData = new EvtData();
      evtData.setNetworkState();
      EvlEvent trendingVisitEvlEvent = EvlEventFactory.create("TRENDING_VISIT", evtData);
       EvlTracker.getInstance().sendEvent(trendingVisitEvlEvent);
   }

   public boolean isHasLoaded() {
      return this.hasLoaded;
   }

   public boolean isNeedsRefresh() {
      return this.needsRefresh;
   }

   /**
    * Rebinds rows only when the player has a playlist with a selected track.
    */
   public void notifyAdapterIfPlaying() {
      if (adapter != null && PalmMusicPlayer.getInstance().getPlaylist() != null && PalmMusicPlayer.getInstance().getPlaylist().getSelectedTrack() != null) {
         this.adapter.notifyDataSetChanged();
      }
   }

   private String skinName;
   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      // The host must be a MainActivity; any other activity fails this cast.
      this.mainActivity = (MainActivity)context;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // rootView outlives view recreation, so setup runs only on the first call. Later calls
      // detach it from its old parent, because a View with a parent cannot be added again.
      if (this.rootView == null) {
         this.rootView = inflater.inflate(R.layout.fragment_trending, container, false);
          // Recorded so onResume can tell when the theme changed.
          skinName = SkinManager.getInstance().getThemeName();
         this.setupViews();
      } else {
         ViewGroup parent = (ViewGroup)this.rootView.getParent();
         if (parent != null) {
            parent.removeView(this.rootView);
         }
      }

      return this.rootView;
   }

   /**
    * Stops the carousel, drops scroll listeners and any player callback, and clears handler
    * messages so a queued alpha update cannot run after destroy.
    */
   @Override
   public void onDestroy() {
      super.onDestroy();
      if (this.slideView != null) {
         this.slideView.stopAdapter();
      }

      if (this.trendingList != null) {
         this.trendingList.clearOnScrollListeners();
      }

      if (this.playerCallback != null) {
         this.playerCallback.unregister();
         this.playerCallback = null;
      }

       handler.removeCallbacksAndMessages(null);
   }

   /**
    * The timestamp set here is what onResume checks against the 10 minute limit.
    */
   @Override
   public void onPause() {
      super.onPause();
       paused = true;
      lastActiveTime = System.currentTimeMillis();
      if (this.slideView != null) {
         this.slideView.stopAutoPlay();
      }
   }

   /**
    * Example: paused at t and resumed at t + 11 minutes gives 660000 > 600000, so the list jumps
    * to the top and the refresh animation starts; this happens only once loading has begun.
    */
   @Override
   public void onResume() {
      super.onResume();
      paused = false;
      handler.sendEmptyMessage(1);
      if (hasLoaded && System.currentTimeMillis() - lastActiveTime > 600000L) {
         if (trendingList != null) {
            trendingList.scrollToPosition(0);
         }

         if (refreshLayout != null) {
            refreshLayout.startRefreshAnimation();
         }
      }
       // A theme change while away restyles the adapter once and records the new name.
       if (null != adapter && !TextUtils.equals(skinName, SkinManager.getInstance().getThemeName())) {
           skinName = SkinManager.getInstance().getThemeName();
           adapter.refreshSkin();
       }
       if (null != slideView) {
           slideView.refreshPoints();
           slideView.startAutoPlay();
       }
       reportTrendingVisit();
   }

   public void refreshAdapter() {
      if (adapter != null) {
         adapter.notifyDataSetChanged();
      }
   }

   /**
    * Only the first call starts the chain loadCachedSlides, then loadTrendingData, then both
    * network requests; later calls do nothing.
    */
   @Override
   public void onPageShow() {
      if (!this.hasLoaded) {
         this.hasLoaded = true;
         this.loadCachedSlides();
      }
   }

   /**
    * Takes the refresh spinner colours from the current skin each time tracking resumes.
    */
   @Override
   public void onResumeTrack() {
      super.onResumeTrack();
      if (null != refreshLayout) {
         refreshLayout.setColorSchemeColors(SkinAttribute.imgColor2);
      }
   }

    public void setExposureListener(MusicHomeFragment2 exposureListener) {
        this.exposureListener = exposureListener;
   }

    /**
     * Ignored when the activity is reported destroyed or another fragment is current; otherwise
     * the flag also drives the carousel's looping.
     */
    @Override
    public void setTrackPaused(boolean paused) {
        if (ImageLoader.isContextDestroyed(mainActivity)) return;
        if (mainActivity.getCurrentFragment() != null && this != mainActivity.getCurrentFragment())
            return;
        if (null != slideView) {
            slideView.setAdapterLooping(paused);
        }
        super.setTrackPaused(paused);
    }

   public void setNeedsRefresh(boolean needsRefresh) {
      this.needsRefresh = needsRefresh;
   }

   /**
    * Scrolls to the top and animates the refresh once loading has begun. With no items, content is
    * shown so the refresh layout is on screen instead of a loading, error or empty view.
    */
   @Override
   public void onTrackReady() {
      if (trendingList != null && hasLoaded) {
         trendingList.scrollToPosition(0);
         refreshLayout.startRefreshAnimation();
         if (this.trendingItems.size() == 0) {
            showContent();
         }

      }
   }

    /**
     * Same guards as setTrackPaused; the flag also switches carousel tracking.
     */
    @Override
    public void setTrackActive(boolean active) {
        if (ImageLoader.isContextDestroyed(mainActivity)) return;
        if (mainActivity.getCurrentFragment() != null && this != mainActivity.getCurrentFragment())
            return;
        if (null != slideView) {
            slideView.setTrackEnabled(active);
        }
        super.setTrackActive(active);
    }

   /**
    * Static, holding only a weak reference, so a callback queued on the Choreographer does not
    * keep the fragment alive; if the fragment is gone when the frame arrives, nothing happens.
    */
   private static class ShowEmptyFrameCallback implements Choreographer.FrameCallback {
      private WeakReference<TrendingHomeFragment> fragmentRef;

      public ShowEmptyFrameCallback(TrendingHomeFragment fragment) {
         this.fragmentRef = new WeakReference<>(fragment);
      }

      public void doFrame(long frameTimeNanos) {
         TrendingHomeFragment fragment = fragmentRef.get();
         if (fragment != null) {
            fragment.showEmptyView();
         }

      }
   }
}
