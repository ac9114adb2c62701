/*
 * Shows the user's favourite songs from the UserManager favourite cache in a RecyclerView, with
 * one recommendation group mixed in, a play-all and edit toolbar, and an empty or login header.
 * When the host is AddMusicToMyPlaylistActivity the fragment runs in add mode: it uses the host's
 * adapter, hides songs already in that playlist, and skips recommendations and the toolbar.
 * onPageShow drives each load by calling refreshContent and then loadRecommendations. The loading
 * flag makes later onPageShow calls no-ops until onDataChanged clears it. Favourite, login and
 * logout bus events and adapter callbacks call onDataChanged.
 */
package com.obrerel.ui.library.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayCheckerTempBean;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.kit.custom.SelectedEditDialog;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.kit.widget.boomkit.LibraryTopOperationView;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.RecommendMusicGroup;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.library.activity.AddMusicToMyPlaylistActivity;
import com.obrerel.ui.library.activity.LibraryFavouriteMusicActivity;
import com.obrerel.ui.library.adapter.LocalMusicCommonAdapter;
import com.obrerel.ui.library.helper.LibraryRecommendHelper;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.ads.InterstitialAdManager;
import app.core.ActionCallback;
import app.core.BaseAdFragment;
import app.evl.tracking.EvlTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class LibMyFavouritesSongsFragment extends BaseAdFragment
    implements View.OnClickListener, LibraryTopOperationView.ChildBtnClickListener {

  @BindView(R.id.tov_fav_music)
  LibraryTopOperationView tovFavMusic;

  @BindView(R.id.recycler)
  RecyclerView recyclerView;

  public LocalMusicCommonAdapter adapter;
  private BaseActivity activity;
  private SourceEvtData sourceEvtData;
  private List<Music> songs = new ArrayList<>();
  /**
   * Read from the arguments. When true, onViewCreated starts the first load itself. It is also
   * passed on when reporting the favourite view.
   */
  private boolean isFirstCreateTab;
  /**
   * Set by onPageShow and cleared only in onDataChanged, so a page shown again keeps its current
   * list until a change event arrives.
   */
  private boolean loading; // data loading
  View emptyHeaderView;
  TextView emptyButton;
  TextView emptyText;

  @BindView(R.id.loading_progressbar_stub)
  ViewStub loadBar;

  private View loadingView;
  /**
   * List index where the recommendation group goes once the list holds more than ten entries.
   */
  private final int recommendPosition = 10;

  /**
   * One group object is reused, so new results replace the group already in the list rather than
   * adding a second one.
   */
  private RecommendMusicGroup recommendGroup;
  /**
   * False on the first onInvisible, so no empty-button impression is reported for that first call.
   */
  boolean hasShownBefore;

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // ButterKnife fills the @BindView fields here, before onViewCreated reads recyclerView,
    // tovFavMusic and loadBar.
    View rootView = inflater.inflate(R.layout.fragment_lib_myfavourites_songs_layout, null);
    ButterKnife.bind(this, rootView);
    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // One observer serves three bus events: favourite change, logout and login success. Observing
    // with this ties delivery to the fragment's lifecycle.
    Observer<String> observer =
        new Observer<String>() {
          @Override
          public void onChanged(String s) {
            onDataChanged();
          }
        };
    LiveEventBus.get("notification_favorite_change", String.class).observe(this, observer);
    LiveEventBus.get("mymusic.broadcast.filter.user.log.out", String.class).observe(this, observer);
    LiveEventBus.get("mymusic.broadcast.filter.login.success", String.class).observe(this, observer);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Throws ClassCastException if the host activity is not a BaseActivity.
    activity = (BaseActivity) context;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    Bundle bundle = getArguments();
    if (bundle != null) {
      isFirstCreateTab = bundle.getBoolean("isFirstCreateTab");
      sourceEvtData = (SourceEvtData) bundle.getSerializable("sourceEvtData");
    }

    if (isAddMode()) {
      AddMusicToMyPlaylistActivity addActivity = (AddMusicToMyPlaylistActivity) activity;
      adapter = addActivity.createAdapter(addActivity, songs);
    } else {
      // Reload the list when the adapter reports a change
      ActionCallback actionCallback =
          new ActionCallback() {
            @Override
            public void onAction(Object flag) {
              onDataChanged();
            }
          };

      adapter =
          new LocalMusicCommonAdapter(
              activity,
              R.layout.item_local_edit_song,
              songs,
              2,
              null,
              null,
              null,
              actionCallback,
              null, false);

      adapter.setItemClickEvtID(
          String.format(
              "LIB_TAB_%1$s_TAB_%2$s_ITEM_CLICK",
              "FavouriteMusic",
              "Songs"));
      getTrackSession()
          .bindSingleAdapter(
              recyclerView,
              adapter,
              String.format(
                  "LIB_TAB_%1$s_TAB_%2$s",
                  "FavouriteMusic",
                  "Songs"),
              null);

      // Makes sure there is an object to carry the fixed download, click and sing sources below,
      // even when the arguments held none.
      if (sourceEvtData == null) {
        sourceEvtData = new SourceEvtData();
      }
      sourceEvtData.setDownloadSource("Lib_FavMusic_Songs");
      sourceEvtData.setClickSource("Lib_FavMusic_Songs");
      sourceEvtData.setSingSource("Favourites_Songs");
      adapter.setSourceEvtData(sourceEvtData);

      adapter.setShowBoomsing(true);
      adapter.addChildClickViewIds(R.id.txtMore, R.id.imgChangeBatch);
      adapter.setOnItemChildClickListener(
          new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(
                BaseQuickAdapter adapter, View view, int position) {
              // getViewByPosition counts header rows, so the position is shifted by the header
              // count; with one header present, row 10 becomes 11. A visible progress bar means a
              // batch request is already running, so further taps are ignored.
              if (view.getId() == R.id.txtMore || view.getId() == R.id.imgChangeBatch) {
                position = position + adapter.getHeaderLayoutCount();
                ImageView imgChangeBatch = (ImageView) adapter.getViewByPosition(position, R.id.imgChangeBatch);
                ProgressBar proBarChangeBatch = (ProgressBar) adapter.getViewByPosition(position, R.id.proBarChangeBatch);
                if (proBarChangeBatch.getVisibility() == View.VISIBLE) return;
                imgChangeBatch.setVisibility(View.INVISIBLE);
                proBarChangeBatch.setVisibility(View.VISIBLE);
                LibraryRecommendHelper.loadRecommendMusics(disposables, recommendCallback);
              }
            }
          });
    }

    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL,
        false));

    adapter.setRecyclerView(recyclerView);
    recyclerView.setAdapter(adapter);

    // Hides the toolbar until songs have been loaded.
    updateHeaderVisibility(0);

    tovFavMusic.setOnChildBtnClickListener(this);

    // The first created tab loads its data right away
    if (isFirstCreateTab) {
      onPageShow();
    }
  }

  /**
   * Once set, loadRecommendations never fetches from the network again; later loads reuse
   * recommendGroup or fall back to local musics.
   */
  boolean recommendRequested = false;

  /**
   * Fills the two placeholders; for example, LIB_TAB_%1$s_TAB_%2$s_VISIT becomes
   * LIB_TAB_FavouriteMusic_TAB_Songs_VISIT.
   */
  private void trackEvent(String event, String name){
    String tabName = "FavouriteMusic";
    String subTabName = "Songs";
    event = String.format(event, tabName, subTabName);
    EvlTracker.getInstance().reportAction(event, name);
  }

  /**
   * showLoadingView(true) is only called right after recommendRequested is set, so the stub is
   * inflated at most once. It is not shown at all when the list is empty.
   */
  private void showLoadingView(boolean show) {
    if (show && !adapter.getData().isEmpty()) {
      loadingView = loadBar.inflate();
      loadingView.setVisibility(View.VISIBLE);
    } else {
      if (loadingView != null) loadingView.setVisibility(View.GONE);
    }
  }

  @Override
  public void onVisible() {
    super.onVisible();
    if (!isAddMode()) {
      trackEvent("LIB_TAB_%1$s_TAB_%2$s_VISIT", "VISIT");
    }
  }

  @Override
  public void onInvisible() {
    super.onInvisible();
    // The impression is reported on hide only when the empty header and its button are showing:
    // discovery when logged in, login otherwise.
    if (hasShownBefore && emptyHeaderView != null&&adapter.hasHeaderLayout()&&
        emptyButton!=null&&emptyButton.getVisibility()==View.VISIBLE){
      if (UserManager.getInstance().isLoggedIn()){
        trackEvent("LIB_TAB_%1$s_TAB_%2$s_BUT_DISCOVERY_IMPRESS", "IMPRESS");
      }else {
        trackEvent("LIB_TAB_%1$s_TAB_%2$s_BUT_LOGIN_IMPRESS", "IMPRESS");
      }
    }
    hasShownBefore = true;
  }

  @Override
  public void onPageShow() {
    super.onPageShow();
    if (loading) {
      return;
    }
    loading = true;
    // Songs must be filled before recommendations, because addRecommendGroup places the group by
    // the current list size.
    refreshContent();
    loadRecommendations();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The edit dialog is a shared instance tied to the activity, so it is closed here along with
    // the adapter's receiver and tracking data.
    SelectedEditDialog.getInstance(getActivity()).dismissDialog();
    if (adapter != null){
      adapter.unRegisterReceiver();
      adapter.clearTrackPointAllViewsData();
    }
    if (recyclerView != null) recyclerView.clearOnChildAttachStateChangeListeners();
    recommendCallback = null;
  }

  @Override
  public void onLeftClick() {
    trackEvent("LIB_TAB_%1$s_TAB_%2$s_BUT_PLAYALL_CLICK", "CLICK");
    List<MusicFile> musics = MusicFile.newMusicFiles(songs);
    PlayCheckerTempBean bean = PalmMusicPlayer.getInstance().checkAndPlayList(musics, 2, null, sourceEvtData);
    int result = bean.getResult();
    if (result == 0) {
      PalmMusicPlayer.openPlayerScreen(activity, bean);
    } else if (result == -1) {
      if (getActivity() == null
          || getActivity().isDestroyed()
          || getActivity().isFinishing()) return;
      ToastUtils.showToastResId(R.string.song_egional_copyright_issues);
    }
    InterstitialAdManager.getInstance().triggerInterstitialDefault();
  }

  @Override
  public void onRightClick(int flag) {
    ActionCallback actionCallback = new ActionCallback() {
      @Override
      public void onAction(Object object) {
        onDataChanged();
      }
    };
    // The copy drops the recommendation group so that only favourites reach the edit dialog.
    // Stopping at the first match is enough because only one group is ever inserted.
    List<Music> selectList = new ArrayList<>(songs);
    for (ListIterator<Music> iterator = selectList.listIterator(); iterator.hasNext(); ) {
      if (iterator.next() instanceof RecommendMusicGroup) {
        iterator.remove();
        break;
      }
    }
    SelectedEditDialog.getInstance(getActivity())
       .show((BaseActivity) getActivity(), selectList, actionCallback, actionCallback, 2);
  }

  /**
   * Does nothing before the first onPageShow, since loading is still false; that first show
   * performs the load anyway.
   */
  private void onDataChanged() {
    if (loading) {
      loading = false;
      onPageShow();
    }
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.bt_empty_tx) {
      // Logged-in users leave this screen and jump to home; others get the login dialog.
      if (UserManager.getInstance().isLoggedIn()) {
        trackEvent("LIB_TAB_%1$s_TAB_%2$s_BUT_DISCOVERY_CLICK", "CLICK");
        if (activity != null) activity.onBackPressed();
        LiveEventBus.get("Jump_to_the_home_key").post(0);
      } else {
        trackEvent("LIB_TAB_%1$s_TAB_%2$s_BUT_LOGIN_CLICK", "CLICK");
        LoginDialogHelper.showLoginDialogForSource(activity, 2);
      }
    }
  }

  /**
   * onRecommend resets the inner recommend adapter's visibility tracking before the new songs
   * replace the old ones; onFinish only hides the loading view.
   */
  private LibraryRecommendHelper.RecommendCallback<Music> recommendCallback = new LibraryRecommendHelper.RecommendCallback<Music>() {
    @Override
    public void onRecommend(List<Music> musics) {
      LocalMusicCommonAdapter recommendAdapter = adapter.getInnerRecommendAdapter();
      if (recommendAdapter != null) {
        recommendAdapter.checkVisibility(false);
        recommendAdapter.resetTrackView(true);
      }
      showMusicList(musics);
    }

    @Override
    public void onItems(List<Music> musics) {
      showMusicList(musics);
    }

    @Override
    public void onFinish() {
      showLoadingView(false);
    }
  };

  private void showMusicList(List<Music> musics) {
    // Empty or null results leave the current group untouched.
    if (musics == null || musics.isEmpty()) return;
    if (recommendGroup == null) {
      recommendGroup = new RecommendMusicGroup();
    }
    recommendGroup.setMusics(musics);
    addRecommendGroup(recommendGroup);
  }

  /**
   * With 15 songs the group goes to index 10, replacing it if a group is already there, or
   * inserted otherwise. With 4 songs it replaces the last entry when that is a group, or is
   * appended. With 0 songs it is added alone. The favourite-view report runs on every call.
   */
  private void addRecommendGroup(RecommendMusicGroup group) {
    if (group != null) {
      int size = songs.size();
      if (size > recommendPosition) {
        if (songs.get(recommendPosition) instanceof RecommendMusicGroup) adapter.setData(recommendPosition, group);
        else adapter.addData(recommendPosition, group);
      } else if(size > 0){
        if (songs.get(size - 1) instanceof RecommendMusicGroup)
          adapter.setData(size - 1, group);
        else adapter.addData(group);
      }else {
        adapter.addData(group);
      }
    }
    if (activity instanceof LibraryFavouriteMusicActivity) {
      ((LibraryFavouriteMusicActivity) activity).reportFavouriteMusicView(isFirstCreateTab);
    }
  }

  private void loadRecommendations() {
    if (isAddMode()) return;
    // When offline or already fetched, a cached group is placed again; otherwise local musics are
    // loaded through the same callback.
    if (recommendRequested || !AppUtils3.isNetworkConnected()) {
      showLoadingView(false);
      if (recommendGroup != null) addRecommendGroup(recommendGroup);
      else LibraryRecommendHelper.loadLocalMusics(disposables, recommendCallback);
      return;
    }
    recommendRequested = true;
    showLoadingView(true);
    LibraryRecommendHelper.loadRecommendMusics(disposables, recommendCallback);
  }

  private void refreshContent() {
    // A logged-out user in normal mode gets an emptied list, a hidden toolbar and the login
    // invite.
    if (UserManager.getInstance().isLoggedIn() || isAddMode()) {
      loadFavouriteSongs();
      if (isAddMode()) {
        adapter.resetSelectStatusList();
      }
    } else {
      songs.clear();
      adapter.setList(null);
      updateHeaderVisibility(0);
      showEmptyView(true);
    }
  }

  private void loadFavouriteSongs() {
    songs.clear();
    boolean isAddMode = isAddMode();
    songs.addAll(UserManager.getInstance().getFavoriteCache().getMusics());
    if (isAddMode) {
      AddMusicToMyPlaylistActivity addActivity = (AddMusicToMyPlaylistActivity) activity;
      // removeAll compares with equals, so any favourite equal to a playlist song is hidden in add
      // mode.
      songs.removeAll(addActivity.getLocalPlaylistMusics());
    }
    adapter.setList(songs);
    updateHeaderVisibility(songs.size());
    showEmptyView(false);
  }

  private boolean isAddMode() {
    return activity instanceof AddMusicToMyPlaylistActivity;
  }

  private void showEmptyView(boolean loginInvite) {
    // A filled list only needs the header removed; the login invite always shows the header, even
    // if songs remain.
    if (!loginInvite && songs != null && !songs.isEmpty()) {
      if (emptyHeaderView != null) adapter.removeHeaderView(emptyHeaderView);
      return;
    }

    if (emptyHeaderView == null) {
      emptyHeaderView = View.inflate(activity, R.layout.header_you_mal_also_like_empty, null);
      emptyButton = emptyHeaderView.findViewById(R.id.bt_empty_tx);
      emptyText = emptyHeaderView.findViewById(R.id.empty_tx);
      emptyButton.setOnClickListener(this);
    }
    // The header is added only when there is none yet, so repeated calls never stack headers.
    if (adapter.getHeaderLayoutCount() == 0) adapter.addHeaderView(emptyHeaderView);

    if (loginInvite) {
      emptyButton.setText(R.string.log_in);
      emptyText.setText(R.string.library_fav_music_not_login);
      trackEvent("LIB_TAB_%1$s_TAB_%2$s_BUT_LOGIN_IMPRESS", "IMPRESS");
    } else {
      emptyButton.setText(R.string.discover);

      if (isAddMode()) {
        emptyText.setText(R.string.library_fav_music_add_no_songs);
      } else {
        emptyText.setText(R.string.library_fav_music_no_songs);
      }
      trackEvent("LIB_TAB_%1$s_TAB_%2$s_BUT_DISCOVERY_IMPRESS", "IMPRESS");
    }

    // The button is hidden in add mode.
    emptyButton.setVisibility(isAddMode() ? View.GONE : View.VISIBLE);
  }

  private void updateHeaderVisibility(int songsCount) {
    // The toolbar is hidden for an empty list or in add mode, so the count text is only built when
    // count is above zero.
    boolean isHide = songsCount == 0 || isAddMode();
    tovFavMusic.setVisibility(isHide ? View.GONE : View.VISIBLE);
    if (!isHide) tovFavMusic.setTvTrackCount(buildSongCountText(songsCount));
  }

  private String buildSongCountText(int songsCount) {
    if (getContext() == null) return "";
    // For 5 the plural string is used with {$targetNumber} replaced by "5"; for 1 the singular
    // string is used.
    String numStrSrc =
        songsCount > 1
            ? getContext().getString(R.string.replace_total_songs_count)
            : getContext().getString(R.string.replace_total_songs_count_single);
    return FormatUtils.replaceIfNotEmpty("{$targetNumber}", songsCount + "", numStrSrc);
  }

  @Override
  public void onCancel() {
    super.onCancel();
    if (adapter != null){
      // Redraws every row after the cancel event.
      adapter.notifyDataSetChanged();
    }
  }

  public static LibMyFavouritesSongsFragment newInstance(
      SourceEvtData sourceEvtData, boolean isFirstCreateTab) {
    LibMyFavouritesSongsFragment fragment = new LibMyFavouritesSongsFragment();
    Bundle bundle = new Bundle();
    bundle.putBoolean("isFirstCreateTab", isFirstCreateTab);
    // A null sourceEvtData is left out, and onViewCreated creates one in normal mode.
    if (sourceEvtData != null) bundle.putSerializable("sourceEvtData", sourceEvtData);
    fragment.setArguments(bundle);
    return fragment;
  }
}
