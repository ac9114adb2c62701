/*
 * Shows one collection, either a playlist or an album, with its songs, a header, a footer of
 * related collections and an optional native ad. readIntentExtras fills colId, localColId, colType
 * and editMode. loadData then takes one of three paths: a server detail fetch through loadDetail,
 * paged fetches through loadMusicPage, or the local cache through loadLocalCol. Each path ends in
 * applyDetail or loadLocalCol, which call initViews to inflate the header once and build the list,
 * footer, listeners and observers. Songs live in the shared musicPage cache, and edits in edit
 * mode are written back to LocalColCache. Most refresh methods return early until headView exists,
 * so they must not be relied on before the first detail is applied.
 */
package com.obrerel.ui.home.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jzvd.Jzvd;

import com.obrerel.biz.adc.AdcManager;
import com.obrerel.biz.adc.bean.BPAdNativeInfo;
import com.obrerel.biz.adc.ui.AdView;
import com.obrerel.biz.download.msg.MessageSender;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.biz.download.utils.DownloadStatusNotifier;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.function.CommonCodeApi;
import com.obrerel.kit.function.DialogHelper;
import com.obrerel.kit.function.LoadMoreFooterView;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.kit.widget.BlurCommonDialog.ColDetailDialogs;
import com.obrerel.model.Col;
import com.obrerel.model.ColDetail;
import com.obrerel.model.DownloadFile;
import com.obrerel.model.DownloadStatus;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.net.CollistBean;
import com.obrerel.model.net.CommonCode;
import com.obrerel.model.net.DetailColBean;
import com.obrerel.model.net.UpdateColPermissionBean;
import com.obrerel.model.net.UploadColBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.FavoriteCache;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.LinkedPageCache;
import com.obrerel.storage.cache.LocalColCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.home.adapter.DetailColCommonAdapter;
import com.obrerel.ui.home.adapter.RecommendColsAdapter;
import com.obrerel.ui.play.ChangeCoverActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AdUtils;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.PlayerTrackUtils;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.obrerel.vendor.video.BPJZVideoPlayer;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import ads.waterfall.AdLoader2;
import ads.waterfall.AdRequestListener;
import ads.AdAdapter;
import ads.AdResult;
import app.ads.AdEventReporter;
import app.ads.AdPlaybackUtil;
import app.ads.ExposureTracker;
import app.ads.InterstitialAdManager;
import app.coldetail.ColDetailActions;
import app.coldetail.ColDetailHeader;
import app.coldetail.ColDetailHeader2;
import app.coldetail.ColDetailHelper;
import app.content.CollectionRepository;
import app.manager.ActivityStack;
import app.core.ActionCallback;
import app.core.BackPressListener;
import app.core.BaseAdFragment;
import app.net.ApiClient;
import app.net.ErrorObserver;
import app.playbar.PlayBarFragment;
import skin.SkinManager;

