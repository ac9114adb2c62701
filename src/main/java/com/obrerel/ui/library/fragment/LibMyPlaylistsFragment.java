/*
 * Shows the signed-in or guest user's own playlists from the local collection cache in a list,
 * with a create or empty-state header and a footer of up to four recommended collections. The view
 * is built in onViewCreated, and onActivityCreated then reads the arguments and may show the page,
 * so onPageShow must not run before onViewCreated has created the playlists list. onPageShow fills
 * the list, picks the header, starts the recommendation load and asks once for a background sync.
 * The needsReload flag guards onPageShow, and the event-bus observers and dialog callbacks clear
 * it to force a rebuild.
 */
package com.obrerel.ui.library.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.core.ActionCallback;
import app.core.BaseAdFragment;
import app.rx.Schedulers;
import app.evl.tracking.EvlTracker;
import com.obrerel.biz.download.msg.SyncColListTask;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.kit.widget.BlurCommonDialog.PlaylistEditDialog;
import com.obrerel.kit.widget.boomkit.LibraryTopOperationView;
import com.obrerel.model.Col;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.LocalColCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.home.adapter.RecommendColsAdapter;
import com.obrerel.ui.library.helper.LibraryRecommendHelper;
import com.obrerel.ui.pay.adapter.UserColCommonAdapter;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.FormatUtils;
import com.google.gson.JsonObject;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class LibMyPlaylistsFragment extends BaseAdFragment
    implements View.OnClickListener, LibraryTopOperationView.ChildBtnClickListener {

  /**
   * Argument keys written by newInstance and read back in onActivityCreated.
   */
  private static final String KEY_FIRST_TAB = "isFirstCreateTab";
  private static final String KEY_AUTO_CREATE = "showCreateDialogDirectly";

  @BindView(R.id.tov_my_playlist)
  LibraryTopOperationView tovMyPlaylist;

  @BindView(R.id.recycler)
  RecyclerView recyclerView;

  @BindView(R.id.loading_progressbar_stub)
  ViewStub loadBar;

  /**
   * Inflated once and reused across view recreations; see onCreateView.
   */
  private View rootView;
  private boolean isFirstCreateTab;
  private boolean showCreateDialogDirectly;

  private UserColCommonAdapter playlistAdapter;
  private RecommendColsAdapter recommendAdapter;
  private View recommendFooter;

  /**
   * False until the first onPause, so onPause reports the empty-state impression only from the
   * second pause on.
   */
  boolean hasPaused;
  private View createHeader;
  private View emptyHeader;
  private TextView emptyText;
  private TextView createButton;

  /**
   * Replaced with a new list in onViewCreated and shared with playlistAdapter, which is built on
   * this same instance.
   */
  private List<Col> playlists;
  /**
   * True once onPageShow has loaded the list, which makes later onPageShow calls return early.
   * Callers clear it to force a reload, and onDestroyView clears it so a rebuilt view loads again.
   */
  private boolean needsReload;
  private RecyclerView.OnScrollListener scrollListener;
  /**
   * Passed to the create-playlist dialog; clears the guard so the new playlist appears at once.
   */
  private ActionCallback dialogListener =
      new ActionCallback() {
        @Override
        public void onAction(Object obj) {
          needsReload = false;
          onPageShow();
        }
      };

  /**
   * Both result paths feed the footer; onFinish hides the progress view shown by
   * loadRecommendations.
   */
  LibraryRecommendHelper.RecommendCallback<Col> recommendCallback =
      new LibraryRecommendHelper.RecommendCallback<Col>() {
        @Override
        public void onItems(List<Col> cols) {
          updateFooterRecommendations(cols);
        }

        @Override
        public void onRecommend(List<Col> items) {
          updateFooterRecommendations(items);
        }

        @Override
        public void onFinish() {
          showLoadingView(false);
        }
      };

  /**
   * Set only when a network recommendation load starts, so an offline load is retried on a later
   * show.
   */
  boolean recommendLoaded = false;
  private Dialog createDialog;
  /**
   * Never reset, so at most one sync is started per fragment instance.
   */
  boolean syncRequested = false;

  private View loadingView;

  /**
   * Builds a list for a tag: "playlist_my_playlist" copies the local cache's collections into a
   * new list, "playlist_download" returns the wrapper cache's list, and any other tag yields an
   * empty list. The tag must be non-null, since equals is called on it.
   */
  public static List<Col> getColsByType(String tag) {
    List<Col> data = new ArrayList();
    if (tag.equals("playlist_my_playlist")) {
      LocalColCache colCache = UserManager.getInstance().getLocalColCache();
      if (colCache != null) {
        data.addAll(colCache.getCols());
      }
    } else if (tag.equals("playlist_download")) {
      data = ItemCache.getInstance().getWrapperCache().getCols();
    }
    return data;
  }

  /**
   * A count of exactly 1 uses the singular template and every other count, 0 included, uses the
   * plural one. The count text replaces "{$targetNumber}" in the template followed by a space, so
   * 3 fills the plural template with "3".
   */
  private String formatTrackCountText(int count) {
    return count == 1
        ? FormatUtils.replaceIfNotEmpty(
            "{$targetNumber}",
            count + "",
            getString(R.string.replace_total_playlist_count_single) + " ")
        : FormatUtils.replaceIfNotEmpty(
            "{$targetNumber}",
            count + "",
            getString(R.string.replace_total_playlist_count) + " ");
  }

  /**
   * Only a guest user's cache is asked to load its data, and only if it is empty. This runs before
   * the first onPageShow so that call can read the loaded collections.
   */
  private void trimLocalCache() {
    LocalColCache cache = UserManager.getInstance().getLocalColCache();
    if (cache != null && cache.isGuestUser()) {
      cache.loadCacheIfEmpty();
    }
  }

  /**
   * Runs only when logged in, so a guest show leaves syncRequested false and a show after login
   * can still start it. The task gets the uid, page 0 and page size 5000 as JSON on the io
   * scheduler. It emits nothing, and the disposable joins the inherited disposables.
   */
  private void syncLocalCols() {
    if (!syncRequested && UserManager.getInstance().isLoggedIn()) {
      syncRequested = true;
      Disposable d =
          Observable.create(
                  new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                      JsonObject jsonObject = new JsonObject();
                      jsonObject.addProperty("uid", UserManager.getInstance().getCurrentUid());
                      jsonObject.addProperty("pageIndex", 0);
                      jsonObject.addProperty("pageSize", 5000);
                      new SyncColListTask()
                          .handle("MSG_INIT_LOAD_LOCAL_COLS", jsonObject.toString());
                      emitter.onComplete();
                    }
                  })
              .subscribeOn(Schedulers.io())
              .subscribe();
      disposables.add(d);
    }
  }

  public static LibMyPlaylistsFragment newInstance(
      boolean isFirstCreateTab, boolean showCreateDialogDirectly) {
    Bundle args = new Bundle();
    args.putBoolean(KEY_FIRST_TAB, isFirstCreateTab);
    args.putBoolean(KEY_AUTO_CREATE, showCreateDialogDirectly);
    LibMyPlaylistsFragment fragment = new LibMyPlaylistsFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * One observer serves five events and is tied to this fragment's lifecycle. It reloads only if a
   * page has already been shown (needsReload true). Before that the event is ignored, and the
   * first onPageShow reads the cache anyway.
   */
  private void registerLiveEventObservers() {
    Observer<Object> observer =
        new Observer<Object>() {
          @Override
          public void onChanged(Object o) {
            if (needsReload) {
              needsReload = false;
              onPageShow();
            }
          }
        };
    LiveEventBus.get("mymusic.broadcast.filter.login.success", Object.class).observe(this, observer);
    LiveEventBus.get("mymusic.broadcast.filter.user.log.out", Object.class).observe(this, observer);
    LiveEventBus.get("notification_myplaylist_private_stauts_change", Object.class)
        .observe(this, observer);
    LiveEventBus.get("notification_publish_cols", Object.class).observe(this, observer);
    LiveEventBus.get("notification_sync_my_playlist", Object.class).observe(this, observer);
  }

  /**
   * Adds the scroll listener once, then loads four collections: cached local ones when offline,
   * network recommendations otherwise.
   */
  private void loadRecommendations() {

    if (recommendLoaded) {
      return;
    }
    if (scrollListener == null) {
      scrollListener =
          new RecyclerView.OnScrollListener() {
            // While pending, each scroll callback rechecks footer visibility, and pending turns
            // false once the list is actually moving. The next idle state rechecks once more and
            // re-arms pending. So each gesture is checked at its start and at its end, not on
            // every frame.
            private boolean pending = true;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
              super.onScrollStateChanged(recyclerView, newState);
              if (newState == RecyclerView.SCROLL_STATE_IDLE && !pending) {
                if (recommendAdapter != null) {
                  recommendAdapter.checkVisibility(false);
                }
                pending = true;
              }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
              super.onScrolled(recyclerView, dx, dy);
              if (pending) {
                if (recommendAdapter != null) {
                  recommendAdapter.checkVisibility(false);
                }
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                  pending = false;
                }
              }
            }
          };
      recyclerView.addOnScrollListener(scrollListener);
    }

    // Offline loads leave recommendLoaded false, so the network load is retried on a later
    // onPageShow.
    if (!AppUtils3.isNetworkConnected()) {
      showLoadingView(false);
      LibraryRecommendHelper.loadLocalCols(disposables, recommendCallback, 4);
      return;
    }

    recommendLoaded = true;
    showLoadingView(true);
    LibraryRecommendHelper.loadRecommendCols(disposables, recommendCallback, 4);
  }

  /**
   * The stub is inflated only when showing and the playlist adapter already has rows. The true
   * branch runs only once per instance, because loadRecommendations sets recommendLoaded just
   * before it. Hiding does nothing if the stub was never inflated.
   */
  private void showLoadingView(final boolean needShow) {
    if (needShow && !playlistAdapter.getData().isEmpty()) {
      loadingView = loadBar.inflate();
      loadingView.setVisibility(View.VISIBLE);
    } else {
      if (loadingView != null) {
        loadingView.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void onLeftClick() {
  }

  /**
   * The edit dialog works on the "playlist_my_playlist" set, and its callback forces a reload
   * after edits.
   */
  @Override
  public void onRightClick(int selectedAction) {
    PlaylistEditDialog.showEditDialog(
        getActivity(),
        new ActionCallback() {
          @Override
          public void onAction(Object obj) {
            needsReload = false;
            onPageShow();
          }
        },
        "playlist_my_playlist");
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Bundle bundle = getArguments();
    if (bundle != null) {
      isFirstCreateTab = bundle.getBoolean(KEY_FIRST_TAB);
      showCreateDialogDirectly = bundle.getBoolean(KEY_AUTO_CREATE);
    }

    // Done before onPageShow so a guest's first show sees the loaded cache.
    trimLocalCache();

    if (showCreateDialogDirectly) {
      openCreateDialog();
    }

    // Only the tab created first shows its page here.
    if (isFirstCreateTab) {
      onPageShow();
    }

    registerLiveEventObservers();
  }

  /**
   * A dialog still showing is dismissed first, and any exception from that dismissal is swallowed.
   * The new dialog is kept so onStop can dismiss it.
   */
  private void openCreateDialog() {
    try {
      if (createDialog != null && createDialog.isShowing()) {
        createDialog.dismiss();
      }
    } catch (Exception e) {
    }
    createDialog = LoginDialogHelper.createPlaylistDialog(getActivity(), null, dialogListener);
  }

  /**
   * An empty list swaps the create header for the lazily inflated empty-state header, which
   * reports an impression each time. A non-empty list does the reverse. Each header is removed
   * before it is added, so repeated calls never stack duplicates.
   */
  private void updateHeaderViews() {
    if (playlists == null || playlists.isEmpty()) {
      if (createHeader != null) {
        playlistAdapter.removeHeaderView(createHeader);
      }

      if (emptyHeader == null) {
        emptyHeader = View.inflate(getActivity(), R.layout.header_you_mal_also_like_empty, null);
        createButton = emptyHeader.findViewById(R.id.bt_empty_tx);
        emptyText = emptyHeader.findViewById(R.id.empty_tx);
        createButton.setOnClickListener(this);
      }

      playlistAdapter.removeHeaderView(emptyHeader);
      playlistAdapter.addHeaderView(emptyHeader);
      emptyText.setText(R.string.library_fav_music_no_my_playlists);
      createButton.setText(R.string.create_now);
      EvlTracker.getInstance()
          .reportImpress("LIB_TAB_FAVOURITEMUSIC_TAB_MYPLAYLISTS_BUT_CREATENEW_IMPRESS");
    } else {
      if (emptyHeader != null) {
        playlistAdapter.removeHeaderView(emptyHeader);
      }

      if (createHeader == null) {
        createHeader = View.inflate(getActivity(), R.layout.header_my_playlist_create, null);
        ImageView backGround = createHeader.findViewById(R.id.iv_cover);
        // Draws the cover image as solid black, because SRC_ATOP keeps the image's alpha but
        // replaces its colour.
        backGround.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        createHeader.setOnClickListener(this);
      }
      playlistAdapter.removeHeaderView(createHeader);
      playlistAdapter.addHeaderView(createHeader);
    }
  }

  /**
   * A non-empty list adds the footer once, while getFooterLayoutCount is zero. It sets the
   * horizontal layout manager once and builds the adapter on first use, or replaces the adapter's
   * items later. A null or empty list removes the footer.
   */
  private void updateFooterRecommendations(List<Col> items) {

    if (items != null && items.size() > 0) {
      if (recommendFooter == null) {
        recommendFooter = View.inflate(getActivity(), R.layout.footer_you_may_also_like, null);
      }

      if (playlistAdapter.getFooterLayoutCount() == 0) {
        playlistAdapter.addFooterView(recommendFooter);
      }

      RecyclerView recommendRecyclerView =
          (RecyclerView) recommendFooter.findViewById(R.id.recyclerViewAlsoLike);

      String tag = "MyPlaylists";
      String tab = "FavouriteMusic";

      if (recommendRecyclerView.getLayoutManager() == null) {
        recommendRecyclerView.setLayoutManager(
            new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
      }

      if (recommendAdapter == null) {
        // With the tab and tag above these become, for example,
        // "LIB_TAB_FavouriteMusic_TAB_MyPlaylists_IYMAL".
        String pageKeytag = String.format("LIB_TAB_%1$s_TAB_%2$s_IYMAL", tab, tag);
        String pageKeytag2 = String.format("LIB_TAB_%1$s_TAB_%2$s_IYMAL_ENT", tab, tag);
        String pageKeytag3 = String.format("LIB_TAB_%1$s_TAB_%2$s_IYMAL_ITEM_CLICK", tab, tag);

        recommendAdapter =
            new RecommendColsAdapter(getActivity(), items, 1, pageKeytag2);
        recommendAdapter.setInHeaderOrFooter(true);
        recommendAdapter.setItemClickEvtID(pageKeytag3);
        recommendAdapter.setSourceEvtData(
            new SourceEvtData("Lib_FavMusic_MyPlaylists_YMAL", "Lib_FavMusic_MyPlaylists_YMAL"));
        recommendAdapter.initTrackPointData(
            recommendRecyclerView,
            pageKeytag,
            null,
            true);

        recommendRecyclerView.setAdapter(recommendAdapter);
      } else {
        recommendAdapter.setList(items);
      }

    } else {
      if (recommendFooter != null) {
        playlistAdapter.removeFooterView(recommendFooter);
      }
    }
  }

  private void updateTrackCount(int count) {
    // The top operation bar is hidden while there are no playlists.
    tovMyPlaylist.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    tovMyPlaylist.setTvTrackCount(formatTrackCountText(count));
  }

  @Override
  public void onClick(View v) {
    // prevent fast click
    long time = System.currentTimeMillis() - lastClickTime;
    if (time > 0 && time < 1000) {
      return;
    }
    lastClickTime = System.currentTimeMillis();
    switch (v.getId()) {
      case R.id.rl_header_create:
        EvlTracker.getInstance()
            .reportClick("LIB_TAB_FAVOURITEMUSIC_TAB_MYPLAYLISTS_BUT_NEWPLAYLIST_CLICK");
        openCreateDialog();
        break;
      case R.id.bt_empty_tx:
        EvlTracker.getInstance()
            .reportClick("LIB_TAB_FAVOURITEMUSIC_TAB_MYPLAYLISTS_BUT_CREATENEW_CLICK");
        openCreateDialog();
        break;
    }
  }

  long lastClickTime = 0;

  @Nullable
  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    // A kept rootView is detached from its old parent before it is returned, since a view cannot
    // be added to two parents. ButterKnife binds only on the first inflation, so the bound fields
    // keep pointing at the same views.
    if (null == rootView) {
      rootView = inflater.inflate(R.layout.fragment_library_my_playlist, container, false);
      ButterKnife.bind(this, rootView);
    } else {
      ViewGroup parent = (ViewGroup) rootView.getParent();
      if (null != parent) {
        parent.removeView(rootView);
      }
    }
    return rootView;
  }

  /**
   * Clears both adapters' tracking data and the scroll listeners, then drops the callbacks.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (playlistAdapter != null) {
      playlistAdapter.clearTrackPointAllViewsData();
    }
    if (recommendAdapter != null) {
      recommendAdapter.clearTrackPointAllViewsData();
    }
    if (recyclerView != null) {
      recyclerView.clearOnScrollListeners();
    }
    scrollListener = null;
    dialogListener = null;
    recommendCallback = null;
  }

  /**
   * Removes both headers from the adapter. The create header is discarded, while the empty header
   * is kept for reuse. needsReload is reset so the next onPageShow rebuilds.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (tovMyPlaylist != null) {
      tovMyPlaylist.setOnChildBtnClickListener(null);
    }
    if (playlistAdapter != null && createHeader != null) {
      playlistAdapter.removeHeaderView(createHeader);
    }
    if (playlistAdapter != null && emptyHeader != null) {
      playlistAdapter.removeHeaderView(emptyHeader);
    }
    createHeader = null;
    needsReload = false;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Reports the empty-state impression on each pause after the first, only while the empty
    // header is the first child of the header layout.
    if (hasPaused && emptyHeader != null && playlistAdapter.hasHeaderLayout()) {
      View visibleHeader = playlistAdapter.getHeaderLayout().getChildAt(0);
      if (visibleHeader == emptyHeader) {
        EvlTracker.getInstance()
            .reportImpress("LIB_TAB_FAVOURITEMUSIC_TAB_MYPLAYLISTS_BUT_CREATENEW_IMPRESS");
      }
    }
    hasPaused = true;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Builds "LIB_TAB_FavouriteMusic_TAB_MyPlaylists_VISIT" and reports it on every resume.
    String visitKey = String.format("LIB_TAB_%1$s_TAB_%2$s_VISIT", "FavouriteMusic", "MyPlaylists");
    EvlTracker.getInstance().reportVisit(visitKey);
  }

  @Override
  public void onStop() {
    super.onStop();
    // Dismisses the create dialog and drops it whenever the fragment stops.
    if (createDialog != null) {
      createDialog.dismiss();
      createDialog = null;
    }
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Hides the top bar until onPageShow supplies the real count.
    updateTrackCount(0);
    tovMyPlaylist.setOnChildBtnClickListener(this);
    playlists = new ArrayList<>();
    recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
    playlistAdapter =
        new UserColCommonAdapter(
            view.getContext(),
            R.layout.item_lib_favourites_my_create_layout,
            playlists,
            "playlist_my_playlist");
    playlistAdapter.setImageScene("_120_120.");
    playlistAdapter.setItemClickEvtID(
        String.format("LIB_TAB_%1$s_TAB_%2$s_ITEM_CLICK", "FavouriteMusic", "MyPlaylists"));

    playlistAdapter.setSourceEvtData(
        new SourceEvtData("Lib_FavMusic_MyPlaylists", "Lib_FavMusic_MyPlaylists"));
    recyclerView.setAdapter(playlistAdapter);
    // Registers the list and adapter with the tracking session under
    // "LIB_TAB_FavouriteMusic_TAB_MyPlaylists".
    getTrackSession()
        .bindSingleAdapter(
            recyclerView,
            playlistAdapter,
            String.format("LIB_TAB_%1$s_TAB_%2$s", "FavouriteMusic", "MyPlaylists"),
            null);
  }

  @Override
  public void onPageShow() {
    super.onPageShow();
    // Returns at once after a load until a callback, an event or onDestroyView clears the flag.
    if (needsReload) {
      return;
    }
    needsReload = true;
    // Refills the shared list in place from the local cache; without a cache the list stays empty
    // and the empty-state header is shown.
    playlists.clear();
    LocalColCache cache = UserManager.getInstance().getLocalColCache();
    if (cache != null) {
      playlists.addAll(cache.getCols());
    }
    updateTrackCount(playlists.size());
    if (playlistAdapter != null) {
      playlistAdapter.setList(playlists);
    }
    // Headers depend on the refreshed list, so they are updated after it; recommendations and the
    // sync follow.
    updateHeaderViews();
    loadRecommendations();
    syncLocalCols();
  }

  /**
   * Forwards the paused state to both adapters, skipping any not yet created.
   */
  @Override
  public void setTrackPaused(boolean paused) {
    if (playlistAdapter != null) {
      playlistAdapter.resetTrackView(paused);
    }

    if (recommendAdapter != null) {
      recommendAdapter.resetTrackView(paused);
    }
  }

  /**
   * Forwards the active state to both adapters as a visibility check.
   */
  @Override
  public void setTrackActive(boolean active) {
    if (playlistAdapter != null) {
      playlistAdapter.checkVisibility(active);
    }
    if (recommendAdapter != null) {
      recommendAdapter.checkVisibility(active);
    }
  }
}
