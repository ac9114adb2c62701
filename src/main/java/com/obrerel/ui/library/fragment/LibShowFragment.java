/*
 * Shows the logged-in user's favourite podcast shows in a list, with an empty-state panel for
 * logged-out users or when there are no favourites. The root view is inflated and bound once and
 * then reused each time a view is created, while initRecycler resets the list, the load flag and
 * the adapter on every view creation. Loading goes through requestLoad, which the loadRequested
 * flag lets run once until it is cleared; onPageShow starts it, and favourite-change, logout and
 * login events clear the flag and reload. The favourite cache is read on an io thread and applied
 * on the main thread, where updateEmptyState chooses which panel and count text to show.
 */
package com.obrerel.ui.library.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.custom.RoundImageView;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.kit.widget.BlurCommonDialog.FavouriteEditDialogHelper;
import com.obrerel.kit.widget.boomkit.LibraryTopOperationView;
import com.obrerel.model.podcast.ShowDTO;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.library.activity.LibraryFavouritePodcastActivity;
import com.obrerel.ui.podcast.PodcastDetailActivity;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.core.ActionCallback;
import app.core.BaseAdFragment;
import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;
import app.manager.ActivityStack;
import app.rx.android.MainThreadScheduler;
import io.reactivex.functions.Consumer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class LibShowFragment extends BaseAdFragment
    implements View.OnClickListener, LibraryTopOperationView.ChildBtnClickListener {

  @BindView(R.id.tov_shows)
  LibraryTopOperationView tovShows;

  @BindView(R.id.recycler)
  RecyclerView recycler;

  @BindView(R.id.loading_progressbar_stub)
  ViewStub loadBar;

  @BindView(R.id.empty_layout)
  View emptyLayout;

  @BindView(R.id.bt_empty_tx)
  TextView btEmptyTx;

  @BindView(R.id.empty_tx)
  TextView emptyTx;

  private View loadingView;
  private View rootView;
  private TransBaseActivity activity;
  private TrackPointAdapter<ShowDTO> adapter;
  /**
   * True once a load has started, so later page shows don't reload; cleared by initRecycler and by
   * the event observer.
   */
  private boolean loadRequested;
  /**
   * Latest load subscription, kept so that a new load can dispose the previous one before that
   * one's result arrives.
   */
  private Disposable loadDisposable;

  private List<ShowDTO> shows;
  /**
   * Read from the arguments in onViewCreated; when true the fragment calls onPageShow itself as
   * soon as its view exists, and the value is also passed to reportStat after each load.
   */
  boolean firstCreateTab = false;

  private void initRecycler() {
    // The list is replaced before initAdapter so that the new adapter is built over this empty
    // list.
    shows = new ArrayList<>();
    // The new view starts empty, so the next page show must load again.
    clearLoadRequested();
    // -1 means nothing is loaded yet, so both the top bar and the empty panel stay hidden until a
    // result arrives.
    updateEmptyState(-1, true);
    tovShows.setOnChildBtnClickListener(this);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recycler.setLayoutManager(linearLayoutManager);
    initAdapter();
    recycler.setAdapter(adapter);
    // Becomes "LIB_TAB_FavouritePodcasts_TAB_Shows".
    String trackKey = String.format("LIB_TAB_%1$s_TAB_%2$s", "FavouritePodcasts", "Shows");
    getTrackSession().bindSingleAdapter(recycler, adapter, trackKey, null);
  }

  public static LibShowFragment newInstance(boolean isFirstCreateTab) {
    LibShowFragment podcastFragment = new LibShowFragment();
    Bundle args = new Bundle();
    // Read back under the same key in onViewCreated.
    args.putBoolean("isFirstCreateTab", isFirstCreateTab);
    podcastFragment.setArguments(args);
    return podcastFragment;
  }

  private void observeEvents() {
    Observer<String> observer =
        new Observer<String>() {
          @Override
          public void onChanged(@Nullable String s) {
            if (!isAdded()) return;
            // Only reloads if a load already ran; otherwise the flag is reset first so
            // `requestLoad` doesn't return early.
            if (loadRequested) {
              clearLoadRequested();
              requestLoad(null);
            }
          }
        };
    // All three events share one observer, so any of them takes the same reload path.
    LiveEventBus.get("notification_favorite_change", String.class).observe(this, observer);
    LiveEventBus.get("mymusic.broadcast.filter.user.log.out", String.class).observe(this, observer);
    LiveEventBus.get("mymusic.broadcast.filter.login.success", String.class).observe(this, observer);
  }

  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup container, final Bundle savedInstanceState) {
    // The first call inflates and binds; later calls reuse the same view and detach it from its
    // old parent, because a view with a parent can't be added to another one.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.local_podcast_layout, container, false);
      ButterKnife.bind(this, rootView);
    } else {
      ViewGroup parent = (ViewGroup) rootView.getParent();
      if (parent != null) {
        parent.removeView(rootView);
      }
    }
    return rootView;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Bundle arguments = getArguments();
    if (null != arguments) {
      firstCreateTab = arguments.getBoolean("isFirstCreateTab");
    }
    initRecycler();
    if (firstCreateTab) {
      onPageShow();
    }
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    observeEvents();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host must be a TransBaseActivity, or this cast throws ClassCastException.
    activity = (TransBaseActivity) context;
  }

  private void setLoadingVisible(boolean visible) {
    // A ViewStub can be inflated only once, so the inflated view is cached and only its visibility
    // changes afterwards.
    if (this.loadingView == null) {
      this.loadingView = this.loadBar.inflate();
    }
    this.loadingView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }

  @Override
  public void requestLoad(Object data) {
    super.requestLoad(data);
    // Repeated calls are no-ops until clearLoadRequested runs.
    if (loadRequested) return;
    loadRequested = true;
    // Disposing the previous load stops its late result from overwriting this one.
    if (loadDisposable != null) loadDisposable.dispose();
    // The logged-out path works synchronously: it clears the list and shows the login panel; the
    // flag stays set.
    if (!UserManager.getInstance().isLoggedIn()) {
      setLoadingVisible(false);
      shows.clear();
      adapter.setList(null);
      updateEmptyState(0, false);
      return;
    }
    setLoadingVisible(true);
    Disposable disposable =
        Observable.create(
                new ObservableOnSubscribe<List<ShowDTO>>() {
                  @Override
                  public void subscribe(@NonNull ObservableEmitter<List<ShowDTO>> emitter)
                      throws Exception {
                    List<ShowDTO> result = UserManager.getInstance().getFavoriteCache().getShows();
                    emitter.onNext(result);
                    emitter.onComplete();
                  }
                })
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(MainThreadScheduler.mainThread())
            .subscribe(
                new Consumer<List<ShowDTO>>() {
                  @Override
                  public void accept(List<ShowDTO> list) throws Exception {
                    // Drops the result if the fragment or its activity is gone by the time it
                    // arrives, since the views below may no longer be usable.
                    if (!isAdded() || isDetached() || ImageLoader.isContextDestroyed(activity))
                      return;
                    setLoadingVisible(false);
                    shows = list;
                    adapter.setList(shows);
                    // For example, 3 shows make the top bar visible with "(3 shows)", while 0
                    // shows bring up the discovery empty panel.
                    updateEmptyState(shows.size(), true);
                    if (activity instanceof LibraryFavouritePodcastActivity) {
                      ((LibraryFavouritePodcastActivity) activity).reportStat(firstCreateTab);
                    }
                  }
                });
    loadDisposable = disposable;
    // Also registered in the inherited disposables container when that exists.
    if (disposables != null) disposables.add(disposable);
  }

  public void initAdapter() {
    adapter =
        new TrackPointAdapter<ShowDTO>(R.layout.item_lib_show_layout, shows) {
          @Override
          public void convert(final BaseViewHolderEx helper, final ShowDTO show) {
            // Each row shows the title, the author name or the "unknown" string when there is no
            // author, and the 120×120 cover resolved through buildMediaUrl.
            convertAddShowView(helper.itemView(), helper.layoutPosition(), show);
            helper.setText(R.id.tv_name, show.getTitle());
            helper.setText(
                R.id.tv_size,
                show.getBeAuthor() != null ? show.getBeAuthor().getName() : activity.getString(R.string.unknown));
            RoundImageView ivCover = (RoundImageView) helper.getViewOrNull(R.id.iv_cover);
            String imageUrl = ItemCache.getInstance().buildMediaUrl(show.getCover("_120_120."));
            ImageLoader.loadImageWithColor(ivCover, imageUrl, R.drawable.default_col_icon);
            helper
                .itemView()
                .setOnClickListener(
                    new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                        // The click is tracked before opening the detail screen, which gets
                        // "Lib_FavPodcasts_Shows" as both its play and visit source.
                        trackItemClick(show);
                        SourceEvtData sourceEvtData = new SourceEvtData();
                        sourceEvtData.setPlaySource("Lib_FavPodcasts_Shows");
                        sourceEvtData.setVisitSource("Lib_FavPodcasts_Shows");
                        PodcastDetailActivity.start(
                            activity, show.getShowID(), sourceEvtData);
                      }
                    });
          }
        };
  }

  public void clearLoadRequested() {
    loadRequested = false;
  }

  @Override
  public void onLeftClick() {}

  @Override
  public void onRightClick(int type) {
    // Logged-out users get the login dialog; logged-in users with the empty panel showing have
    // nothing to edit, so the tap is ignored.
    if (!UserManager.getInstance().isLoggedIn()) {
      LoginDialogHelper.showLoginDialogForSource(getActivity(), 2);
    } else {
      if (this.emptyLayout.getVisibility() == View.VISIBLE) return;
      ActionCallback ac =
          new ActionCallback() {
            @Override
            public void onAction(Object data) {
              requestLoad(null);
            }
          };
      // The same callback is passed for both dialog callbacks, and it goes through requestLoad,
      // which reloads only if loadRequested has been cleared, for example by the favourite-change
      // event.
      FavouriteEditDialogHelper.showEditDialog(getActivity(), ac, ac, "My Favourite SHOW");
    }
  }

  @Override
  @OnClick({R.id.bt_empty_tx})
  public void onClick(View view) {
    // The empty-panel button acts on login state: when logged in, it finishes every activity
    // except the main one and posts 0 on "Jump_to_the_home_key"; otherwise it opens the login
    // dialog.
    if (view.getId() == R.id.bt_empty_tx) {
      if (UserManager.getInstance().isLoggedIn()) {
        trackEvent("LIB_TAB_%1$s_TAB_%2$s_BUT_DISCOVERY_CLICK", "CLICK");
        ActivityStack.getInstance().finishAllExceptMain();
        LiveEventBus.get("Jump_to_the_home_key").post(0);
      } else {
        trackEvent("LIB_TAB_%1$s_TAB_%2$s_BUT_LOGIN_CLICK", "CLICK");
        LoginDialogHelper.showLoginDialogForSource(activity, 2);
      }
    }
  }

  /**
   * False until the first onPause, so that first pause reports no impression.
   */
  boolean hasPaused;

  @Override
  public void onResume() {
    super.onResume();
    trackEvent("LIB_TAB_%1$s_TAB_%2$s_VISIT", "VISIT");
  }

  @Override
  public void onPause() {
    super.onPause();
    if (hasPaused) {
      // On each pause after the first, the empty panel's button impression is reported again while
      // that panel is visible.
      if (emptyLayout != null && emptyLayout.getVisibility() == View.VISIBLE) {
        if (UserManager.getInstance().isLoggedIn()) {
          trackEvent("LIB_TAB_%1$s_TAB_%2$s_BUT_DISCOVERY_IMPRESS", "IMPRESS");
        } else {
          trackEvent("LIB_TAB_%1$s_TAB_%2$s_BUT_LOGIN_IMPRESS", "IMPRESS");
        }
      }
    }
    hasPaused = true;
  }

  // 显示空页面
  private void updateEmptyState(int size, boolean isLogin) {
    // Login is checked before size, so a logged-out user always sees the login panel whatever size
    // is passed.
    if (size == -1) {
      tovShows.setVisibility(View.GONE);
      emptyLayout.setVisibility(View.GONE);
    } else if (!isLogin) {
      emptyTx.setText(R.string.library_fav_podcast_not_login);
      btEmptyTx.setText(R.string.log_in);
      tovShows.setVisibility(View.GONE);
      emptyLayout.setVisibility(View.VISIBLE);
      trackEvent("LIB_TAB_%1$s_TAB_%2$s_BUT_LOGIN_IMPRESS", "IMPRESS");
    } else if (size > 0) {
      tovShows.setVisibility(View.VISIBLE);
      emptyLayout.setVisibility(View.GONE);
    } else {
      emptyTx.setText(R.string.library_fav_podcast_no_data);
      btEmptyTx.setText(R.string.discover);
      tovShows.setVisibility(View.GONE);
      emptyLayout.setVisibility(View.VISIBLE);
      trackEvent("LIB_TAB_%1$s_TAB_%2$s_BUT_DISCOVERY_IMPRESS", "IMPRESS");
    }

    if (tovShows.getVisibility() == View.VISIBLE) {
      // The top bar is visible only when size > 0, so this picks between "(1 show)" and, for
      // example, "(5 shows)", using lower-cased resource strings.
      if (size != 1) {
        tovShows.setTvTrackCount(
            "(" + size + " " + getResources().getString(R.string.shows).toLowerCase() + ")");
      } else {
        tovShows.setTvTrackCount(
            "(" + size + " " + getResources().getString(R.string.show).toLowerCase() + ")");
      }
    }
  }

  @Override
  public void onPageShow() {
    super.onPageShow();
    // Goes through the loadRequested guard, so showing the page again doesn't reload.
    requestLoad(null);
  }

  private void trackItemClick(ShowDTO show) {
    String eventLabel =
        String.format("LIB_TAB_%1$s_TAB_%2$s_ITEM_CLICK", "FavouritePodcasts", "Shows");
    // The event carries the network state, the item id and type, and the recommendation engine
    // fields of the clicked show.
    EvtData evtData = new EvtData();
    evtData.setNetworkState();
    evtData.setItemID(show.getItemID());
    evtData.setItemType(show.getBeanType());
    evtData.setRcmdEngine(show.getRcmdEngine());
    evtData.setRcmdEngineVersion(show.getRcmdEngineVersion());
    EvlEvent evlEvent = EvlEventFactory.buildItemClickEvent(eventLabel, evtData);
    EvlTracker.getInstance().sendEvent(evlEvent);
  }

  private void trackEvent(String eventLabelFormat, String eventName) {
    // For example, "LIB_TAB_%1$s_TAB_%2$s_VISIT" becomes
    // "LIB_TAB_FavouritePodcasts_TAB_Shows_VISIT".
    String eventLabel = String.format(eventLabelFormat, "FavouritePodcasts", "Shows");
    EvlTracker.getInstance().reportAction(eventLabel, eventName);
  }

  @Override
  public void onTrackReady() {
    super.onTrackReady();
    // The recycler is null before binding and after the binding's unbind clears it.
    if (this.recycler != null) {
      recycler.scrollToPosition(0);
    }
  }
}