import com.obrerel.lib.util.ActivityLauncher;
import com.obrerel.lib.util.ContentCodec;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import app.rx.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class DetailColActivity extends TransBaseActivity
    implements BackPressListener, View.OnClickListener {

  /**
   * Each stub below is inflated on first use by its show method, and the inflated view is kept in
   * a field so the stub is inflated only once.
   */
  @BindView(com.galviza.obrerel.lite.R.id.loading_progressbar_stub)
  ViewStub loadbar;

  @BindView(com.galviza.obrerel.lite.R.id.empty_layout_stub)
  ViewStub emptyLayout;

  @BindView(com.galviza.obrerel.lite.R.id.error_layout_stub)
  ViewStub errorLayout;

  @BindView(com.galviza.obrerel.lite.R.id.play_list_delete_layout_stub)
  ViewStub playlistDeletelayout;

  @BindView(com.galviza.obrerel.lite.R.id.edit_bottom_layout_stub)
  ViewStub editBottomLayout;
  /**
   * Set in initViews when the collection detail reports "T" for getIsRecommend. It selects the
   * recommended header stub, makes setEditMode return after storing the mode, and skips the
   * playlist sync observer.
   */
  boolean isRecommend = false;
  /**
   * True from the moment uploadIcon starts a cover upload until either upload callback runs.
   * loadData resets it to false.
   */
  boolean uploading = false;

  /**
   * selectAllImage, selectText and removeSelectedView are looked up again in the edit bottom bar
   * each time showEditBottom runs, so they stay null until edit mode shows that bar for the first
   * time.
   */
  ImageView selectAllImage;

  TextView selectText;

  TextView removeSelectedView;

  /**
   * The empty view is inflated from emptyLayout on the first showEmptyLayout call. Its two text
   * views are looked up again and their texts reset on every call.
   */
  View emptyView;

  TextView emptyTextView;

  TextView emptyButtonText;

  /**
   * The add-music entry in the list header row. setEditMode shows it only in edit mode with at
   * least one song, and deleteCallback hides it when a local collection becomes empty.
   */
  TextView addMusicView;

  View loadingView;

  View errorView;
  /**
   * Parent used by attachAdView when the ad is placed below the no-songs text instead of in the
   * adapter footer or the empty-playlist layout.
   */
  RelativeLayout listLayout;

  @BindView(com.galviza.obrerel.lite.R.id.container_play_ctrl_bar)
  FrameLayout containerPlayCtrlBar;
  /**
   * Found inside headView, not in the activity root, so it stays null until initViews has inflated
   * a header stub.
   */
  private RecyclerView recyclerView;
  private View footView;
  private RecyclerView footRecyclerView;
  private TextView footTitleView;
  /**
   * headView is null until initViews inflates a stub. setEditMode, refreshAdView, handleLoadError
   * and updateViewsVisibility use that null as their not-ready test. A non-null headStub makes
   * initViews return at once.
   */
  View headView;
  ViewStub headStub;
  private DetailColCommonAdapter musicAdapter;

  View deleteLayout;
  TextView deleteMessageView;
  View editBottomView;

  View favouriteLayout;
  View downloadAllLayout;
  View playDownloadLayout;
  ImageView favouriteIcon;
  View favouriteBg;
  TextView noSongsView;
  ImageView playAllIcon;
  ImageView downloadAllIcon;
  /**
   * Read from the "isAutoPlay" extra. It is checked after every successful page response in
   * loadMusicPage, not only the first, and starts playAll when true.
   */
  boolean autoPlay = false;
  Dialog shareDialog;
  /**
   * Scratch list for deleteCallback. It is filled with the marked songs, handed to
   * LocalColCache.removeSongs, and cleared before the callback returns.
   */
  private ArrayList<Music> selectedMusics = new ArrayList<>();
  /**
   * Paged store behind the song list, built with 30, the same count loadMusicPage asks the server
   * for. Its isReachedEnd and getPageCount drive the load-more listener.
   */
  private LinkedPageCache<Music> musicPage = new LinkedPageCache<>(30);
  public ImageView backButton;
  public TextView titleView;
  TextView songCountView;
  TextView playAllText;

  /**
   * 0 not edit model, 1 delete remove songs
   */
  private int editMode = 0;

  /**
   * 0 default, 1 for download
   */
  private int type = 0;

  /**
   * Adapter of the horizontal related-collections list in footView. initFootView creates it before
   * initListView, which reads it, so that call order must stay.
   */
  private RecommendColsAdapter recommendAdapter;
  /**
   * Created lazily by applySkin for non-recommended collections and null until then, which is why
   * most callers check it first. recommendHeaderHelper is the counterpart for the recommended
   * header.
   */
  ColDetailHeader headerHelper;
  ColDetailHeader2 recommendHeaderHelper;
  /**
   * Starts from the "colPrivateStatus" extra. togglePrivate treats 5 as private and 0 as public:
   * it shows the set_private toast after changing to 5 and set_public after changing to 0.
   */
  private int privateStatus;
  /**
   * Tracking model name passed to the adapters. loadData and applyDetail derive it the same way:
   * groupValue wins, then the visit source "Play_Home_L", then ALBUMDETAIL for colType 5 and
   * PLAYLISTDETAIL for all other types.
   */
  String modelName;

  String groupValue;

  /**
   * The Col passed in the "col" extra. loadMusicPage reads its recommendation engine fields, and
   * showPlaylistDeleted builds a fallback detail from it when the cache has none.
   */
  Col intentCol;
  /**
   * Set by loadLocalCol when LocalColCache reports a guest user. While it is true, a login-success
   * event finishes this screen.
   */
  private boolean localCacheOn = false;

  /**
   * @see Col
   */
  private int colType;

  /**
   * From the "isPlayerBottomHide" extra. loadData and leaving edit mode keep the play bar hidden
   * when it is set.
   */
  private boolean hidePlayerBottom;

  /**
   * colDetail comes from the latest server response, from the cache when none has arrived, or from
   * a finished upload. detail is reloaded from ItemCache by refreshDetail and onSongsAdded, so the
   * two can differ for a time.
   */
  private ColDetail colDetail;
  ColDetail detail;


  /**
   * Extras are read before loadData because loadData picks its load path from colId and
   * localColId. The play bar fragment and the full-screen observer are set up independently of the
   * data load.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.col_detail);
    ButterKnife.bind(this);
    super.createShareManagerDelayed();
    readIntentExtras();
    loadData();
    if (!pendingFlag) {
      AppUtils2.showNotificationDialog(this, MusicApplication.getInstance().isAttached());
    }
    // Puts the play control bar in its container under the tag PlayCtrlBarFragment.
    // commitAllowingStateLoss lets the commit go ahead even if the activity state was already
    // saved.
    getSupportFragmentManager()
        .beginTransaction()
        .replace(
            com.galviza.obrerel.lite.R.id.container_play_ctrl_bar,
            PlayBarFragment.newInstance(false),
            "PlayCtrlBarFragment")
        .commitAllowingStateLoss();

    observeExitFullScreen();
  }

  /**
   * Binds the title bar views inside the inflated header, so it must run after headStub.inflate.
   * Back, share and more all route through this activity's onClick.
   */
  private void bindHeaderViews() {
    backButton = headView.findViewById(com.galviza.obrerel.lite.R.id.btn_back);
    titleView = headView.findViewById(com.galviza.obrerel.lite.R.id.tvTitle);
    shareButton = headView.findViewById(com.galviza.obrerel.lite.R.id.ivShare);
    moreButton = headView.findViewById(com.galviza.obrerel.lite.R.id.ivMore);
    backButton.setOnClickListener(this);
    shareButton.setOnClickListener(this);
    moreButton.setOnClickListener(this);
    // A long click closes every screen but the main one. Returning false leaves the event unconsumed,
    // so the normal click handling still applies.
    backButton.setOnLongClickListener(
        new View.OnLongClickListener() {
          @Override
          public boolean onLongClick(View v) {
            ActivityStack.getInstance().finishAllExceptMain();
            return false;
          }
        });
  }

  /**
   * Binds the favourite, play-all and download-all controls from the same header. downloadProgress
   * and playAllLayout are assigned here and later toggled by updateDownloadIcon and
   * updatePlayButtons.
   */
  private void bindActionViews() {
    favouriteLayout = headView.findViewById(com.galviza.obrerel.lite.R.id.rlFavourite);
    favouriteIcon = headView.findViewById(com.galviza.obrerel.lite.R.id.lavFavourite);
    favouriteBg = headView.findViewById(com.galviza.obrerel.lite.R.id.vFavourite);

    noSongsView = headView.findViewById(com.galviza.obrerel.lite.R.id.no_songs);

    playAllLayout = headView.findViewById(com.galviza.obrerel.lite.R.id.llPlayAll);
    playAllText = headView.findViewById(com.galviza.obrerel.lite.R.id.tvPlayAll);
    downloadAllLayout = headView.findViewById(com.galviza.obrerel.lite.R.id.llDownloadAll);
    playDownloadLayout = headView.findViewById(com.galviza.obrerel.lite.R.id.llPlayDownload);
    playAllIcon = headView.findViewById(com.galviza.obrerel.lite.R.id.ivPlayAll);

    downloadAllIcon = headView.findViewById(com.galviza.obrerel.lite.R.id.ivDownloadAll);
    downloadProgress = headView.findViewById(com.galviza.obrerel.lite.R.id.pbDownloadAll);

    listLayout = headView.findViewById(com.galviza.obrerel.lite.R.id.rlList);
    playAllLayout.setOnClickListener(this);
    downloadAllLayout.setOnClickListener(this);
    favouriteIcon.setOnClickListener(this);
  }

  /**
   * Builds the song list on top of musicPage's item list, with footView as its footer. It
   * therefore requires initFootView to have run, and it leaves drag and edit state to match
   * editMode from the intent.
   */
  private void initListView() {
    recyclerView = headView.findViewById(com.galviza.obrerel.lite.R.id.ryvCol);
    // The recommend adapter keeps its own model name unless the model is
    // PLAYLISTSNEWRECOMMENDED_SONGS.
    if(!"PLAYLISTSNEWRECOMMENDED_SONGS".equals(modelName)) {
      recommendAdapter.modelName = modelName;
    }
    emptyPlaylistLayout = headView.findViewById(com.galviza.obrerel.lite.R.id.playlist_empty_layout);
    emptyPlaylistLayout.setVisibility(View.GONE);
    // The adapter starts with the list musicPage returns. Later loads hand it the current list
    // through setList.
    musicAdapter =
        new DetailColCommonAdapter(this,
                com.galviza.obrerel.lite.R.layout.item_detail_song, musicPage.getItems(), false, null,colId,localColId);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
    recyclerView.setLayoutManager(layoutManager);
    musicAdapter.setEditMode(editMode == 1);
    musicAdapter.setColType(colType);
    // With no source data from the intent, a default tagged AlbumDetail or PlaylistDetail is made
    // from colType. Given data keeps its own download source unless that source is "Other". The
    // sing source is overwritten in every case.
    SourceEvtData data = getSourceData();
    if (null == data) {
      if (colType == 5) {
        data = new SourceEvtData("AlbumDetail ", "AlbumDetail", null, "AlbumDetail");
        data.setClickSource("AlbumDetail");
      } else {
        data = new SourceEvtData("PlaylistDetail ", "PlaylistDetail", null, "PlaylistDetail");
        data.setClickSource("PlaylistDetail");
      }
    } else {
      if ("Other".equals(data.getDownloadSource())) {
        if (colType == 5) {
          data.setDownloadSource("AlbumDetail");
          data.setClickSource("AlbumDetail");
        } else {
          data.setDownloadSource("PlaylistDetail");
          data.setClickSource("PlaylistDetail");
        }
      }
    }
    if (colType == 5) {
      data.setSingSource("AlbumDetail");
    } else {
      data.setSingSource("PlaylistDetail");
    }
    musicAdapter.setSourceEvtData(data);
    // Dragging to reorder is only possible in edit mode 1. dragListener persists the new order
    // when a drag ends.
    if (editMode == 1) {
      musicAdapter.getDraggableModule().setDragEnabled(true);
    } else {
      musicAdapter.getDraggableModule().setDragEnabled(false);
    }
    // The footer is added before the adapter is attached. It holds the related-collections strip,
    // which stays hidden until loadRelatedCols decides to show it.
    musicAdapter.addFooterView(footView);
    recyclerView.setAdapter(musicAdapter);
    recyclerView.scrollToPosition(0);
    emptyPlaylistLayout.setVisibility(View.GONE);
    musicAdapter.setTrackPointShow(recyclerView, recommendAdapter, modelName, null, null);
      // A header row carries the song count text and the add-music entry, both of which
      // refreshHeader and setEditMode update later.
      View recyclerHeadView = View.inflate(this, R.layout.playlist_head_view_layout, null);
      songCountView = recyclerHeadView.findViewById(R.id.tvSongCount);
      addMusicView = recyclerHeadView.findViewById(R.id.tvAddHasMusic);
      addMusicView.setOnClickListener(this);
      musicAdapter.addHeaderView(recyclerHeadView);

  }

  /**
   * Inflates the related-collections footer hidden. Both the "more" title and the next arrow open
   * the artist page through openArtistDetail.
   */
  private void initFootView() {
    footView = View.inflate(this, R.layout.playlist_foot_view_layout, null);
      footView.setVisibility(View.GONE);
    footTitleView = footView.findViewById(R.id.title_text);
    footView
        .findViewById(R.id.title_more_tt)
        .setOnClickListener(
            (view) -> {
              onTitleMoreClick(view);
            });
    footView
        .findViewById(R.id.next_iv)
        .setOnClickListener(
            (view) -> {
              onNextClick(view);
            });
    footRecyclerView = footView.findViewById(com.galviza.obrerel.lite.R.id.lib_myfavorites_recycler);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    footRecyclerView.setLayoutManager(linearLayoutManager);

    // Passes 5 for albums and 2 for every other collection type. applyDetail later updates this
    // through updateColType.
    recommendAdapter = new RecommendColsAdapter(this, new ArrayList<>(), colType != 5 ? 2 : colType);
    recommendAdapter.setInHeaderOrFooter(true);
    footRecyclerView.setAdapter(recommendAdapter);
  }

  /**
   * Adds the list behaviours that need musicAdapter and recyclerView. It runs once from initViews,
   * after initListView.
   */
  private void initListeners() {
    recyclerView
        .getViewTreeObserver()
        .addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
              @Override
              public void onGlobalLayout() {
                // Stops any scroll started by the first layout pass, then removes itself so it
                // runs only once.
                recyclerView.stopScroll();
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
              }
            });

    musicAdapter.getDraggableModule().setSwipeEnabled(false);
    musicAdapter.getDraggableModule().setOnItemDragListener(dragListener);
    musicAdapter
        .getDraggableModule()
        .getItemTouchHelperCallback()
        .setSwipeMoveFlags(48);
    // When musicPage reports the end, the footer is set to its end state. Otherwise the current
    // page count is passed as the start of the next fetch.
    musicAdapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());
    musicAdapter
        .getLoadMoreModule()
        .setOnLoadMoreListener(
            new OnLoadMoreListener() {
              @Override
              public void onLoadMore() {
                if (musicPage.isReachedEnd()) {
                  musicAdapter.getLoadMoreModule().loadMoreEnd(true);
                } else {
                  loadMusicPage(musicPage.getPageCount());
                }
              }
            });

    // The system touch slop in pixels, used as the minimum first vertical scroll that triggers the
    // ad request.
    int mTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

    if (scrollListener == null) {
        // A collection known only by its local id returns here, so no scroll listener is added for
        // it.
        if (TextUtils.isEmpty(colId) && !TextUtils.isEmpty(localColId)) {
            return;
        }
      scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
          super.onScrolled(recyclerView, dx, dy);
          // adRequest being null and firstScroll being true together mean the first qualifying
          // scroll requests one ad, and later scrolls do nothing.
          if (adRequest == null && firstScroll && dy >= mTouchSlop) {
            firstScroll = false;
            loadAd();
          }
        }


      };
    }
    recyclerView.addOnScrollListener(scrollListener);
  }

  private void onTitleMoreClick(View view) {
    openArtistDetail();
  }

  private void onNextClick(View view) {
    openArtistDetail();
  }

  /**
   * Only albums open an artist page. The artist id comes from the cached collection detail, and
   * nothing happens when that detail or its artist is missing.
   */
  private void openArtistDetail() {
    if (TextUtils.isEmpty(colId)) return;
    if (colType == 5) {
      Col col = ItemCache.getInstance().loadColDetail(colId, localColId);
      if (col != null && col.getArtist() != null) {
        SourceEvtData data = new SourceEvtData("AlbumDetail", "AlbumDetail ");
        // The artist's getColID value is turned into a String by concatenation with "".
        ArtistsDetailActivity.launch(this, "" + col.getArtist().getColID(), data, 1);
      }
    }
  }

  /**
   * Builds the callbacks that showMoreMenu hands to the detail dialog. addCallback switches to
   * edit mode, and reportCallback opens the report confirmation.
   */
  private void initCallbacks() {
    addCallback =
        new ActionCallback() {
          @Override
          public void onAction(Object data) {
            setEditMode(1);
          }
        };
    favouriteCallback =
        new ActionCallback() {

          @Override
          public void onAction(Object data) {
            // Recolours the favourite icon from FavoriteCache for colDetail's id. With no cache it
            // leaves the icon unchanged.
            FavoriteCache cache = UserManager.getInstance().getFavoriteCache();
            if (cache == null) return;
            if (cache.isFavorite(colDetail.getColID(), "COL")) {
              favouriteIcon.setImageResource(com.galviza.obrerel.lite.R.drawable.btn_favorite_p);
            } else {
              favouriteIcon.setImageResource(com.galviza.obrerel.lite.R.drawable.btn_favorite_n);
            }
          }
        };
    noopCallback = new ActionCallback() {
      @Override
      public void onAction(Object data) {

      }
    };
    reportCallback =
        new ActionCallback() {
          @Override
          public void onAction(Object data) {
            showReportDialog();
          }
        };
  }


  /**
   * Picks modelName, then chooses where the list comes from. A logged-in user with a local
   * collection whose publish status is 1 sends a sync message and shows the local copy. A
   * collection with only a local id shows the local copy. Everything else goes to loadDetail. Only
   * that last path sets the play bar visibility here.
   */
  private void loadData() {
    if (!TextUtils.isEmpty(groupValue)) {
      modelName = groupValue;
    } else {
      if (getSourceData() != null
          && "Play_Home_L".equals(getSourceData().getVisitSource())) {
        modelName = "DET_PLAYER_LEFT_YMAL_ENT";
      } else if (colType == 5) {
        modelName = "ALBUMDETAIL";
      } else {
        modelName = "PLAYLISTDETAIL";
      }
    }
    // Resets the update timestamp and the upload flag before a fresh load.
    lastUpdateTime = 0;
    uploading = false;
    if (UserManager.getInstance().isLoggedIn() && !TextUtils.isEmpty(localColId)) {
      LocalColCache sync = UserManager.getInstance().getLocalColCache();
      if(null!=sync){
      Col sc = sync.getCol(localColId);
      // In this case the sync message is sent and the local copy is shown at once; the server is
      // not asked here.
      if (sc != null
          && sc.getPublishStatus() == 1) {
        MessageSender.sendColSync(UserManager.getInstance().getCurrentUid(), localColId);
        loadLocalCol();
        return;
      }
      }
    }
    if (TextUtils.isEmpty(colId) && !TextUtils.isEmpty(localColId)) {
      loadLocalCol();
      return;
    }

    loadDetail(0);
    if (hidePlayerBottom) {
      hidePlayerBar();
    } else {
      showPlayerBar();
    }
  }

  /**
   * Registers every event observer against this activity's lifecycle through
   * LiveEventBus.observe(this, ...). It is called once, from initViews, after the adapters and
   * header views exist.
   */
  private void registerObservers() {
    DownloadStatusNotifier.observe(
        this,
        new Observer<DownloadStatus>() {
          @Override
          public void onChanged(DownloadStatus ds) {
            // Forwards download status changes to onDownloadStatusChanged, which ignores songs not
            // in this list.
            onDownloadStatusChanged(ds.getDownloadFile(), ds.getAction());
          }
        });

    LiveEventBus.get("notification_broadcast_action_ad_music_play_or_pause", Boolean.class)
        .observe(this, this::setAdMute);

    // Two observers watch the login-success event. This one finishes a guest-mode local screen;
    // the one below reloads page 0. Both run on each event.
    LiveEventBus.get("mymusic.broadcast.filter.login.success", String.class)
        .observe(
            this,
            s -> {
              if (isFinishing()) {
                return;
              }
              if (localCacheOn) {
                localCacheOn = false;
                finish();
              }
            });

    LiveEventBus.get("playing.status.changed.action", String.class)
        .observe(
            this,
            s -> {
              // Refreshes the play-all icon whenever the playing status changes.
              playStatusCallback.onAction(null);
            });

    LiveEventBus.get("mymusic.broadcast.filter.login.success", String.class)
        .observe(
            this,
            s -> {
              showLoading(true);
              loadMusicPage(0);
            });

    // A cover picked elsewhere arrives as an IconChangeEvent, and its path and flag go to
    // uploadIcon.
    LiveEventBus.get("notification_change_header_icon_img_response", IconChangeEvent.class)
        .observe(
            this,
            event -> {
              String iconPath = event.iconPath;
              uploadIcon(iconPath, event.success);
            });

    // Recommended collections skip this observer. For the synced collection it copies the icon,
    // banner and colour fields onto detail and colDetail, then redraws through refreshDetail.
    if (!isRecommend) {
      LiveEventBus.get("notification_sync_my_playlist", Col.class)
          .observe(
              this,
              new Observer<Col>() {
                @Override
                public void onChanged(Col col) {
                  if (isFinishing()) return;
                  // Only a sync for the collection currently shown, matched by server id, changes
                  // this screen.
                  if (TextUtils.equals(detail.getColID(), col.getColID())) {
                    detail.setSmIconID(col.getSmIconIdOrLowIconId());
                    detail.setBigIconID(col.getBigIconID());
                    detail.setBannerID1(col.getBannerID1());
                    detail.setPicColor(col.getPicColor());
                    if (colDetail != null) {
                      colDetail.setSmIconID(col.getSmIconIdOrLowIconId());
                      colDetail.setBigIconID(col.getBigIconID());
                      colDetail.setBannerID1(col.getBannerID1());
                      colDetail.setPicColor(col.getPicColor());
                    }
                    needRefresh = true;
                    refreshDetail();
                  }
                }
              });
    }
  }

  /**
   * Maps a download broadcast to an icon state for updateDownloadIcon. Add-to-queue and start map
   * to 1, finish to 2, cancel to 0, and any other action is ignored. Files whose item id isn't in
   * musicPage are dropped before the mapping.
   */
  public void onDownloadStatusChanged(DownloadFile downloadFile, String action) {
    if (musicPage == null) return;
    if (downloadFile == null) return;
    boolean ok = false;
    List<Music> musicList = musicPage.getItems();
    for (Music music : musicList) {
      if (music.getMusicID().equals(downloadFile.getItemID())) {
        ok = true;
        break;
      }
    }
    if (!ok) return;
    if (action.equals("BROADCAST_DOWNLOAD_ADD_QUEUE_ACTION")) {
      updateDownloadIcon(downloadFile, 1);

    } else if (action.equals("BROADCAST_DOWNLOAD_START_ACTION")) {
      updateDownloadIcon(downloadFile, 1);

    } else if (action.equals("BROADCAST_DOWNLOAD_FIN_ACTION")) {
      updateDownloadIcon(downloadFile, 2);

    } else if (action.equals("BROADCAST_DOWNLOAD_CANCEL_ACTION")) {
      updateDownloadIcon(downloadFile, 0);
    }
  }

  /**
   * Opens the collection menu only when colDetail exists. An unsynced collection asks a logged-out
   * user to log in first.
   */
  private void showMoreMenu() {
    if (colDetail == null) return;
    if (!colDetail.isSynced() && !UserManager.getInstance().isLoggedIn()) {
      LoginDialogHelper.showLoginDialogForSource(this, 2);
      return;
    }
    // The menu opens when the loading view was never inflated, or when it is hidden and no overlay
    // fragment is on fragmentStack.
    if (loadingView == null
        || ((loadingView.getVisibility() == View.INVISIBLE
            || loadingView.getVisibility() == View.GONE)
        && fragmentStack.size() == 0)) {
      // The dialog is fed the cached detail, not colDetail, and is skipped when the cache has no
      // entry for colId or localColId.
      ColDetail detail = ItemCache.getInstance().loadColDetail(colId, localColId);
      if (null == detail) {
        return;
      }
      ColDetailDialogs.showColDetailDialog(
          this,
          detail,
          favouriteCallback,
          addCallback,
          noopCallback,
          reportCallback,
          new ActionCallback() {
            @Override
            public void onAction(Object data) {
              togglePrivate();
            }
          },privateStatus,null);
    }
  }

  /**
   * The status string sent to the server is "F" when privateStatus is 5 and "T" otherwise.
   * Collections whose songs are all local, or that have no server id, are flipped only locally.
   */
  private void togglePrivate() {
    String status = privateStatus == 5 ? "F" : "T";
    if (UserManager.getInstance().getLocalColCache().isAllLocalSongs(detail.getLocalColID())
        || TextUtils.isEmpty(detail.getColID())) {

      // Worked example: privateStatus 5 gives newStatus 0 and the set_public toast; privateStatus
      // 0 gives 5 and set_private. deleteCallback ignores its argument and removes the songs
      // currently marked in the adapter's selection map.
      int newStatus = privateStatus == 5 ? 0 : 5;
      deleteCallback.onAction(detail.getDescr());
      UserManager.getInstance().getLocalColCache().updatePublicStatus(detail, newStatus);
      privateStatus = newStatus;
      if (privateStatus == 5) {
        ToastUtils.showToastResId(R.string.set_private);
      } else {
        ToastUtils.showToastResId(R.string.set_public);
      }

    } else {
      // Collections with a server id and server songs go to updateColPermission, which stores the
      // status the server returns.
      updateColPermission(this, detail, status);
    }
  }

  /**
   * On success it shows the server message, then copies the collection's public status from the
   * response into privateStatus and LocalColCache. This happens only when the cache still holds
   * the detail. A failure shows the error description.
   */
  private void updateColPermission(Activity activity, Col col, String status) {
    ApiClient.getMainApi().updateColPermission(status, col.getLocalColID(), col.getColID())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new ErrorObserver<UpdateColPermissionBean>() {
          @Override
          protected void onFailure(ResultException e) {
            ToastUtils.postToastText(e.getDesc());
          }

          @Override
          protected void onData(UpdateColPermissionBean bean) {
            ToastUtils.postToastText(bean.getDesc());
            ColDetail colDetail = ItemCache.getInstance().loadColDetail(col.getColID(), col.getLocalColID());
            if (colDetail != null) {
              privateStatus = bean.getCol().getColPublicStatus();
              UserManager.getInstance().getLocalColCache()
                  .updatePublicStatus(colDetail, bean.getCol().getColPublicStatus());
            }
          }
        });
  }

  /**
   * 广告加载监听
   */
  private static class AdLoadListener implements AdRequestListener, View.OnClickListener {
    /**
     * Holds the activity weakly so a pending ad request does not keep the screen reachable after
     * it closes.
     */
    private final WeakReference<DetailColActivity> activityRef;

    public AdLoadListener(DetailColActivity activity) {
      this.activityRef = new WeakReference<>(activity);
    }

    /**
     * A failed load leaves adRequest set, so loadAd makes no further request for this screen.
     */
    @Override
    public void onAdFailed() {
    }

    /**
     * Swaps in the newly loaded ad. It releases the previous adapter, shows the new one under the
     * placement tag and takes its video player and volume button. It then attaches listeners,
     * places the ad through refreshAdView and restarts the exposure tracker.
     */
    @Override
    public void onAdLoaded(AdResult result) {
      DetailColActivity activity = activityRef.get();
      if (activity == null || activity.isFinishing()) {
        return;
      }
      AdcManager.getInstance().releaseProcess(activity.adHolder);
      activity.adHolder = result.getAdapter();
      result.getAdapter().showWithTag(activity, "lite-playlist-detail");
      activity.adView = result.getAdapter().getView();
      if (activity.adView != null) {
        activity.videoPlayer = activity.adView.getVideoPlayer();
        activity.volumeButton = activity.adView.getVideoVoiceBt();
        activity.attachVideoListeners();
        // The same listener instance handles both the ad's close callback and its close view,
        // through onClick below.
        activity.adView.setCloseListener(this);
        View adCloseView = activity.adView.getCloseView();
        if (adCloseView != null) {
          adCloseView.setOnClickListener(this);
        }
      }
      activity.refreshAdView();
      ExposureTracker.stop(activity.adTracker);
      activity.adTracker = ExposureTracker.startForAd(result);
    }

    /**
     * Closing the ad detaches its container from the list and reports the close with the current
     * ad view and adapter.
     */
    @Override
    public void onClick(View v) {
      DetailColActivity activity = activityRef.get();
      if (activity != null && !activity.isFinishing()) {
        activity.removeAdFooter();
        // ADC closed
        AdEventReporter.onAdViewClosed(activity.adView, activity.adHolder);
      }
    }
  }

  /**
   * 移除广告视图底部
   */
  private void removeAdFooter() {
    // The ad is detached from whichever parent holds it: the adapter footer, the list layout or
    // the empty-playlist layout.
    if (adContainer != null && adContainer.getParent() != null) {
      ((ViewGroup) adContainer.getParent()).removeView(adContainer);
    }
  }

  /**
   * When showEmpty is true the ad is added to listLayout below the no-songs text; otherwise it
   * goes into the empty-playlist layout. updateAdPosition passes true when that empty layout is
   * not visible.
   */
  private void attachAdView(boolean showEmpty) {
    if (showEmpty) {
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      params.addRule(RelativeLayout.BELOW, R.id.no_songs);
      listLayout.addView(adContainer, params);
    } else {
      emptyPlaylistLayout.addView(adContainer);
    }
  }

  /**
   * Requests one ad per screen. It returns when a request already exists or the placement
   * whitelist lists this colId. Before requesting, it detaches the attach listener from any
   * previous video player.
   */
  private void loadAd() {
    if (adRequest != null) {
      return;
    }
    if (AdcManager.getInstance().isInWhiteList("lite-playlist-detail", colId)) {// 在List中，表示不显示广告
      return;
    }
    // 解除对视频播放器的监听
    if (videoPlayer != null && attachListener != null) {
      videoPlayer.removeOnAttachStateChangeListener(attachListener);
      attachListener = null;
    }
    adRequest = AdcManager.getInstance().startDisplayDefault("lite-playlist-detail", new AdLoadListener(this));
  }

  /**
   * Fetches one page of 30 songs starting at start. The tracking payload is JSON encoded by
   * ContentCodec and sent with the request. A success goes to applyDetail; a failure goes to
   * handleLoadError.
   */
  private void loadMusicPage(int start) {
    // Re-places the current ad, if any, before the list changes.
    refreshAdView();
    EvtData data = new EvtData();
    data.setActSessionId(MusicApplication.getInstance().getSessionId());
    if (null != getSourceData()) {
      data.setVisitSource(getSourceData().getVisitSource());
      data.setKeyword(getSourceData().getKeyword());
    } else {
      data.setVisitSource("Other");
    }
    if (null != intentCol) {
      data.setRcmdEngine(intentCol.getRcmdEngine());
      data.setRcmdEngineVersion(intentCol.getRcmdEngineVersion());
    }
    // With no engine from the intent, the payload reports engine OMS with version "0".
    if (TextUtils.isEmpty(data.getRcmdEngine())) {
      data.setRcmdEngine("OMS");
      data.setRcmdEngineVersion("0");
    }
    String json = data.toJson();
    String encodedData = ContentCodec.encode(json);
    CollectionRepository.fetchCol(
            start, colId, localColId, 30,
        "MUSIC", encodedData,new ErrorObserver<DetailColBean>() {
              @Override
              protected void onFailure(ResultException e) {
                if(isFinishing()){
                  return;
                }
                handleLoadError(e);
              }

              @Override
              protected void onData(DetailColBean detailColBean) {
                if(isFinishing()){
                  return;
                }
                // Loading is hidden before the null checks, so an empty response still ends the
                // spinner.
                showLoading(false);
                if (detailColBean == null) {
                  return;
                }
                // A page without a collection detail is dropped silently. The loading
                // indicator has already been hidden.
                if (detailColBean.getDetailCol() == null) {
                  return;
                }
                // Takes colType from the response before applyDetail, which also stores it in the
                // field, and passes it to playAll.
                int colType = detailColBean.getDetailCol().getColType();
                applyDetail(start, detailColBean);

                // Related collections are fetched only after the first page, when it has songs and
                // the collection has a server id.
                if (start == 0
                    && detailColBean.getMusics() != null
                    && detailColBean.getMusics().size() > 0
                    && !TextUtils.isEmpty(colId)) {
                  loadRelatedCols();
                }
                if (autoPlay) {
                  ColDetailActions.playAll(DetailColActivity.this, musicPage, colDetail, colId, colType);
                }

              }

              // Every subscription is added to the shared disposables collection.
              @Override
              public void onSubscribe(Disposable disposable) {
                disposables.add(disposable);
              }
            });
  }

  /**
   * Loads up to 12 related collections for the footer. On success the footer shows them outside
   * edit mode. On failure it shows the deleted layout for code 1, or else re-shows any items the
   * footer already holds.
   */
  private void loadRelatedCols() {
    if (TextUtils.isEmpty(colId)) return;
    ApiClient.getMainApi().fetchRelatedCols(12, 0, "COL", colId, "")
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            new ErrorObserver<CollistBean>() {
              @Override
              protected void onFailure(ResultException e) {
                if(isFinishing()){
                  return;
                }
                // Code 1 is handled the same way as in handleLoadError: the deleted overlay with
                // the server's description.
                if (e.getCode() == 1) {
                  showPlaylistDeleted();
                  deleteMessageView.setText(e.getDesc());
                } else {
                  if (editMode == 0
                      && footRecyclerView.getAdapter().getItemCount() > 0) {
                    if (null != footView) {
                      footView.setVisibility(View.VISIBLE);
                    }
                    footRecyclerView.getAdapter().notifyDataSetChanged();
                  } else {
                    if (null != footView) {
                      footView.setVisibility(View.GONE);
                    }
                  }
                  musicAdapter.notifyDataSetChanged();
                  setEditMode(editMode);
                }
              }

              @Override
              protected void onData(CollistBean collistBean) {
                if(isFinishing()){
                  return;
                }
                recommendAdapter.setList(collistBean.getCols());
                // In edit mode, or with an empty result, the footer stays hidden even though the
                // adapter receives the list.
                if (editMode == 0
                    && collistBean.getCols().size() > 0
                    ) {

                  // Albums title the footer "more albums by" with the first result's artist name
                  // put in place of {$targetName}. Other collections hide the more and next
                  // controls and use the suggested-artists title.
                  if (colType == 5) {
                    if (null != collistBean.getCols().get(0)
                        && collistBean.getCols().get(0).getArtist() != null) {
                      if (null != footTitleView) {
                        footTitleView.setText(
                            FormatUtils.replaceIfNotEmpty(
                                "{$targetName}", "" + collistBean.getCols().get(0).getArtist().getName(), getString(com.galviza.obrerel.lite.R.string.more_albums_by)));
                      }
                    }
                  } else {
                    if (null != footView) {
                      footView.findViewById(R.id.title_more_tt).setVisibility(View.GONE);
                      footView.findViewById(R.id.next_iv).setVisibility(View.GONE);
                    }
                    if (null != footTitleView) {
                      footTitleView.setText(R.string.suggested_artists);
                    }
                  }
                  if (null != footView) {
                    footView.setVisibility(View.VISIBLE);
                  }
                } else {
                  if (null != footView) {
                    footView.setVisibility(View.GONE);
                  }
                }
              }

              @Override
              public void onSubscribe(Disposable disposable) {
                disposables.add(disposable);
              }
            });
  }

  /**
   * Resumes the ad video when its view is attached again and resets it when detached. This applies
   * only while the data source contains its current URL and the player's screen value isn't 1.
   * viewAttached records the last state for onResume.
   */
  private void attachVideoListeners() {
    if (videoPlayer != null) {
      videoPlayer.addOnAttachStateChangeListener(attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
          viewAttached = true;
          if (null != videoPlayer
              && videoPlayer.jzDataSource != null
              && videoPlayer.jzDataSource.containsTheUrl(videoPlayer.jzDataSource.getCurrentUrl())
              && videoPlayer.screen != 1) {
            if (adView != null) {
              adBean = adView.getBpAdData();
            }
            AdUtils.resumeAdVideo(videoPlayer, volumeButton, true, adBean);
          }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
          viewAttached = false;
          if (null != videoPlayer
              && videoPlayer.jzDataSource != null
              && videoPlayer.jzDataSource.containsTheUrl(videoPlayer.jzDataSource.getCurrentUrl())
              && videoPlayer.screen != 1) {
            AdUtils.resetAdPlayer(videoPlayer);
          }
        }
      });
    }
  }


  /**
   * A failed detail load falls back to fetching page 0, which shows an error if it fails too.
   */
  private void loadDetail(int start) {
    // On success there are three cases. No detail or no songs falls back to a paged load with the
    // spinner. A recommended collection does the same. Otherwise the response is applied right
    // away while page 0 is still requested.
    CollectionRepository.loadColDetail(start, colId, localColId, new ErrorObserver<DetailColBean>() {
      @Override
      protected void onFailure(ResultException e) {
        if(isFinishing()){
          return;
        }
        showLoading(true);
        loadMusicPage(0);
      }

      @Override
      protected void onData(DetailColBean detailColBean) {
        if(isFinishing()){
          return;
        }
        if (detailColBean.getDetailCol() == null
            || detailColBean.getMusics() == null || detailColBean.getMusics().size() == 0) {
          showLoading(true);
          loadMusicPage(0);
        } else {
          if (detailColBean.getDetailCol() != null
              && "T".equals(detailColBean.getDetailCol().getIsRecommend())) {
            showLoading(true);
            loadMusicPage(0);

          } else {
            showLoading(false);
            loadMusicPage(0);
            applyDetail(start,detailColBean);


            // An unsynced local collection with cached songs fetches related collections here, on
            // the first load only.
            if (null != detailColBean.getDetailCol()
                && detailColBean.getDetailCol().isLocalCol()
                && !detailColBean.getDetailCol().isSynced()) {
              List<Music> detailMusics = ItemCache.getInstance().loadMusics(colId, localColId, 0);
              if (detailMusics != null && detailMusics.size() > 0) {
                if (start == 0) {
                  loadRelatedCols();
                }
                return;
              }
            }
          }
        }
      }

      @Override
      public void onSubscribe(Disposable disposable) {
        disposables.add(disposable);
      }
    });
  }

  /**
   * Shows a collection from LocalColCache without a network request. It builds the views first,
   * then returns early if there is no cache, if a non-guest user has no uid, or if the collection
   * isn't found.
   */
  private void loadLocalCol() {
    showLoading(false);
    showError(false);
    initViews();

    String uid = UserManager.getInstance().getCurrentUid();
    LocalColCache local = UserManager.getInstance().getLocalColCache();
    if (local == null) return;
    if (!local.isGuestUser() && TextUtils.isEmpty(uid)) return;
    localCacheOn = local.isGuestUser();
    Col col = local.getCol(localColId);
    // A guest whose collection isn't found asks the cache to load itself once, then looks again.
    if (col == null && localCacheOn) {
      local.loadCacheIfEmpty();
      col = local.getCol(localColId);
    }

    if (col == null) return;
    // colId is taken from the cached collection and may be empty for a collection never uploaded.
    // Related collections are then skipped.
    colId = col.getColID();

    updateFavourite(col);
    List<Music> musicList = ItemCache.getInstance().loadMusics(col.getColID(), col.getLocalColID(), 0);
    if (musicList == null) {
      musicList = new ArrayList<>();
    }
    if (musicList.size() > 0 && !TextUtils.isEmpty(colId)) {
      loadRelatedCols();
    }
    musicPage.appendPage(0, musicList);
    musicAdapter.resetMusicSelect();
    musicAdapter.setList(musicPage.getItems());
    musicAdapter.getLoadMoreModule().loadMoreComplete();

    refreshDetail();
    refreshList();
  }

  /**
   * Merges the songs picked in the add-music screen into the list. The colId argument is the key
   * used to pop the picks from ItemCache, separate from this.colId. New songs go first and songs
   * already in the list are skipped.
   */
  private void onSongsAdded(String colId) {
    detail = ItemCache.getInstance().loadColDetail(this.colId, localColId);
    List<Music> selected = ItemCache.getInstance().popMusics(colId);
    if (selected == null) selected = new ArrayList<>();
    List<Music> post = new ArrayList<>();
    List<Music> postsElected = new ArrayList<>();

    List<Music> src = musicPage.getItems();
    // Caps the list at 999. Worked example: with 995 songs and 10 new picks, 999 - 995 = 4, so
    // only the first 4 picks are kept. At 999 songs or more, none are added.
    if ((999 - src.size()) > 0) {
      Set<String> idSet = new HashSet<>();
      for (Music tmp : src) {
        idSet.add(tmp.getMusicID());
      }

      for (Music tmpSelect : selected) {
        if (!idSet.contains(tmpSelect.getMusicID())) {
          post.add(tmpSelect);
        }
      }

      // Keep only as many new songs as still fit under the 999 limit
      if (post.size() > 999 - src.size()) {
        postsElected.addAll(post.subList(0, 999 - src.size()));
      } else {
        postsElected.addAll(post);
      }
    }

    // The existing songs follow the new ones, so the newest additions appear at the top.
    postsElected.addAll(src);


    musicPage.clear();
    musicPage.appendPage(0, postsElected);
    musicAdapter.setList(musicPage.getItems());
    musicAdapter.updateMusicSelect();
    setEditMode(editMode);

    // The empty state is cleared when there are songs or a server id. Otherwise only the edit
    // swipe entry is hidden.
    if (musicPage.getItems().size() > 0 || !TextUtils.isEmpty(detail.getColID())) {
      showEmptyLayout(false);
      emptyPlaylistLayout.setVisibility(View.GONE);
      needRefresh = true;
      refreshDetail();
      musicAdapter.getLoadMoreModule().loadMoreComplete();
      refreshAdView();
    } else {
      if (null != headerHelper) {
        headerHelper.setEditSwipeVisibility(View.GONE);
      }
    }
  }

  /**
   * The loading view is hidden with INVISIBLE, not GONE, and showMoreMenu accepts either state as
   * not loading.
   */
  private void showLoading(boolean show) {
    if (loadbar == null) return;
    if (loadingView == null) {
      loadingView = loadbar.inflate();
    }
    loadingView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
  }

  /**
   * Runs only once. The first call inflates either the recommended or the normal header stub,
   * depending on isRecommend at that moment. Binding must come before footer, list, listeners and
   * observers, because each step uses views or adapters made by the one before.
   */
  private void initViews() {
    if (null != colDetail && "T".equals(colDetail.getIsRecommend())) {
      isRecommend = true;
    }
    if (isRecommend) {
      if (headStub != null) return;
      headStub = findViewById(R.id.vsRecommendHead);
    } else {
      if (headStub != null) return;
      headStub = findViewById(R.id.vsHead);
    }

    headView = headStub.inflate();

    bindHeaderViews();
    bindActionViews();

    initFootView();
    initListView();
    initListeners();
    initCallbacks();
    registerObservers();
  }

  /**
   * The error view gets a click handler that hides it, shows loading and requests page 0 again.
   */
  private void showError(boolean show) {
    if (errorView == null) {
      if (errorLayout == null) {
        errorLayout = findViewById(R.id.error_layout_stub);
      }
      errorView = errorLayout.inflate();
    }

    if (show) {
      errorView.setVisibility(View.VISIBLE);
      errorView.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              errorView.setVisibility(View.GONE);
              showLoading(true);
              loadMusicPage(0);
            }
          });
    } else {
      errorView.setVisibility(View.GONE);
    }
  }

  /**
   * Bound to the error_layout click case in onClick. It does the same retry as the error view's
   * own handler.
   */
  private void retryLoad() {
    showError(false);
    showLoading(true);
    loadMusicPage(0);
  }

  /**
   * Texts and single-line mode are reset on every call. The button's click handler is set only
   * when the view is shown, and it routes to the add-music case in onClick.
   */
  private void showEmptyLayout(boolean show) {

    if (emptyView == null) {
      emptyView = emptyLayout.inflate();
    }

    emptyButtonText = emptyView.findViewById(com.galviza.obrerel.lite.R.id.bt_empty_tx);
    emptyTextView = emptyView.findViewById(com.galviza.obrerel.lite.R.id.empty_tx);
    emptyButtonText.setText(getString(R.string.playlist_add_music));
    emptyButtonText.setSingleLine();
    emptyTextView.setText(getString(R.string.playlist_more_music_info));
    if (show) {
      emptyView.setVisibility(View.VISIBLE);
      emptyButtonText.setOnClickListener(this);
    } else {
      emptyView.setVisibility(View.GONE);
    }
  }

  /**
   * Defaults are colType 1, editMode 0, type 0 and privateStatus 0. fragmentStack is created here
   * so that onBackPressed and showMoreMenu can read its size before any overlay exists.
   */
  private void readIntentExtras() {
    Intent intent = getIntent();
    fragmentStack = new ArrayList<>();

    colType = intent.getIntExtra("colType", 1);
    hidePlayerBottom = intent.getBooleanExtra("isPlayerBottomHide", false);
    editMode = intent.getIntExtra("editMode", 0);
    type = intent.getIntExtra("type", 0);
    colId = intent.getStringExtra("colID");
      localColId = intent.getStringExtra("localColId");
    privateStatus = intent.getIntExtra("colPrivateStatus", 0);

    intentCol = (Col) intent.getSerializableExtra("col");
    autoPlay = intent.getBooleanExtra("isAutoPlay", false);
    groupValue = intent.getStringExtra("groupValue");
  }

  /**
   * Refused in multi-window mode with a toast. Otherwise it opens the cover picker for the
   * playlist-edit type.
   */
  public void changeCover() {
    if (isInMultiWindowMode()) {
      ToastUtils.showToastResId(R.string.not_support_multiscreen);
      return;
    }
    if (musicPage == null) return;
    ChangeCoverActivity.start(this, "changeCoverPhotoType_playlistEdit");
  }

  /**
   * Stores the mode before any other check, so later refreshes see it even while the header is
   * missing or the collection is recommended. Mode 1 hides the header actions and shows the edit
   * bar. Mode 0 restores the actions and hides the edit bar. Ad visibility is updated at the end
   * in both modes.
   */
  public void setEditMode(int mode) {
      if (headView == null) return;
    this.editMode = mode;
    if (isRecommend) return;
    ColDetail colDetail = ItemCache.getInstance().loadColDetail(colId, localColId);
    // In mode 1, updateDownloadIcon returns without changing anything, so this call only affects
    // mode 0.
    updateDownloadIcon(null, 0);
    if (editMode == 1) {
      musicAdapter.getDraggableModule().setDragEnabled(true);
      playDownloadLayout.setVisibility(View.GONE);
      favouriteLayout.setVisibility(View.GONE);
      moreButton.setVisibility(View.GONE);
      shareButton.setVisibility(View.GONE);
      footView.setVisibility(View.GONE);
      if (null != containerPlayCtrlBar) {
        containerPlayCtrlBar.setVisibility(View.INVISIBLE);
      }
      musicAdapter.setEditMode(editMode == 1);
      musicAdapter.notifyDataSetChanged();
      // The edit bar and the add-music entry appear only when there are songs to act on.
      if (musicPage.size() > 0) {
        showEditBottom(true);
      } else {
        showEditBottom(false);
      }
      recyclerView.scrollToPosition(0);
      updateSelectAllState();
      if (musicPage.size() == 0) {
        addMusicView.setVisibility(View.GONE);
      } else {
        addMusicView.setVisibility(View.VISIBLE);
      }
      if (null != headerHelper) {
        headerHelper.enterEditMode();
        headerHelper.setMode(1);
        headerHelper.setEditSwipeVisibility(View.GONE);
        headerHelper.setDoneVisibility(View.VISIBLE);
      }
    } else {
      musicAdapter.getDraggableModule().setDragEnabled(false);
      playDownloadLayout.setVisibility(View.VISIBLE);
      favouriteLayout.setVisibility(View.VISIBLE);
      addMusicView.setVisibility(View.GONE);
      // Only local collections offer the edit swipe entry and recolour the play and download
      // buttons here.
      boolean canEdit = colDetail != null && colDetail.isLocalCol();

      if (null != headerHelper) {
        headerHelper.setMode(0);
        headerHelper.setDoneVisibility(View.INVISIBLE);
        headerHelper.setEditSwipeVisibility(canEdit ? View.VISIBLE : View.GONE);
      }
      if (canEdit) {
        updatePlayButtons();
      }

      // The related footer comes back only when there are songs and the footer adapter holds
      // items.
      if (musicPage.size() > 0 && footRecyclerView.getAdapter() != null && footRecyclerView
          .getAdapter()
          .getItemCount() > 0) {
        footView.setVisibility(View.VISIBLE);
        footRecyclerView.getAdapter().notifyDataSetChanged();
      } else {
        footView.setVisibility(View.GONE);
      }

      recyclerView.scrollToPosition(0);
      updateViewsVisibility();
      if (hidePlayerBottom) {
        if (null != containerPlayCtrlBar) {
          containerPlayCtrlBar.setVisibility(View.GONE);
        }
      } else {
        showPlayerBar();
      }
      showEditBottom(false);
      musicAdapter.notifyDataSetChanged();
    }
    updateAdVisibility();
  }

  /**
   * Leaves edit mode and clears all selections, but only for a logged-in user.
   */
  public void resetEditMode(DetailColActivity activity) {

    if (TextUtils.isEmpty(UserManager.getInstance().getCurrentUid())) {
      return;
    }
    activity.setEditMode(0);

    musicAdapter.setEditMode(false);
    musicAdapter.getDraggableModule().setDragEnabled(false);
    musicAdapter.resetMusicSelect();
    musicAdapter.notifyDataSetChanged();
  }

  /**
   * Request 203 passes the edited name and description to the header. Request 201 merges newly
   * added songs through onSongsAdded. Request 202 only redraws the list. Each needs RESULT_OK.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK && requestCode == 203) {
      if (null != headerHelper) {
        String newName = data.getStringExtra("EDIT_NAME");
        String desc = data.getStringExtra("EDIT_COL_DETAIL_CONTENT");
        headerHelper.updateDescriptionText(newName, desc, detail);
      }
    } else if (requestCode == 201 && resultCode == RESULT_OK) {
      onSongsAdded(data.getStringExtra("colId"));
    } else if (requestCode == 202 && resultCode == RESULT_OK) {
      if (null != musicAdapter) {
        musicAdapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Overlay fragments shown over the list. The last element is the top one, and onBackPressed pops
   * from that end.
   */
  private List<BaseAdFragment> fragmentStack;
    /**
     * Server id of the collection. It is empty for a local-only collection and is replaced by the
     * id in each applied response or local cache entry.
     */
    private String colId;
  /**
   * Back goes to the playing ad video first. With no overlay it leaves edit mode, or finishes when
   * not in edit mode. With overlays it pops the top one.
   */
  @Override
  public void onBackPressed() {
    if (AdUtils.isPlayingVideo(videoPlayer)) {
      if (videoPlayer != null) {
        videoPlayer.onBackClick();
        return;
      }
    }

    if (fragmentStack.size() <= 0) {
      if (editMode == 1) {
        setEditMode(0);
        musicAdapter.setEditMode(false);
        musicAdapter.getDraggableModule().setDragEnabled(false);
        musicAdapter.resetMusicSelect();
        recyclerView.getAdapter().notifyDataSetChanged();
      } else {
        finish();
      }
    } else {
      BaseAdFragment topFragment = fragmentStack.get(fragmentStack.size() - 1);
      topFragment.onShow();
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      getSupportFragmentManager().popBackStack();
      // Closing the last overlay reloads the songs from ItemCache, so changes made in the overlay
      // show in the list.
      if (fragmentStack.size() == 1) {
        transaction.remove(topFragment).commit();
        Col col = ItemCache.getInstance().loadColDetail(colId, localColId);
        List<Music> muisList = new ArrayList<>();
        List<Music> tmp = ItemCache.getInstance().loadMusics(col.getColID(), col.getLocalColID(), 0);
        if (tmp != null) {
          muisList.addAll(tmp);
        }
        musicPage.clear();
        musicPage.appendPage(0, muisList);
        recyclerView.getAdapter().notifyDataSetChanged();
        musicAdapter.updateMusicSelect();
        setEditMode(editMode);
        if (musicPage.getItems().size() > 0 || !TextUtils.isEmpty(col.getColID())) {
          showEmptyLayout(false);
          emptyPlaylistLayout.setVisibility(View.GONE);
          refreshDetail();
          musicAdapter.getLoadMoreModule().loadMoreComplete();
          refreshAdView();
        }
      }
      // The next overlay, if any, becomes the top and gets onCancel.
      fragmentStack.remove(fragmentStack.size() - 1);
      if (fragmentStack.size() > 0) {
        topFragment = fragmentStack.get(fragmentStack.size() - 1);
        topFragment.onCancel();
      }
    }
  }

  /**
   * Redraws the list and re-applies the edit mode. For a local collection with no songs it shows
   * the empty-playlist layout; otherwise it hides it. The ad is re-placed in both cases.
   */
  public void refreshList() {
    showLoading(false);

    if (musicAdapter != null) musicAdapter.notifyDataSetChanged();
    setEditMode(editMode);
    Col col = ItemCache.getInstance().loadColDetail(colId, localColId);
    if (col == null) return;
    if (musicPage.size() <= 0 && col.isLocalCol()) {
      emptyPlaylistLayout.setVisibility(View.VISIBLE);
      refreshAdView();
    } else {
      emptyPlaylistLayout.setVisibility(View.GONE);
      refreshAdView();
    }
  }

  /**
   * The remove button is highlighted with skin colours while any song is selected. Otherwise it
   * uses the grey background with text colour -1, which as an ARGB int is opaque white.
   */
  public void updateRemoveButton() {
    if (musicAdapter.isSelectStatus()) {
      removeSelectedView.setTextColor(SkinAttribute.bgColor5);
      removeSelectedView.setBackgroundResource(com.galviza.obrerel.lite.R.drawable.shape_profile_follow_selected);
      removeSelectedView.getBackground()
          .setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
    } else {
      removeSelectedView.setTextColor(-1);
      removeSelectedView.setBackgroundResource(R.drawable.shape_profile_follow_selected_grey);
    }
  }

  /**
   * Any exception is swallowed, including one from select views that showEditBottom has not bound
   * yet. The call therefore has no effect before the edit bar exists.
   */
  @TargetApi(17)
  public void updateSelectAllState() {
    try {
      if (isFinishing()) {
        return;
      }
      if (!musicAdapter.isSelectStatusAll()) {
        SkinManager.getInstance().setTextColor2(selectText, SkinAttribute.textColor7);
        selectAllImage.setImageResource(com.galviza.obrerel.lite.R.drawable.transaction);
        selectAllImage.setBackgroundResource(com.galviza.obrerel.lite.R.drawable.icon_edit_chose_n);
        SkinManager.getInstance()
            .setBackgroundFilter(selectAllImage, SkinAttribute.textColor2);
      } else {
        SkinManager.getInstance().setTextColor2(selectText, SkinAttribute.textColor4);
        selectAllImage.setImageResource(com.galviza.obrerel.lite.R.drawable.filter_selected_icon);
        selectAllImage.setBackgroundResource(com.galviza.obrerel.lite.R.drawable.filter_selected_bg);
        SkinManager.getInstance()
            .setBackgroundFilter(selectAllImage, SkinAttribute.imgColor2);
      }
      updateRemoveButton();
    } catch (Exception e) {
    }
  }

  /**
   * The menu callbacks are created in initCallbacks and set to null in onDestroy.
   */
  private ActionCallback addCallback;

  private ActionCallback favouriteCallback;
  private ActionCallback noopCallback;

  private ActionCallback reportCallback;

  /**
   * Removes every song marked in the adapter's selection map from LocalColCache and from the list.
   * It also clears those marks. It does nothing without a uid or a local cache, and it ignores its
   * argument.
   */
  ActionCallback deleteCallback = new ActionCallback() {
    @Override
    public void onAction(Object item) {

      String uid = UserManager.getInstance().getCurrentUid();
      LocalColCache local = UserManager.getInstance().getLocalColCache();
      if (TextUtils.isEmpty(uid) || local == null) {
        return;
      }

      Map<String, Boolean> map = musicAdapter.getMusicSelectStateMap();
      List<Music> musics = musicPage.getItems();

      Col col = local.getCol(localColId);
      for (Music tmp : musics) {
        // The map value is checked for null before unboxing, so songs never marked are skipped.
        if (map.get(tmp.getMusicID()) != null && map.get(tmp.getMusicID())) {
          selectedMusics.add(tmp);
          map.remove(tmp.getMusicID());
        }
      }
      local.removeSongs(localColId, selectedMusics);

      List<Music> musicList = musicAdapter.getData();
      musicList.removeAll(selectedMusics);
      // Worked example: songs A, B, C with B marked. B is removed from the cache and the adapter
      // data, and musicPage is rebuilt as A, C. If nothing is left, the rebuild is skipped.
      List<Music> copyList = new ArrayList<>(musicList);
      musicPage.clear();
      selectedMusics.clear();
      if (copyList.size() > 0) {
        musicPage.appendPage(0, copyList);
      }
      if (col != null) {
        // A local collection that becomes empty shows the empty layout, hides the add entry and
        // closes the edit bar.
        if (musicPage.size() <= 0 && col.isLocalCol()) {
          emptyPlaylistLayout.setVisibility(View.VISIBLE);
          addMusicView.setVisibility(View.INVISIBLE);
          showEditBottom(false);

          refreshAdView();
        } else {
          emptyPlaylistLayout.setVisibility(View.GONE);
          refreshAdView();
        }
      }
      musicAdapter.notifyDataSetChanged();
      updateSelectAllState();
      refreshDetail();
    }
  };
  /**
   * Only the end of a drag matters. The whole current order in musicPage is then written to
   * LocalColCache for localColId.
   */
  OnItemDragListener dragListener = new OnItemDragListener() {
    @Override
    public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
    }

    @Override
    public void onItemDragMoving(RecyclerView.ViewHolder source, int from,
        RecyclerView.ViewHolder target, int to) {
    }

    @Override
    public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {

      LocalColCache local = UserManager.getInstance().getLocalColCache();
      if (local == null) return;
      local.syncSongs(localColId, musicPage.getItems());
    }
  };

  /**
   * Rapid repeated clicks are dropped by isQuickClick before any dispatch.
   */
  @Override
  public void onClick(View v) {
    if(AppUtils2.isQuickClick()){
      return;
    }
    switch (v.getId()) {
      case com.galviza.obrerel.lite.R.id.select_all_layout: {
        ColDetailHelper.toggleSelectAll(this, musicAdapter, recyclerView, selectText, selectAllImage);
        break;
      }
      case com.galviza.obrerel.lite.R.id.remove_selected_layout: {
        ColDetailHelper.confirmRemoveSongs(this, musicPage, musicAdapter, deleteCallback);
        break;
      }
      case com.galviza.obrerel.lite.R.id.llPlayAll: {
        ColDetailActions.playAll(this, musicPage, colDetail, colId, colType);
        break;
      }
      case com.galviza.obrerel.lite.R.id.lavFavourite: {
        ColDetailActions.updateFavorite(this, colDetail, favouriteIcon);
        break;
      }
      case com.galviza.obrerel.lite.R.id.ivShare: {
        shareDialog = ColDetailActions.share(this, colDetail, shareDialog);
        break;
      }
      case com.galviza.obrerel.lite.R.id.ivMore: {
          showMoreMenu();
        break;
      }
      // The empty view's button and the list header's add entry both open the add-music screen.
      case R.id.bt_empty_tx:
      case R.id.tvAddHasMusic: {
        ColDetailHelper.startAddMusic(this, colDetail);
        break;
      }
      case R.id.llDownloadAll: {
        ColDetailActions.downloadAll(this, musicPage, colDetail, allDownloaded, colType);
        break;
      }
      case com.galviza.obrerel.lite.R.id.error_layout: {
        retryLoad();
        break;
      }
      // Back from the title bar does edit-mode handling only when no overlay fragment is open.
      case com.galviza.obrerel.lite.R.id.btn_back: {
        if (fragmentStack.size() < 1) {
          ColDetailActions.handleEditBack(this, editMode, musicAdapter);
        }
        break;
      }
      default:
        break;
    }
  }

  /**
   * Code 1 shows the deleted overlay with the server's message. Other codes show the error view
   * when there is no header. When a header exists, they keep any loaded songs, fall back to the
   * local copy, or show the error view, in that order. Code 2 also sends an error alarm in the
   * paths that show the error view.
   */
  private void handleLoadError(ResultException e) {
    if(isFinishing()){
      return;
    }
    showLoading(false);
    if (e.getCode() == 1) {

      // Before the header exists, the overlay is built here, because showPlaylistDeleted uses
      // header views such as noSongsView and moreButton.
      if (headView == null) {
        if (deleteLayout == null) {
          deleteLayout = playlistDeletelayout.inflate();
        }
        deleteMessageView = deleteLayout.findViewById(com.galviza.obrerel.lite.R.id.tv_dec);
        deleteMessageView.setText(e.getDesc());
        deleteLayout.setVisibility(View.VISIBLE);
        if (deleteLayout.getBackground() != null) {
          deleteLayout.getBackground().setAlpha(200);
        }
      } else {
        showPlaylistDeleted();
        deleteMessageView.setText(e.getDesc());
      }
    } else {
      if (headView == null) {
          if(e.getCode()== 2){
              EvlEventFactory.sendErrorAlarm(3,colId, "COL");
          }
        showError(true);
      } else {
        if (musicPage.getItems().size() > 0) {
          setEditMode(editMode);
          if (null != musicAdapter) {
            musicAdapter.notifyDataSetChanged();
          }
        } else {
            // With no songs loaded, a collection that has a local id is shown from the local cache
            // instead of an error.
            if(!TextUtils.isEmpty(localColId)){
                loadLocalCol();
            }else{
                if(e.getCode()==2){
                    EvlEventFactory.sendErrorAlarm(3,colId, "COL");
                }
                 showError(true);
                 if (null != musicAdapter) {
                     musicAdapter.getLoadMoreModule().loadMoreComplete();
                 }
            }
        }
      }
    }
  }

  public void hidePlayerBar() {
    if (null == containerPlayCtrlBar) {
      return;
    }
    containerPlayCtrlBar.setVisibility(View.GONE);
  }

  public void showPlayerBar() {
    if (null == containerPlayCtrlBar) {
      return;
    }
    containerPlayCtrlBar.setVisibility(View.VISIBLE);
  }

  /**
   * Tears down in one place what the other methods attached: scroll listeners and receivers,
   * callbacks, visibility trackers and the header offset listener. It also releases the video
   * attach listener, the ad request, the ad adapter and tracker, and the drag listener.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();

    releaseListeners();
    if (favouriteCallback != null) {
      favouriteCallback = null;
    }
    if (addCallback != null) {
      addCallback = null;
    }

    if (noopCallback != null) {
      noopCallback = null;
    }

    if (reportCallback != null) {
      reportCallback = null;
    }
    if (null != musicAdapter && null != musicAdapter.mVisibilityTracker) {
      musicAdapter.mVisibilityTracker.release();
    }
    if (null != recommendAdapter && null != recommendAdapter.mVisibilityTracker) {
      recommendAdapter.mVisibilityTracker.release();
    }
    if (recommendHeaderHelper != null) {
      recommendHeaderHelper.removeOffsetListener();
    }
    if (videoPlayer != null && attachListener != null) {
      videoPlayer.removeOnAttachStateChangeListener(attachListener);
      attachListener = null;
    }

    AdcManager.getInstance().releaseDisplay(adRequest);
    AdcManager.getInstance().releaseProcess(adHolder);
    ExposureTracker.stop(adTracker);
    if (null != musicAdapter && null != musicAdapter.getDraggableModule()) musicAdapter.getDraggableModule().setOnItemDragListener(null);
    if (null != dragListener) {
      dragListener = null;
    }
  }

  /**
   * Removes the stored scroll listener and then every other scroll listener on the list, and
   * unregisters the adapter's receiver.
   */
  private void releaseListeners() {
    if (null != recyclerView) {
      recyclerView.removeOnScrollListener(scrollListener);
      recyclerView.clearOnScrollListeners();
    }
    if (null != musicAdapter) {
      musicAdapter.unRegisterReceiver();
    }
  }

  /**
   * Pauses the ad and its exposure tracking, resets the player and marks the web ad as not visible
   * (0). All videos are released when an ad player exists.
   */
  @Override
  public void onPause() {
    super.onPause();
    AdPlaybackUtil.pause(adHolder);
    AdUtils.resetAdPlayer(videoPlayer);
      if (null != adView&&null != adView.getBpWebView()) {
          adView.getBpWebView().adVisibleChange(0);
      }
    ExposureTracker.pause(adTracker);
    if (null != videoPlayer) {
      Jzvd.releaseAllVideos();
    }
  }

  /**
   * Removes the ad if the placement is VIP-blocked and marks the web ad visible (1). The ad video
   * resumes using the attach state recorded by the attach listener.
   */
  @Override
  public void onResume() {
    super.onResume();
    updateViewsVisibility();
    ExposureTracker.resume(adTracker);
    if (AdcManager.getInstance().isVipBlocked("lite-playlist-detail")) {
      removeAdFooter();
    }
    if (null != adView) {
      adBean = adView.getBpAdData();
    }
    AdPlaybackUtil.resume(adHolder);
    AdUtils.resumeAdVideo(videoPlayer, volumeButton, viewAttached, adBean);
      if (null != adView && null!= adView.getBpWebView()) {
          adView.getBpWebView().adVisibleChange(1);
      }
  }

  /**
   * Called from refreshDetail. It refreshes the header, tints the title bar white and creates the
   * matching header helper once. Later calls only update the recommended header.
   */
  private void applySkin() {
    if (musicAdapter != null) {
      musicAdapter.setPlayAllStatusListener(playStatusCallback);
    }
    refreshHeader();

    // This colour falls back to black when the detail has no pic colour, while getHeaderColor
    // falls back to the colour resource.
    final int color = getHeaderColorInt();
    SkinManager.getInstance().setImageTint(backButton, getResources().getColor(R.color.white));
    SkinManager.getInstance().setImageTint(moreButton, getResources().getColor(R.color.white));
    SkinManager.getInstance().setImageTint(shareButton, getResources().getColor(R.color.white));
    SkinManager.getInstance().setTextColor2(titleView, getResources().getColor(R.color.white));
    if (isRecommend) {
      if (recommendHeaderHelper == null) {
        recommendHeaderHelper = new ColDetailHeader2(this, headView, detail, color);
      }
      recommendHeaderHelper.updateDetail(colDetail);
    } else {
      if (headerHelper == null) {
        headerHelper = new ColDetailHeader(this, headView, colDetail, getHeaderColor());
        headerHelper.bind(this.colDetail, color, getHeaderColor());
      }
    }
  }

  /**
   * Moves the ad into the adapter footer at index 0. An unparented container is added directly,
   * and one in the empty layout is moved out first. A container already elsewhere is left where it
   * is.
   */
  private boolean attachAdFooter() {
    ViewGroup vp = (ViewGroup) adContainer.getParent();
    boolean isInEmpty = vp != null && vp == emptyPlaylistLayout;
    if (vp == null) {
      musicAdapter.addFooterView(adContainer, 0);
      return true;
    } else if (isInEmpty) {
      emptyPlaylistLayout.removeView(adContainer);
      musicAdapter.addFooterView(adContainer, 0);
    }
    return true;
  }

  /**
   * 更新广告在 footer中的显示
   */
  private boolean updateAdPosition() {
    // isEmptyLayout is true when the empty-playlist layout is NOT visible, and then attachAdView
    // puts the ad in listLayout. Worked cases: no parent attaches it. A container in the adapter
    // footer is removed from it and attached. A container in listLayout while the empty layout is
    // visible is moved into the empty layout. The method returns false only when the ad is already
    // in the right place.
    boolean isEmptyLayout = emptyPlaylistLayout.getVisibility() != View.VISIBLE;
    ViewGroup vp = (ViewGroup) adContainer.getParent();

    boolean inContainer = vp != null && vp == listLayout;
    boolean isInEmpty = vp != null && vp == emptyPlaylistLayout;
    if (vp == null) {
      attachAdView(isEmptyLayout);
      return true;
    } else if (!isInEmpty && !inContainer) {
      musicAdapter.removeFooterView(adContainer);
      attachAdView(isEmptyLayout);
      return true;
    } else if (isEmptyLayout != inContainer) {
      vp.removeView(adContainer);
      attachAdView(isEmptyLayout);
      return true;
    } else {
      return false;
    }

  }

  /**
   * 刷新广告的UI显示，广告(adView)必须是先有了，才会执行后面的操作。
   */
  private void refreshAdView() {
    // Nothing happens until both the header and a loaded ad view exist.
    if (headView == null) return;
    if (adView == null) {
      return;
    }
    if (null == adContainer) {
      adContainer =
          (LinearLayout) LayoutInflater.from(this).inflate(com.galviza.obrerel.lite.R.layout.ad_layout_playlist_detail, null);
    }
    // The container holds at most the current ad. A different ad view replaces its children, and
    // the same one is left alone.
    if (adContainer.getChildCount() > 0) {
      if (adContainer.getChildAt(0) != adView) {
          adContainer.removeAllViews();
          adContainer.addView(adView);
      }
    } else {
      adContainer.addView(adView);
    }

    // With songs in the adapter, the ad lives in the list footer. Without songs, updateAdPosition
    // places it.
    boolean hasMusic = musicAdapter != null && musicAdapter.getData().size() > 0;
    if (hasMusic) {
      attachAdFooter();
    } else {
        updateAdPosition();
    }
    // With no songs in musicPage, the ad gets a 40 dp top margin. This works whether the parent
    // uses linear or relative layout params.
    if (musicPage.getItems().size() <= 0) {
      ViewGroup.LayoutParams params = adContainer.getLayoutParams();
      if (params instanceof LinearLayout.LayoutParams) {
        ((LinearLayout.LayoutParams) params).setMargins(0, AppUtils2.dpToPx(40.0F), 0, 0);
      } else if (params instanceof RelativeLayout.LayoutParams) {
        ((RelativeLayout.LayoutParams) params).setMargins(0, AppUtils2.dpToPx(40.0F), 0, 0);
      }
      adContainer.setLayoutParams(params);
    }

    updateAdVisibility();
  }

  /**
   * The container is hidden only in edit mode with songs and is visible in every other case. It is
   * inflated here if missing, so it is never null afterwards.
   */
  private void updateAdVisibility() {
    if (null == adContainer) {
      adContainer =
          (LinearLayout) LayoutInflater.from(this).inflate(com.galviza.obrerel.lite.R.layout.ad_layout_playlist_detail, null);
    }
    boolean hasMusic = musicAdapter != null && musicAdapter.getData().size() > 0;
    boolean isEdit = editMode == 1;
    if (hasMusic && isEdit) {
      adContainer.setVisibility(View.GONE);
    } else {
      adContainer.setVisibility(View.VISIBLE);
    }
  }

  /**
   * With no songs, both buttons stop taking clicks and play-all uses the muted colours. Otherwise
   * both take clicks and use the accent colours.
   */
  private void updatePlayButtons() {
    GradientDrawable bg = (GradientDrawable) this.getResources().getDrawable(R.drawable.col_btn_bg);
    bg.setColor(SkinAttribute.imgColor2);
    playAllLayout.setBackground(bg);

    GradientDrawable downloadBg =
        (GradientDrawable)
            this.getResources().getDrawable(com.galviza.obrerel.lite.R.drawable.col_download_btn_bg);
    downloadBg.setColor(SkinAttribute.imgColor13);
    downloadAllLayout.setBackground(downloadBg);

    if (musicPage == null || musicPage.size() == 0) {
      playAllLayout.setClickable(false);
      downloadAllLayout.setClickable(false);
      bg.setColor(SkinAttribute.imgColor13);
      playAllLayout.setBackground(bg);
      SkinManager.getInstance().setImageTint(playAllIcon, SkinAttribute.textColor2);
      SkinManager.getInstance().setTextColor2(playAllText, SkinAttribute.textColor2);
    } else {
      playAllLayout.setClickable(true);
      downloadAllLayout.setClickable(true);
      bg.setColor(SkinAttribute.imgColor2);
      playAllLayout.setBackground(bg);
      SkinManager.getInstance().setImageTint(playAllIcon, SkinAttribute.bgColor5);
      SkinManager.getInstance().setTextColor2(playAllText, SkinAttribute.bgColor5);
    }
  }

  /**
   * Requires colDetail for the song count line. The text reads as the formatted stream count, then
   * " · ", then the plural-aware song count.
   */
  private void refreshHeader() {
    setHeaderBackground();
    updatePlayButtons();
    if (colDetail != null) {
      titleView.setText(colDetail.getName());
    }
    playStatusCallback.onAction(null);

    downloadAllLayout.setOnClickListener(this);

    if (null != songCountView) {
      songCountView.setText(
          FormatUtils.formatCount(colDetail.getStreamCount()) + " · " + getSongCountText());
    }
  }

  /**
   * Fills the favourite button's shape background with the skin colour; it assumes that background
   * is a GradientDrawable.
   */
  private void setHeaderBackground() {
    GradientDrawable bg = (GradientDrawable) favouriteBg.getBackground();
    bg.setColor(SkinAttribute.imgColor13);
  }

  /**
   * Shows icon_play_detail only while the player is playing a track of this collection and the
   * list has songs, and icon_pause_detail in every other case. It is also run on each
   * playing-status event.
   */
  ActionCallback playStatusCallback =
      new ActionCallback() {
        @Override
        public void onAction(Object data) {
          boolean playing = false;
          if (PalmMusicPlayer.getInstance().getProxyPlayer() != null) {
            playing = PalmMusicPlayer.getInstance().getProxyPlayer().isPlaying();
          }
          if (playing
              && PlayerTrackUtils.isCurrentTrack(colId)
              && musicPage != null
              && musicPage.size() > 0) {
            playAllIcon.setImageResource(com.galviza.obrerel.lite.R.drawable.icon_play_detail);
          } else {
            playAllIcon.setImageResource(com.galviza.obrerel.lite.R.drawable.icon_pause_detail);
          }
        }
      };

  /**
   * After the ad video leaves full screen, the ad view takes the player's muted flag and refreshes
   * its volume button.
   */
  private void observeExitFullScreen() {
    LiveEventBus.get("notification_broadcast_action_ad_video_exit_fullScreen", Integer.class)
        .observe(
            this,
            integer -> {
              if (null != adView && null != videoPlayer) {
                adView.setVideoMute(videoPlayer.muted);
                adView.setVideoVoiceBtStatus();
              }
            });
  }

  /**
   * The header colour is parsed from the detail's pic colour, or the color_7C898A resource when
   * there is none.
   */
  private int getHeaderColor() {
    return colDetail != null && !TextUtils.isEmpty(colDetail.getPicColor()) ? AppUtils2.parseRgbColor(colDetail.getPicColor())
        : getResources().getColor(com.galviza.obrerel.lite.R.color.color_7C898A);
  }

  private int getHeaderColorInt() {
    int color;
    if (colDetail != null && !TextUtils.isEmpty(colDetail.getPicColor())) {
      color = AppUtils2.parseRgbColor(colDetail.getPicColor());
    } else {
      color = Color.BLACK;
    }
    return color;
  }

  /**
   * Applies a detail response. A missing detail shows the error view. Otherwise it stores the
   * detail, builds views on the first call, sets tracking sources, then fills musicPage and
   * refreshes header and list.
   */
  private void applyDetail(int start, DetailColBean detailColBean) {
    if (null == detailColBean || null == detailColBean.getDetailCol()) {
      showLoading(false);
      showError(true);

    } else {
      colDetail = detailColBean.getDetailCol();
      colId = colDetail.getColID();
      initViews();
      updateFavourite(colDetail);
      if (null != detailColBean.getDetailCol()) {
        colType = detailColBean.getDetailCol().getColType();
        SourceEvtData sourceData = musicAdapter.getSourceEvtData();
        musicAdapter.setColType(colType);
        if (!TextUtils.isEmpty(groupValue)) {
          modelName = groupValue;
        } else {

          if (getSourceData() != null
              && "Play_Home_L".equals(getSourceData().getVisitSource())) {
            modelName = "DET_PLAYER_LEFT_YMAL_ENT";
          } else if (colType == 5) {
            modelName = "ALBUMDETAIL";
          } else {
            modelName = "PLAYLISTDETAIL";
          }
        }
        musicAdapter.setTrackPointShow(recyclerView, recommendAdapter, modelName, null, null);
        if (colType == 5) {
            // For type 1 the download source from the intent is kept; every other source field is
            // still set from colType.
            if (type != 1) {
                sourceData.setDownloadSource("AlbumDetail");
            }
          sourceData.setClickSource("AlbumDetail");
            sourceData.setSingSource("AlbumDetail");
            recommendAdapter.updateColType(colType);
            recommendAdapter.initTrackPointData(footRecyclerView, "ALBUMDETAIL_CAT_MoreAlbums", null, true);
        } else {
          if (type != 1) {
            sourceData.setDownloadSource("PlaylistDetail");
          }
            sourceData.setClickSource("PlaylistDetail");
            sourceData.setSingSource("PlaylistDetail");
            recommendAdapter.updateColType(2);
            recommendAdapter.initTrackPointData(footRecyclerView, "PLAYLISTDETAIL_CAT_SuggestedArtists", null, true);
        }
      }
      showError(false);
      List<Music> musics = detailColBean.getMusics();
      // An empty response clears the list only for the first page. A later empty page leaves the
      // loaded songs.
      if (musics == null || musics.size() == 0) {
        if (start == 0) {
          musicPage.clear();
          musicAdapter.setList(musicPage.getItems());
          refreshDetail();
        }
        refreshList();
      } else {
        // A local collection replaces its whole list on every response and copies its local id
        // when none was given.
        if (detailColBean.getDetailCol().isLocalCol()) {
          musicPage.clear();

          if (TextUtils.isEmpty(localColId)) {
            localColId = colDetail.getLocalColID();
          }
        } else {
          if (start == 0) {
            musicPage.clear();
          }
        }
        // getIsTop equal to "T" makes the adapter show index numbers.
        if (!TextUtils.isEmpty(detailColBean.getDetailCol().getIsTop()) && detailColBean.getDetailCol().getIsTop().equals("T")) {
          musicAdapter.setIsShowIndex(true);
        } else {
          musicAdapter.setIsShowIndex(false);
        }
        musicPage.appendPage(start, musics);
        musicAdapter.resetMusicSelect();
        musicAdapter.setList(musicPage.getItems());
        // The load-more footer is ended once musicPage reports the end. A local collection
        // replaces its list on each response, so it gets no further pages.
        if (musicPage.isReachedEnd() || detailColBean.getDetailCol().isLocalCol()) {
          musicAdapter.getLoadMoreModule().loadMoreEnd(true);
        } else {
          musicAdapter.getLoadMoreModule().loadMoreComplete();
        }
        showError(false);
        refreshDetail();
        refreshList();
      }
    }
  }

  /**
   * Reloads detail from ItemCache and redraws the header, share button, download icon and no-songs
   * text. It stops before any of this when the cache or musicPage has nothing.
   */
  public void refreshDetail() {
    if (isFinishing() || isDestroyed()) return;
    ColDetail tmp = ItemCache.getInstance().loadColDetail(colId, localColId);
    detail = tmp;
    if (tmp == null) {
      showLoading(false);
      return;
    }
    if (musicPage == null) {
      showLoading(false);
      return;
    }
    if (colDetail == null) colDetail = tmp;
    // Lists of five songs or fewer, including empty ones, request the ad here instead of waiting
    // for the first scroll.
    if (musicPage.getItems().size() <= 5) {
      loadAd();
    }

    applySkin();
    if (null != colDetail && "T".equals(colDetail.getIsRecommend())) {
      updateDownloadIcon(null, 0);
    } else if (editMode == 0) {
      shareButton.setVisibility(View.VISIBLE);
      updateDownloadIcon(null, 0);
    }

    // The no-songs text shows only for a non-local collection with an empty list.
    if ((musicPage != null && musicPage.size() != 0) || detail.isLocalCol()) {
      noSongsView.setVisibility(View.GONE);
    } else {
      noSongsView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Shows the deleted-collection overlay over the screen. The fallback detail comes from the
   * cache, then the intent Col, then an empty detail. The overlay is drawn at alpha 200 of 255 and
   * takes clicks. The root layout stops taking clicks, and the more menu is disabled.
   */
  public void showPlaylistDeleted() {
    ColDetail tmp = ItemCache.getInstance().loadColDetail(this.colId, localColId);
    if (tmp == null) {
      if (intentCol != null) tmp = Col.newColDetail(intentCol);
      else tmp = new ColDetail();
    }
    if (null != colDetail && "T".equals(colDetail.getIsRecommend())) {
      updateDownloadIcon(null, 0);
    }
    if (tmp.getSongCount() == 0 && colType != 5 && !tmp.isLocalCol()) {
      noSongsView.setVisibility(View.VISIBLE);
    } else {
      noSongsView.setVisibility(View.GONE);
    }
    if (deleteLayout == null) {
      deleteLayout = playlistDeletelayout.inflate();
    }
    deleteMessageView = deleteLayout.findViewById(com.galviza.obrerel.lite.R.id.tv_dec);
    deleteLayout.setVisibility(View.VISIBLE);
    if (deleteLayout.getBackground() != null) {
      deleteLayout.getBackground().setAlpha(200);
    }
    deleteLayout.setClickable(true);
    findViewById(R.id.layout).setClickable(false);

    moreButton.setOnClickListener(null);
  }

  /**
   * Confirms with a yes/cancel dialog titled for an album or a playlist by colType, and runs
   * reportCol on yes.
   */
  public void showReportDialog() {
    DialogHelper.showFullYesCancelDialog(
        this,
        colType == 5
            ? getResources().getString(com.galviza.obrerel.lite.R.string.report_album)
            : getResources().getString(com.galviza.obrerel.lite.R.string.report_playlist),
        getResources().getString(R.string.yes),
        getResources().getString(R.string.cancel),
        new ActionCallback() {
          @Override
          public void onAction(Object data) {
            reportCol();
          }
        },
        null,
        null,false,true,false,false);
  }

  /**
   * Uses the detail's song count when colDetail exists, else the number of loaded songs, with the
   * singular or plural string.
   */
  private String getSongCountText() {
    return FormatUtils.formatPluralTarget(
        colDetail != null ? colDetail.getSongCount() : musicPage.size(),
        getResources().getString(R.string.header_total_songs_count_single),
        getResources().getString(R.string.header_total_songs_count));
  }

  /**
   * Returns the value computed by the last updateDownloadIcon run with status 0 or 2.
   */
  public boolean isAllDownloaded() {
    return allDownloaded;
  }

  private boolean allDownloaded;

  /**
   * Status 0 or 2 recomputes the whole icon from the queue and the cache; status 1 only switches
   * to the progress view when needed. Worked example: three songs, none queued, two in the
   * download cache give allDownloaded false and the default icon. An empty list leaves
   * allDownloaded true, but because the size is 0 it still shows the default icon.
   */
  private void updateDownloadIcon(DownloadFile downloadFile, int status) { // 0 cancel, 1
    // queued or started, 2 fin
    if (status == 0 || status == 2) {
      if (musicPage == null) return;
      if (editMode == 1) return;
      List<Music> list = musicPage.getItems();
      boolean onHold = false;
      for (Music music : list) {
        // A queued song counts as on hold only when its queued file carries a collection id, which
        // is shown as progress for the whole list.
        if (DownloadManager.getInstance().isInQueue(music.getMusicID(), "MUSIC")) {
          DownloadFile dlFile =
              DownloadManager.getInstance().findQueuedFile(music.getMusicID(), "MUSIC");
          if (dlFile != null && !TextUtils.isEmpty(dlFile.getColID())) {
            onHold = true;
            break;
          }
        }
      }
      if (onHold) {
        downloadProgress.setVisibility(View.VISIBLE);
        downloadAllIcon.setVisibility(View.GONE);
        return;
      }

      allDownloaded = true;
      for (Music music : list) {
        MusicFile dlFile = DownloadCacheManager.getInstance().getMusic(music.getMusicID());
        if (dlFile == null) {
          allDownloaded = false;
          break;
        }
      }
      if (allDownloaded && musicPage.size() > 0) {
        downloadProgress.setVisibility(View.GONE);
        downloadAllIcon.setVisibility(View.VISIBLE);
        downloadAllIcon.setImageResource(com.galviza.obrerel.lite.R.drawable.icon_playlist_download_finish);
        return;
      }

      downloadProgress.setVisibility(View.GONE);
      downloadAllIcon.setVisibility(View.VISIBLE);
      downloadAllIcon.setImageResource(R.drawable.icon_download_detail);
      downloadAllIcon.setColorFilter(getResources().getColor(
          com.galviza.obrerel.lite.R.color.color_ffffffff),
          PorterDuff.Mode.SRC_ATOP);
    } else if (status == 1) {
      // A single file queued with a collection id shows progress at once. The loop below also
      // shows it if any song of the list is queued.
      if (downloadFile != null && !TextUtils.isEmpty(downloadFile.getColID())) {
        downloadProgress.setVisibility(View.VISIBLE);
        downloadAllIcon.setVisibility(View.GONE);
      }

      boolean onHold = false;
      for (Music music : musicPage.getItems()) {
        if (DownloadManager.getInstance().isInQueue(music.getMusicID(), "MUSIC")) {
          onHold = true;
          break;
        }
      }

      if (onHold) {
        downloadProgress.setVisibility(View.VISIBLE);
        downloadAllIcon.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Reports this collection through the common code API with typeOne. Success shows the "reported"
   * string; otherwise the server's message is shown.
   */
  private void reportCol() {

    CommonCodeApi.fetchCommonCode(colId, CommonCodeApi.typeOne).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread()).subscribe(new ErrorObserver<CommonCode>() {
          @Override
          protected void onFailure(ResultException e) {
            ToastUtils.postToastText(e.getDesc());
          }

          @Override
          protected void onData(CommonCode commonCode) {
            if (commonCode.isSuccess()) {
              ToastUtils.postToastText(MusicApplication.getInstance().getResources().getString(
                  com.galviza.obrerel.lite.R.string.reported));
            } else {
              ToastUtils.postToastText(commonCode.getDesc());
            }

          }
        });
  }

  /**
   * Re-binds the edit bar's views and click handlers on every call. Hiding uses INVISIBLE, so the
   * bar keeps its space.
   */
  private void showEditBottom(boolean show) {

    if (editBottomView == null) {
      editBottomView = editBottomLayout.inflate();
    }
    selectAllLayout = editBottomView.findViewById(com.galviza.obrerel.lite.R.id.select_all_layout);
    selectAllLayout.setOnClickListener(this);
    selectAllImage = editBottomView.findViewById(com.galviza.obrerel.lite.R.id.select_all_img);
    selectText = editBottomView.findViewById(com.galviza.obrerel.lite.R.id.txtSelect);
    SkinManager.getInstance().setBackgroundFilter(selectAllImage, SkinAttribute.imgColor3);
    removeSelectedView = editBottomView.findViewById(com.galviza.obrerel.lite.R.id.remove_selected_layout);
    removeSelectedView.setOnClickListener(this);
    if (show) {
      editBottomView.setVisibility(View.VISIBLE);
    } else {
      editBottomView.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Uploads the picked cover as a multipart "file" part with the session id. On success the
   * doOnNext step writes the returned icon fields into the cached detail, LocalColCache and
   * colDetail, deletes the picked file and sends a sync message. Both outcomes return the header
   * to its editing state.
   */
  public void uploadIcon(String iconPath, boolean result) {
    if (iconPath == null) return;
    uploading = true;
    showLoading(true);
    moreButton.setVisibility(View.VISIBLE);
    if (null != headerHelper) {
      headerHelper.setDoneVisibility(View.INVISIBLE);
    }
    final ColDetail currentDetail = ItemCache.getInstance().loadColDetail(colId, localColId);
    if (currentDetail == null) return;
    File file = new File(iconPath);
    // The file is sent with the multipart/form-data media type, and its own name is used as the
    // part's file name.
    RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
    MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), body);
    ApiClient.getUploadApi().uploadCollectionPic(UserManager.getInstance().getSessionId(), part)
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.newThread())
        .doOnNext(new Consumer<UploadColBean>() {
          @Override
          public void accept(UploadColBean mediaItemResult) throws Exception {
            ColDetail detail =
                ItemCache.getInstance().loadColDetail(currentDetail.getColID(), currentDetail.getLocalColID());
            // The cached detail is reloaded by the ids captured before the upload, so the icon
            // fields go to the collection that was shown when the upload started.
            detail.setSmIconID(mediaItemResult.getSmIconID());
            detail.setLowIconID(mediaItemResult.getLowIconID());
            detail.setBigIconID(mediaItemResult.getBigIconID());
            detail.setBannerID1(mediaItemResult.getBannerID1());
            detail.setIconMagicUrl(mediaItemResult.getIconMagicUrl());
            detail.setPicColor(mediaItemResult.getPicColor());
            detail.setBgc(mediaItemResult.getBgc());
            ItemCache.getInstance().saveColDetail(detail);
            colDetail = detail;
            LocalColCache local = UserManager.getInstance().getLocalColCache();
            if (local != null) {
              local.updateColIcons(detail);
            }

            File file = new File(iconPath);
            // The local picked image is deleted once the server has the cover. The failure path
            // below deletes it too.
            if (file.isFile() && file.exists()) {
              file.delete();
            }
            String uid = UserManager.getInstance().getCurrentUid();
            if (TextUtils.isEmpty(uid)) return;
            // The sync message is sent only when a user id is present.
            MessageSender.sendColSync(uid, currentDetail.getLocalColID());
          }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new ErrorObserver<UploadColBean>() {
          @Override
          public void onSubscribe(Disposable disposable) {
            disposables.add(disposable);
          }

          @Override
          protected void onFailure(ResultException e) {
            if(isFinishing()){
              return;
            }
            uploading = false;
            String error = e.getDesc();
            // A failure without a description falls back to the generic network error text.
            if (error == null) {
              error = getString(R.string.prompt_network_error);
            }

            File file = new File(iconPath);
            if (file.isFile() && file.exists()) {
              file.delete();
            }

            ToastUtils.postToastText(error);
            showLoading(false);
            hidePlayerBar();
            moreButton.setVisibility(View.INVISIBLE);
            if (null != headerHelper) {
              headerHelper.setEditSwipeVisibility(View.INVISIBLE);
              headerHelper.setDoneVisibility(View.VISIBLE);
            }
            showEditBottom(true);
          }

          @Override
          protected void onData(UploadColBean data) {
            uploading = false;
            if(isFinishing()){
              return;
            }
            showLoading(false);
            if (null != headerHelper) {
              headerHelper.updateCover(detail);
            }
            moreButton.setVisibility(View.INVISIBLE);
            if (null != headerHelper) {
              headerHelper.setEditSwipeVisibility(View.INVISIBLE);
              headerHelper.setDoneVisibility(View.VISIBLE);
            }
            showEditBottom(true);
          }
        });
  }

    /**
     * For a local collection the edit swipe entry is shown only when it also has a server id.
     * Non-local collections hide it.
     */
    private void updateLocalHeader(Col col) {
        if (col == null) return;
        if (col.isLocalCol()) {
            if (!TextUtils.isEmpty(col.getColID())) {
                if (null != headerHelper) {
                    headerHelper.setEditSwipeVisibility(View.VISIBLE);
                }
            }

        } else {
            if (null != headerHelper) {
                headerHelper.setEditSwipeVisibility(View.GONE);
            }

        }
    }

  /**
   * With the empty view showing, or in edit mode, the more button and a local collection's edit
   * entry are hidden. Otherwise more and share are shown, and local collections set the edit entry
   * through updateLocalHeader.
   */
  private void updateViewsVisibility() {
      if (headView == null) return;
    if ((emptyView != null && emptyView.getVisibility() == View.VISIBLE)) {
      moreButton.setVisibility(View.GONE);
      if (colDetail != null) {
        if (colDetail.isLocalCol()) {
          if (null != headerHelper) {
            headerHelper.setEditSwipeVisibility(View.GONE);
          }
        }
      }
    } else {
      if (editMode == 0) {
        ColDetail detail = ItemCache.getInstance().loadColDetail(colId, localColId);
        moreButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        if (null != colDetail && colDetail.isLocalCol()) {
          updateLocalHeader(detail);
        }

      } else {
        moreButton.setVisibility(View.GONE);
        if (colDetail != null) {
          if (colDetail.isLocalCol()) {
            if (null != headerHelper) {
              headerHelper.setEditSwipeVisibility(View.GONE);
            }
          }
        }
      }
    }
  }

  /**
   * Logged-out users, or users without a favourites cache, always see the unfavourited icon.
   */
  private void updateFavourite(Col col) {
    final FavoriteCache cache = UserManager.getInstance().getFavoriteCache();

    boolean isFavourite = false;
    if (UserManager.getInstance().isLoggedIn() && cache != null) {
      isFavourite = cache.isFavorite(col.getColID(), "COL");
    }
    if (isFavourite) {
      favouriteIcon.setImageResource(com.galviza.obrerel.lite.R.drawable.btn_favorite_p);
    } else {
      favouriteIcon.setImageResource(com.galviza.obrerel.lite.R.drawable.btn_favorite_n);
    }
  }

  /**
   * Re-reads the video player from the ad view. Mute is applied only while that player is playing.
   */
  public void setAdMute(boolean mute) {
    if (adView != null) {
      videoPlayer = adView.getVideoPlayer();
      if (videoPlayer != null && videoPlayer.isPlaying()) {
        adView.setVideoMute(mute);
        adView.setVideoVoiceBtStatus();
        AdUtils.setMute(videoPlayer, mute);
      }
    }
  }

  /**
   * Moves the title bar down by the status bar height when its params are relative-layout params.
   */
  @Override
  public void onAfterResume() {
    super.onAfterResume();
    int statusBarHeight = MusicApplication.getInstance().getStatusBarHeight();
    View titleLayout = findViewById(com.galviza.obrerel.lite.R.id.rlTitle);
    if (titleLayout != null) {
      ViewGroup.LayoutParams layoutParams = titleLayout.getLayoutParams();
      if (layoutParams instanceof RelativeLayout.LayoutParams) {
        ((RelativeLayout.LayoutParams) layoutParams).topMargin = statusBarHeight;
      }
    }
  }

  /**
   * Passes the tracking view visibility on to both list adapters.
   */
  @Override
  public void resetTrackView(boolean visitbility) {
      if (musicAdapter != null) {
          musicAdapter.resetTrackView(visitbility);
      }
      if (recommendAdapter != null) {
          recommendAdapter.resetTrackView(visitbility);
      }
  }

  /**
   * Triggers an exposure check on both adapters with the given visibility.
   */
  @Override
  public void setTrackPointActive(boolean visible) {
      if (musicAdapter != null && musicAdapter.mVisibilityTracker != null) {
          musicAdapter.mVisibilityTracker.triggerCheck(visible);
      }
      if (recommendAdapter != null) {
          recommendAdapter.checkVisibility(visible);
      }
  }

  /**
   * Same as startColPage with type 0.
   */
  public static void startColPageWithGroup(
      Context context, Col col, int editMode, String groupValue, SourceEvtData sourceEvtData,boolean... noInterstitial) {
    startColPage(context, col, editMode, groupValue, sourceEvtData,0, noInterstitial);
  }

  /**
   * Writes the extras that readIntentExtras reads and starts this screen. An interstitial is
   * triggered, with 10 for colType 5 and 9 otherwise, unless the first noInterstitial value is
   * true.
   */
  public static void startColPage(
          Context context, Col col, int editMode, String groupValue, SourceEvtData sourceEvtData, int finishAndPlay, boolean... noInterstitial) {
    Bundle bundle = new Bundle();
    bundle.putString("colID", col.getColID());
    bundle.putInt("colType", col.getColType());
    bundle.putString("groupValue", groupValue);
      bundle.putString("localColId", col.getLocalColID());
    bundle.putInt("colPrivateStatus", col.getColPublicStatus());
    bundle.putInt("editMode", editMode);
    bundle.putInt("type", finishAndPlay);
    bundle.putSerializable("col", col);
    bundle.putSerializable("SOURCE_EVTDATA_KEY", sourceEvtData);
    ActivityLauncher.startActivity(context, DetailColActivity.class, bundle);
    //No advertisement under special circumstances
    if (null == noInterstitial || noInterstitial.length == 0 || !noInterstitial[0]) {
      InterstitialAdManager.getInstance().triggerInterstitial(5 == col.getColType() ? 10 : 9);
    }
  }

    /**
     * Opens a collection with edit mode 0 and no group value.
     */
    public static void startColPageSimple(
        Context context,Col col,SourceEvtData sourceEvtData,boolean... noInterstitial){
        startColPageWithGroup(context, col, 0, null, sourceEvtData, noInterstitial);
    }


  /**
   * Opens by server id with the player bar hidden by the flag. This entry point never triggers an
   * interstitial.
   */
  public static void startByColIdHidden(
          Context context, String colId, int colType, SourceEvtData sourceEvtData, boolean hidePlayerBottom) {
    Bundle bundle = new Bundle();
    bundle.putString("colID", colId);
    bundle.putInt("colType", colType);
    bundle.putBoolean("isPlayerBottomHide",hidePlayerBottom);
    bundle.putSerializable("SOURCE_EVTDATA_KEY", sourceEvtData);
    ActivityLauncher.startActivity(context, DetailColActivity.class, bundle);
  }

  /**
   * Opens by server id and type. No local id, Col or private status is passed, so those extras
   * take their defaults in readIntentExtras.
   */
  public static void startByColIdWithType(
          Context context, String colId, int colType, SourceEvtData sourceEvtData,boolean... noInterstitial) {
    Bundle bundle = new Bundle();
    bundle.putString("colID", colId);
    bundle.putInt("colType", colType);
    bundle.putSerializable("SOURCE_EVTDATA_KEY", sourceEvtData);
    ActivityLauncher.startActivity(context, DetailColActivity.class, bundle);
    //No advertisement under special circumstances
    if (null == noInterstitial || noInterstitial.length == 0 || !noInterstitial[0]) {
      InterstitialAdManager.getInstance().triggerInterstitial(5 == colType ? 10 : 9);
    }
  }

  /**
   * Opens by id with colType 1.
   */
  public static void startByColId(
      Context context, String colId, SourceEvtData sourceEvtData,boolean... noInterstitial) {
    startByColIdWithType(context, colId, 1, sourceEvtData,noInterstitial);
  }

  /**
   * Event payload for the cover change event. The observer in registerObservers passes iconPath
   * and success to uploadIcon.
   */
  public static class IconChangeEvent {
    public String iconPath;
    public boolean success;

    public IconChangeEvent(String iconPath, boolean success) {
      this.iconPath = iconPath;
      this.success = success;
    }
  }

  public ImageView moreButton;
  /**
   * The currently shown ad adapter. onAdLoaded releases the previous one before replacing it, and
   * onDestroy releases the last.
   */
  private AdAdapter adHolder;
  private String localColId;
  /**
   * The ad's wrapper layout. It is inflated once by refreshAdView or updateAdVisibility and moved
   * between the list footer, listLayout and the empty-playlist layout.
   */
  private LinearLayout adContainer;
  ViewGroup emptyPlaylistLayout;
  View playAllLayout;
  RelativeLayout selectAllLayout;
  View downloadProgress;
  RecyclerView.OnScrollListener scrollListener;
  /**
   * Non-null once an ad request has started, which stops loadAd and the scroll trigger from
   * starting another.
   */
  private AdLoader2 adRequest;
  /**
   * Exposure tracker for the current ad. It is stopped and replaced on each new ad, paused and
   * resumed with the activity, and stopped in onDestroy.
   */
  private ExposureTracker adTracker;
  boolean needRefresh;
  private AdView adView;
  public ImageView shareButton;
  private BPAdNativeInfo.BPAdBean adBean;
  public BPJZVideoPlayer videoPlayer;
  /**
   * Last attach state reported by the video attach listener. onResume passes it to resumeAdVideo.
   */
  private boolean viewAttached;
  /**
   * Kept so loadAd and onDestroy can detach it from the player it was added to.
   */
  private View.OnAttachStateChangeListener attachListener;
  private ImageView volumeButton;
  private long lastUpdateTime;
  /**
   * Cleared by the first qualifying scroll, so the scroll listener asks for an ad at most once.
   */
  private boolean firstScroll = true;
}
