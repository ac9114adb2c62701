/*
 * Shows one video's detail screen. It plays the video in a Jzvd-based player, fills a header with
 * counts, artist, favorite and download state, and lists related videos and paged comments in a
 * RecyclerView inside a NestedScrollView. onCreate reads the intent extras and builds the views,
 * then starts two loads: a cached detail for fast display and a network fetch that rebinds the
 * detail and then chains the related videos and the first comment page. The bound detail lives in
 * videoDetailHolder, which the click handlers, download updates and comment flow read. Text typed
 * in BottomInputText reaches onDone, goes through an optional image upload and then a post or
 * reply call, while the adapter shows a waiting dialog.
 */
package com.obrerel.ui.video.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jzvd.Jzvd;

import com.obrerel.biz.broadcast.VideoPauseReceiver;
import com.obrerel.biz.download.utils.DownloadPermissionSync;
import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.download.utils.DownloadStatusNotifier;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.function.BottomInputText;
import com.obrerel.kit.widget.expandableTextView.ExpandableTextView;
import com.obrerel.lib.util.ActivityHelper;
import com.obrerel.model.Artist;
import com.obrerel.model.Comment;
import com.obrerel.model.DownloadStatus;
import com.obrerel.model.Video;
import com.obrerel.model.VideoDetail;
import com.obrerel.model.VideoDetailGroup;
import com.obrerel.model.VideoFile;
import com.obrerel.model.net.CommentsBean;
import com.obrerel.model.net.VideoDetailBean;
import com.obrerel.model.net.VideoListBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.storage.cache.ValueHolder;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.ui.video.adapter.DetailVideoAdapter;
import com.obrerel.util.CommentPostGuard;
import com.obrerel.util.CommentListUtils;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.VideoHelper;
import com.obrerel.vendor.imgpicker.view.CropImageView;
import com.obrerel.vendor.video.BPJZVideoPlayer;
import com.google.gson.JsonObject;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.core.ActionCallback;

import app.net.ApiClient;
import app.net.ErrorObserver;

import app.content.VideoDetailRepository;
import app.rx.android.MainThreadScheduler;
import analytics.AppEventTracker;
import skin.SkinManager;
import video.detail.scroll.DetailVideoScrollListener;
import picker.ImagePicker;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;

/**
 * Serves as the click listener for the back button and the header actions, and as the done
 * listener of the bottom input, so sending text ends up in onDone.
 */
public class DetailVideoActivity extends TransBaseActivity
    implements View.OnClickListener, BottomInputText.OnDoneListener {

  private BPJZVideoPlayer videoPlayer;
  private ImageView backButton;
  @BindView(R.id.bottomInputText)
  BottomInputText bottomInputText;
  /**
   * Read from the "videoID" extra. Every API call, cache lookup and download check on this screen
   * uses it.
   */
  private String videoId;
  /**
   * Taken from the "fromMsgComment" extra and may be null. It is handed to the adapter, and when
   * set, its comment ID is sent with each comments page request.
   */
  private Comment fromComment;
  private View headerView;
  private TextView favoriteCountView;
  private TextView commentCountView;
  private TextView playCountView;
  private TextView shareCountView;
  private TextView alsoLikeView;
  private ImageButton favoriteButton;
  private ImageButton downloadButton;
  private ImageView downloadDoneIcon;
  private View favoriteLayout;
  private View shareLayout;
  private View commentLayout;
  private View downloadLayout;
  private TextView artistView;
  private ExpandableTextView descriptionView;
  private RecyclerView recyclerView;
  private NestedScrollView nestedScrollView;
  /**
   * Shared with the adapter, which gets it at construction and again through setList. The
   * related-videos group is appended once and comment page groups are appended after it.
   */
  private List<VideoDetailGroup> detailGroups;
  private DetailVideoAdapter detailAdapter;
  /**
   * Filled by VideoDetailRepository.fetchVideoDetail and by bindVideoDetail. Its value is null
   * until the first bind, which is why handleDownloadAction checks it before doing anything.
   */
  private ValueHolder<VideoDetail> videoDetailHolder = new ValueHolder<>();
  /**
   * Registered for accelerometer events in onResume and unregistered in onPause, so it only
   * receives readings while the screen is in the foreground.
   */
  private Jzvd.JZAutoFullscreenListener orientationListener;
  private SensorManager sensorManager;
  /**
   * Non-null only between onStart and onStop. The null check in onStart keeps the receiver from
   * being registered twice.
   */
  private BroadcastReceiver pauseReceiver;
  private boolean isFromLocalList = false;
  private View loadingView;
  private View errorView;
  private ViewStub loadingStub;
  private ViewStub errorStub;
  private long lastEventTime = 0L;
  /**
   * Starts as the "SOURCE_EVTDATA_KEY" extra and can be replaced through setSourceData. It
   * supplies recommend-engine fields that a detail lacks and is passed to player setup.
   */
  private SourceEvtData sourceData2;
  /**
   * The last detail passed to bindVideoDetail. The permission observer reads it to match incoming
   * video IDs.
   */
  private VideoDetail videoDetail;
  private ImagePicker pickerConfig;

  private ActionCallback likeListener;
  private ActionCallback replyListener;
  /**
   * bindVideoDetail can run several times (cached data, network data, retry), but the player must
   * be set up only once. This flag is set after the first setupPlayer call.
   */
  private boolean isDetailBound = false;
  /**
   * The comment the user is replying to, set by replyListener. While it is null, onDone posts a
   * top-level comment.
   */
  private Comment replyTarget = null;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Configures the instance returned by ImagePicker.getInstance() for a single image with no
   * camera and a rectangular crop: an 800x800 focus area and a 1000x1000 output.
   */
  private void initVideoPicker() {
    pickerConfig = ImagePicker.getInstance();
    pickerConfig.setMultiMode(false);
    pickerConfig.setShowCamera(false);
    pickerConfig.setCrop(true);
    pickerConfig.setSelectLimit(1);
    pickerConfig.setStyle(CropImageView.Style.RECTANGLE);
    pickerConfig.setFocusWidth(800);
    pickerConfig.setFocusHeight(800);
    pickerConfig.setOutPutX(1000);
    pickerConfig.setOutPutY(1000);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActivityHelper.init(this);
    setContentView(R.layout.activity_detail_video);
    // Must come before the next line, because bottomInputText is only injected by this bind call.
    ButterKnife.bind(this);
    bottomInputText.setOnDoneListener(this);
    initVideoPicker();
    videoId = getIntent().getStringExtra("videoID");
    fromComment = (Comment) getIntent().getSerializableExtra("fromMsgComment");
    isFromLocalList = getIntent().getBooleanExtra("isFromLocalList", false);
    sourceData2 = (SourceEvtData) getIntent().getSerializableExtra("SOURCE_EVTDATA_KEY");
    // Removed from this activity's intent so that later reads of the intent do not see it.
    getIntent().removeExtra("isAutoPlaying");
    super.createShareManagerDelayed();

    sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    orientationListener = new Jzvd.JZAutoFullscreenListener();
    // Must run before initViews, because the adapter constructor receives likeListener and
    // replyListener; if the order were swapped, the adapter would get nulls.
    initListeners();
    initViews();
    // The cached detail is requested first so the header can show before the network fetch on the
    // next line completes.
    loadVideoDetail();
    loadVideoInfo();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Jzvd.releaseAllVideos();
    // Drops pending work on the base-class handler, including the delayed autostart runnable
    // posted in setupPlayer, so it cannot run on a destroyed screen.
    handler.removeCallbacksAndMessages(null);
    if (detailAdapter != null) {
      detailAdapter.destroyCheckVisibility();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    Jzvd.goOnPlayOnPause();
    sensorManager.unregisterListener(orientationListener);
  }

  @Override
  protected void onResume() {
    super.onResume();
    Jzvd.goOnPlayOnResume();
    // Accelerometer readings feed the auto-fullscreen listener while the screen is resumed.
    Sensor s = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    sensorManager.registerListener(orientationListener, s, SensorManager.SENSOR_DELAY_NORMAL);
  }

  @Override
  protected void onStart() {
    super.onStart();
    if (pauseReceiver == null) {
      pauseReceiver = new VideoPauseReceiver();
      VideoHelper.registerNoisyReceiver(this, pauseReceiver);
      // The observer is tied to this activity's lifecycle. Any String posted on this key pauses
      // playback, whatever its value.
      LiveEventBus.get("my.video.broadcast.action.pause", String.class)
          .observe(
              this,
              new Observer<String>() {
                @Override
                public void onChanged(String s) {
                  Jzvd.goOnPlayOnPause();
                }
              });
    }

    // Runs on every start, so download status changes reach handleDownloadAction while the screen
    // is visible.
    observeDownloadStatus();
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (pauseReceiver != null) {
      unregisterReceiver(pauseReceiver);
      pauseReceiver = null;
    }
  }

  private void initListeners() {
    // Forwards only Comment payloads to the adapter's like handling. Null and other payload types
    // are ignored.
    likeListener =
        new ActionCallback() {
          @Override
          public void onAction(Object o) {
            if (o == null) {
              return;
            }

            if (o instanceof Comment) {
              detailAdapter.clicklikemit((Comment) o);
            }
          }
        };

    replyListener =
        new ActionCallback() {
          @Override
          public void onAction(Object o) {
            // Casting null succeeds in Java, so the null check below still catches a missing
            // comment.
            Comment c = (Comment) o;
            if (c == null) {
              return;
            }
            // Storing the target is what switches onDone from posting to replying.
            replyTarget = c;
            // The prefilled tag ends with a space, but onDone matches "@name:" without it. For
            // user "ann" and input "@ann: hi", the tag "@ann:" is found at index 0 and the reply
            // text becomes " hi" with its leading space.
            String tag = "@" + c.getUserName() + ": ";
            bottomInputText.setInputText(c, tag);
          }
        };
  }

  @Override
  public SourceEvtData getSourceData() {
    // Returns a new SourceEvtData on each call, built with its no-argument constructor.
    return new SourceEvtData();
  }

  private void observeDownloadStatus() {
    // Lifecycle-bound observer. Only the action string of each status is passed on.
    DownloadStatusNotifier.observe(
        this,
        new Observer<DownloadStatus>() {
          @Override
          public void onChanged(DownloadStatus downloadStatus) {
            handleDownloadAction(downloadStatus.getAction());
          }
        });
  }

  private void initViews() {
    // Both stubs must be assigned before showLoading and showNetworkError, since those inflate
    // them on first use.
    loadingStub = findViewById(R.id.loading_progressbar_stub);
    errorStub = findViewById(R.id.network_error_layout_stub);
    // Both stubs are inflated here. The loading view starts visible and the error view starts
    // invisible.
    showLoading(true);
    showNetworkError(false);
    videoPlayer = findViewById(R.id.video_player);
    backButton = findViewById(R.id.btn_back);
    backButton.setOnClickListener(this);
    detailGroups = new ArrayList<>();
    recyclerView = findViewById(R.id.video_detail_recycler);
    nestedScrollView = findViewById(R.id.video_detail_nested_scrollView);
    recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    // Creating the header assigns all the header field views, so it must happen before any bind.
    // The header stays hidden until bindVideoDetail makes it visible.
    headerView = createHeaderView();
    headerView.setVisibility(View.GONE);
    detailAdapter =
        new DetailVideoAdapter(
            this,
            videoId,
            nestedScrollView,
            fromComment,
            headerView,
            detailGroups,
            likeListener,
            replyListener);
    recyclerView.setAdapter(detailAdapter);
    // The scroll listener gets the adapter, so scrolling the NestedScrollView drives the adapter's
    // reaction to the visible content.
    nestedScrollView.setOnScrollChangeListener(
        new DetailVideoScrollListener(this, nestedScrollView, detailAdapter));
  }

  private void loadVideoDetail() {
    // Cache lookup only. A failure is ignored because loadVideoInfo still fetches from the
    // network, and a null detail leaves the screen as it is.
    VideoDetailRepository.loadCachedVideo(
        videoId,
        new ErrorObserver<VideoDetail>() {
          @Override
          protected void onFailure(ResultException ex) {}

          @Override
          protected void onData(VideoDetail videoDetail) {
            // The result can arrive after the user has left. Touching views of a finishing
            // activity is skipped here and in the other callbacks that use this guard.
            if (isFinishing()) {
              return;
            }
            if (videoDetail != null) {
              bindVideoDetail(videoDetail);
            }
          }

          @Override
          public void onSubscribe(Disposable d) {
            disposables.add(d);
          }
        });
  }

  private void loadVideoInfo() {
    // The repository is given videoDetailHolder to fill, so onData reads the detail from the
    // holder rather than from the bean it receives.
    VideoDetailRepository.fetchVideoDetail(
        videoId,
        videoDetailHolder,
        new ErrorObserver<VideoDetailBean>() {
          @Override
          protected void onFailure(ResultException ex) {
            if (isFinishing()) {
              return;
            }
            // Error code 1 shows the server's message and closes the screen. Any other code shows
            // the retry view instead.
            if (ex.getCode() == 1) {
              ToastUtils.postToastText(ex.getDesc());
              finish();
            } else {
              showLoading(false);
              showNetworkError(true);
              alsoLikeView.setVisibility(View.GONE);
              // The header stays visible only if a cached detail exists for this video, so an
              // earlier cached bind is not hidden by a network failure.
              if (ItemCache.getInstance().loadVideoDetail(videoId) == null) {
                headerView.setVisibility(View.GONE);
              }
            }
          }

          @Override
          protected void onData(VideoDetailBean videoDetailBean) {
            if (isFinishing()) {
              return;
            }
            // The bind runs before the related-videos request because loadRelatedVideos reads the
            // detail's type.
            bindVideoDetail(videoDetailHolder.getValue());
            loadRelatedVideos(videoDetailHolder.getValue());
          }

          @Override
          public void onSubscribe(Disposable d) {
            disposables.add(d);
          }
        });
  }

  /**
   * May run more than once for the same video, so every view state it sets has an explicit else
   * branch that resets it.
   */
  private void bindVideoDetail(VideoDetail videoDetail) {
    showLoading(false);

    // Recommend-engine fields come from sourceData2 only when the detail has none and source data
    // exists; otherwise the detail's own values are kept.
    if (TextUtils.isEmpty(videoDetail.getRcmdEngine()) && sourceData2 != null) {
      videoDetail.setRcmdEngine(sourceData2.getRcmdengine());
      videoDetail.setRcmdEngineVersion(sourceData2.getRcmdengineversion());
    }

    this.videoDetail = videoDetail;
    videoDetailHolder.setValue(videoDetail);

    bottomInputText.setVisibility(View.VISIBLE);
    // Sets up the player on the first bind only. Later binds refresh only the text and icons.
    if (!isDetailBound) {
      setupPlayer(videoDetail);
      isDetailBound = true;
    }
    headerView.setVisibility(View.VISIBLE);
    alsoLikeView.setVisibility(View.VISIBLE);
    favoriteCountView.setText(FormatUtils.formatCount(videoDetail.getCollectCount()));
    shareCountView.setText(FormatUtils.formatCount(videoDetail.getShareCount()));
    commentCountView.setText(FormatUtils.formatCount(videoDetail.getCommentCount()));
    // Produces "<formatted count> <views string>", with the two parts joined by one space.
    playCountView.setText(
        String.format(
            "%s %s",
            FormatUtils.formatCount(videoDetail.getViewCount()), getResources().getString(R.string.views)));
    String artistName = getString(R.string.unknown);
    Artist artist = videoDetail.getArtist();
    if (artist != null) {
      artistName = artist.getName();
      // The click listener captures this artist instance, so it keeps opening the artist from this
      // bind until a later bind replaces the listener.
      artistView.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              SourceEvtData sourceEvtData = new SourceEvtData("Videos", "Videos");
              ArtistsDetailActivity.launchAndTrack(
                  DetailVideoActivity.this, String.valueOf(artist.getColID()), sourceEvtData);
            }
          });
    } else {
      // Without an artist, the compound drawables are removed and the row shows only the
      // unknown-artist text.
      artistView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
    }
    descriptionView.setText(videoDetail.getName());
    artistView.setText(artistName);
    descriptionView.requestLayout();

    // Only logged-in users can get the filled favorite icon, when the favorite cache marks this
    // video ID under "VIDEO". Every other case uses the outline icon tinted with
    // SkinAttribute.imgColor3.
    if (UserManager.getInstance().isLoggedIn()) {
      if (UserManager.getInstance().getFavoriteCache().isFavorite(videoDetail.getVideoID(), "VIDEO")) {
        favoriteButton.setImageResource(R.drawable.btn_favorite_p);
      } else {
        Drawable dra = getResources().getDrawable(R.drawable.video_favorite_n);
        dra.setColorFilter(SkinAttribute.imgColor3, PorterDuff.Mode.SRC_ATOP);
        favoriteButton.setImageDrawable(dra);
      }
      // The download icon is refreshed here only for logged-in users. Otherwise it keeps its
      // layout default until a download status event arrives.
      updateDownloadIcon();

    } else {
      Drawable dra = getResources().getDrawable(R.drawable.video_favorite_n);
      dra.setColorFilter(SkinAttribute.imgColor3, PorterDuff.Mode.SRC_ATOP);
      favoriteButton.setImageDrawable(dra);
    }

    // Videos without copyright are shown dimmed
    if ("F".equals(videoDetail.getHasCopyright())) {
      descriptionView.setAlpha(0.3F);
      // The comment layout is not in this set and keeps full opacity.
      favoriteLayout.setAlpha(0.3F);
      downloadLayout.setAlpha(0.3F);
      shareLayout.setAlpha(0.3F);
    } else {
      descriptionView.setAlpha(1F);
      favoriteLayout.setAlpha(1F);
      downloadLayout.setAlpha(1F);
      shareLayout.setAlpha(1F);
    }
  }

  private void loadRelatedVideos(VideoDetail videoDetail) {
    // Requests videos related to this ID and type. Whether the request succeeds or fails,
    // loadComments runs next, so the related group always comes before the first comments page in
    // detailGroups.
    ApiClient.getMainApi()
        .getRelatedVideos(videoId, videoDetail.getType())
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(MainThreadScheduler.mainThread())
        .subscribe(
            new ErrorObserver<VideoListBean>() {
              @Override
              protected void onFailure(ResultException ex) {
                if (isFinishing()) {
                  return;
                }
                loadComments();
              }

              @Override
              protected void onData(VideoListBean videoListBean) {
                if (isFinishing()) {
                  return;
                }

                // The "also like" label is shown only when the result holds at least one video.
                if (videoListBean != null) {
                  List<Video> videoList = videoListBean.getVideos();
                  if (videoList != null && videoList.size() > 0) {
                    alsoLikeView.setVisibility(View.VISIBLE);
                  } else {
                    alsoLikeView.setVisibility(View.GONE);
                  }
                }
                // Appended with page 0 and no comments, then the whole list is handed back to the
                // adapter.
                detailGroups.add(
                    new VideoDetailGroup("group_videos", 0, videoListBean, null));
                detailAdapter.setList(detailGroups);
                loadComments();
              }

              @Override
              public void onSubscribe(Disposable d) {
                disposables.add(d);
              }
            });
  }

  /**
   * Ignores statuses until a detail is bound. Only the queued, started and finished actions change
   * the download icon.
   */
  private void handleDownloadAction(String action) {
    VideoDetail detail = videoDetailHolder.getValue();
    if (detail == null) {
      return;
    }
    if (action.equals("BROADCAST_DOWNLOAD_ADD_QUEUE_ACTION")
        || action.equals("BROADCAST_DOWNLOAD_START_ACTION")
        || action.equals("BROADCAST_DOWNLOAD_FIN_ACTION")) {
      updateDownloadIcon();
    }
  }

  private void setupPlayer(VideoDetail videoDetail) {
    // If the video is playable, the player is loaded with the cover URL built from iconID and the
    // media URL built from sourceID; otherwise the start button is rebound.
    if (VideoHelper.checkPlayable(
        this, videoDetail, isFromLocalList, true)) {
      VideoHelper.setupPlayer(
          this,
          ItemCache.getInstance().buildImageUrl(videoDetail.getIconID()),
          VideoFile.newVideoFile(videoDetail),
          ItemCache.getInstance().buildMediaUrl(videoDetail.getSourceID()),
          videoPlayer,
          "",
          0,
          videoDetail.getDuration(),
          sourceData2);
      // Platform videos also refresh their download permission and start listening for permission
      // updates, which can stop playback later.
      if (videoDetail.isPlatform()) {
        DownloadPermissionSync.refreshVideoPermission(videoDetail, null);
        observeVideoPermission();
      }
      // Start playback shortly after the player is set up
      handler.postDelayed( new Runnable() {
        @Override
        public void run() {
          // Starts playback by simulating a tap on the player's own start button. The post is
          // removed in onDestroy if it has not run yet.
          videoPlayer.onClick(videoPlayer.startButton);
        }
      }, 800);
    } else {
      // For a video that cannot play, tapping start only repeats the playability check instead of
      // starting the player.
      videoPlayer.startButton.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              VideoHelper.checkPlayable(
                  DetailVideoActivity.this, videoDetail, isFromLocalList, true);
            }
          });
    }
  }

  @Override
  public void onBackPressed() {
    // Jzvd.backPress gets the first chance to consume Back, then the emoji panel.
    if (Jzvd.backPress()) {
      return;
    }
    if (bottomInputText.hideEmojiPanel()) {
      return;
    }

    super.onBackPressed();
  }

  /**
   * One timestamp shared by every click case, so a tap on one header action also blocks a
   * different action within 700 ms.
   */
  long lastClickTime = 0;
  /**
   * Holds the most recently shown share dialog.
   */
  Dialog shareDialog = null;

  /**
   * Clicks closer than 700 ms are ignored. lastClickTime moves only on accepted clicks: with
   * clicks at 1000, 1500 and 1701 ms, the second is dropped and the third is accepted. Share is
   * also gated by AppUtils2.isQuickClick.
   */
  @Override
  public void onClick(View v) {
    // Ignore clicks that come within 700 ms of the previous one
    if (System.currentTimeMillis() - lastClickTime < 700) {
      return;
    }
    lastClickTime = System.currentTimeMillis();
    switch (v.getId()) {
      case R.id.btn_back:
        onBackPressed();
        break;
      case R.id.video_favorite_layout:
        VideoHelper.toggleFavorite(
            this, videoDetailHolder.getValue(), favoriteButton, favoriteCountView);
        break;
      case R.id.video_share_layout:
        // This check runs after lastClickTime has already moved, so a share blocked here still
        // starts a new 700 ms window.
        if (AppUtils2.isQuickClick()) {
          return;
        }
        shareDialog = VideoHelper.showVideoDialog(this, videoDetailHolder.getValue(), getShareManager());
        break;
      case R.id.video_comment_layout:
        detailAdapter.clickComment();
        break;
      case R.id.video_download_layout:
      // The download layout and the download button inside it both start the same download.
      case R.id.video_download:
        VideoHelper.downloadVideoDebounced(this, videoDetailHolder.getValue());
        break;
    }
  }

  public View createHeaderView() {
    // Inflated with a null parent, so the root's layout attributes do not produce layout params
    // here; the adapter places this view.
    View headerView =
        getLayoutInflater().inflate(R.layout.item_video_detail_header_layout, null);

    descriptionView = headerView.findViewById(R.id.expand_text_view);
    artistView = headerView.findViewById(R.id.tv_artist);

    playCountView = headerView.findViewById(R.id.play_counts);
    downloadButton = headerView.findViewById(R.id.video_download);
    downloadDoneIcon = headerView.findViewById(R.id.imgDownFinishIcon);
    favoriteCountView = headerView.findViewById(R.id.video_favorite_num);
    favoriteButton = headerView.findViewById(R.id.video_favorite);
    favoriteLayout = headerView.findViewById(R.id.video_favorite_layout);
    shareLayout = headerView.findViewById(R.id.video_share_layout);
    commentLayout = headerView.findViewById(R.id.video_comment_layout);

    commentCountView = headerView.findViewById(R.id.video_comment_tv);
    shareCountView = headerView.findViewById(R.id.video_share_tv);
    downloadLayout = headerView.findViewById(R.id.video_download_layout);
    alsoLikeView = headerView.findViewById(R.id.video_detail_also_like);
    alsoLikeView.setVisibility(View.GONE);
    // Header actions all go through onClick and its shared debounce. The back button is wired
    // separately in initViews.
    favoriteLayout.setOnClickListener(this);
    shareLayout.setOnClickListener(this);
    commentLayout.setOnClickListener(this);
    downloadLayout.setOnClickListener(this);
    downloadButton.setOnClickListener(this);
    return headerView;
  }

  public void loadComments() {

    // The page number is read once and kept final, so the group added later carries the page that
    // was actually requested, even if the cache changes meanwhile.
    final int page = detailAdapter.getViewPageCache().getPageCount();

    // Requests 12 comments per page for this video. When opened from a comment message, that
    // comment's ID is sent along.
    ApiClient.getMainApi()
        .getTargetComments(
            page,
            12,
            null,
            videoId,
            "VIDEO",
            fromComment == null ? null : fromComment.getCommentID())
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(MainThreadScheduler.mainThread())
        .subscribe(
            new ErrorObserver<CommentsBean>() {
              @Override
              protected void onFailure(ResultException ex) {
              }

              @Override
              protected void onData(CommentsBean value) {
                if (isFinishing()) {
                  return;
                }
                // The adapter's loading row is hidden once any page arrives.
                if (detailAdapter.getLoadingView() != null) {
                  detailAdapter.getLoadingView().setVisibility(View.GONE);
                }
                detailGroups.add(
                    new VideoDetailGroup("group_comments", page, null, value));
                // The adapter receives the list that CommentListUtils.removeOtherGroupComments
                // returns for detailGroups and this page, not detailGroups itself.
                detailAdapter.setList(CommentListUtils.removeOtherGroupComments(detailGroups, page));
              }

              @Override
              public void onSubscribe(Disposable d) {
                disposables.add(d);
              }
            });
  }

  /**
   * The states are checked in priority order: a finished download in the cache wins over a queued
   * one. A video that is both cached and queued shows the finished icon with the tinted done mark.
   */
  private void updateDownloadIcon() {
    if (DownloadCacheManager.getInstance().getVideo(videoId) != null) {
      downloadButton.setImageResource(R.drawable.download_f);
      SkinManager.getInstance().setImageTint(downloadDoneIcon, SkinAttribute.imgColor2);
      downloadDoneIcon.setVisibility(View.VISIBLE);
    } else if (DownloadManager.getInstance().isInQueue(videoId, "VIDEO")) {
      downloadButton.setImageResource(R.drawable.btn_player_download_ing);
      downloadDoneIcon.setVisibility(View.GONE);
    } else {
      downloadButton.setImageResource(R.drawable.btn_player_download_default);
      downloadDoneIcon.setVisibility(View.GONE);
    }
  }

  private void showLoading(boolean isShow) {
    // A ViewStub can be inflated only once, so the inflated view is kept and reused on later
    // calls.
    if (loadingView == null) {
      loadingView = loadingStub.inflate();
    }
    // INVISIBLE rather than GONE keeps the view's layout space reserved.
    loadingView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
  }

  private void showNetworkError(boolean isShow) {
    if (errorView == null) {
      errorView = errorStub.inflate();
    }
    if (isShow) {
      errorView.setVisibility(View.VISIBLE);
      // Tapping the error view retries the network fetch from scratch. The listener is set again
      // each time the error is shown.
      errorView.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              errorView.setVisibility(View.INVISIBLE);
              showLoading(true);
              loadVideoInfo();
            }
          });
    } else {
      errorView.setVisibility(View.INVISIBLE);
    }
  }

  private void postComment(JSONArray imagess, String content) {
    ApiClient.getMainApi()
        .postComment(
            AppUtils2.trimTrailingWhitespace(content),
            videoId,
            imagess == null ? "" : imagess.toString(),
            "VIDEO")
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(MainThreadScheduler.mainThread())
        .subscribe(
            new ErrorObserver<Comment>() {
              @Override
              protected void onFailure(ResultException ex) {
                if (isFinishing()) {
                  return;
                }
                // Dismisses the waiting dialog that onDone showed before this request finished.
                if (detailAdapter.getLoadingDlg() != null
                    && detailAdapter.getLoadingDlg().isShowing()) {
                  detailAdapter.getLoadingDlg().dismiss();
                }
                ToastUtils.postToastText(ex.getDesc());
              }

              @Override
              protected void onData(Comment comment) {
                if (isFinishing()) {
                  return;
                }
                bottomInputText.reset();

                // Records the posted text for CommentPostGuard, which onDone consults before each
                // new post.
                CommentPostGuard.getInstance().saveLastPost(content);

                // true marks a top-level comment. The header count is then taken from the
                // adapter's own comment count.
                detailAdapter.drawResponseSubmitCommentData(comment, true);
                commentCountView.setText(
                    FormatUtils.formatCount(detailAdapter.getCommentCount()));
                AppEventTracker.reportComment();
              }

              @Override
              public void onSubscribe(Disposable d) {
                disposables.add(d);
              }
            });
  }

  /**
   * Chooses between three paths: no image posts the text directly; a remote gif URL is sent as the
   * image entry; a local file is uploaded first.
   */
  private void postCommentWithImage(String content) {

    if (bottomInputText.getImageItem() == null) {
      postComment(null, content);
      return;
    }

    // Remote gif images are sent by URL without uploading
    if (bottomInputText.getImageItem().path.endsWith("gif")
        && bottomInputText.getImageItem().path.startsWith("http")) {
      List<String> ids = new ArrayList<>();
      ids.add(bottomInputText.getImageItem().path);
      JSONArray imagess = new JSONArray(ids);
      postComment(imagess, content);
      return;
    }

    File file = new File(bottomInputText.getImageItem().path);
    // Uploads the file as multipart field "file" under its own file name. The response's
    // "sourceID" becomes the single image entry, for example a sourceID "x1" is sent as ["x1"].
    RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
    MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
    ApiClient.getUploadApi()
        .uploadFile(body)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(MainThreadScheduler.mainThread())
        .subscribe(
            new ErrorObserver<JsonObject>() {
              @Override
              protected void onFailure(ResultException ex) {
                if (isFinishing()) {
                  return;
                }
                if (detailAdapter.getLoadingDlg() != null
                    && detailAdapter.getLoadingDlg().isShowing()) {
                  detailAdapter.getLoadingDlg().dismiss();
                }
                // Falls back to the generic network error text when the server gave no
                // description.
                ToastUtils.postToastText(
                    ex.getDesc() == null
                        ? getString(R.string.prompt_network_error)
                        : ex.getDesc());
              }

              @Override
              protected void onData(JsonObject jsonObject) {
                if (isFinishing()) {
                  return;
                }
                String id = jsonObject.get("sourceID").getAsString();
                List<String> ids = new ArrayList<>();
                ids.add(id);
                JSONArray imagess = new JSONArray(ids);
                postComment(imagess, content);
              }

              @Override
              public void onSubscribe(Disposable d) {
                disposables.add(d);
              }
            });
  }

  /**
   * Posts a reply to the comment with ID rId. The images parameter follows the same JSON array or
   * "" rule as postComment.
   */
  private void submitReply(String content, JSONArray imagess, String rId) {
    ApiClient.getMainApi()
        .replyComment(
            AppUtils2.trimTrailingWhitespace(content),
            imagess == null ? "" : imagess.toString(),
            rId)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(MainThreadScheduler.mainThread())
        .subscribe(
            new ErrorObserver<Comment>() {
              @Override
              protected void onFailure(ResultException ex) {
                if (isFinishing()) {
                  return;
                }
                if (detailAdapter.getLoadingDlg() != null
                    && detailAdapter.getLoadingDlg().isShowing()) {
                  detailAdapter.getLoadingDlg().dismiss();
                }
                ToastUtils.postToastText(ex.getDesc());
              }

              @Override
              protected void onData(Comment comment) {
                if (isFinishing()) {
                  return;
                }
                bottomInputText.reset();

                CommentPostGuard.getInstance().saveLastPost(content);
                // false marks a reply. Unlike postComment, the header comment count is left
                // unchanged.
                detailAdapter.drawResponseSubmitCommentData(comment, false);
                AppEventTracker.reportComment();
              }

              @Override
              public void onSubscribe(Disposable d) {
                disposables.add(d);
              }
            });
  }

  /**
   * Uses the same three image paths as postCommentWithImage, ending in submitReply with the target
   * comment's ID.
   */
  private void submitReplyWithImage(String content, String rId) {

    if (bottomInputText.getImageItem() == null) {
      submitReply(content, null, rId);
      return;
    }

    // Remote gif images are sent by URL without uploading
    if (bottomInputText.getImageItem().path.endsWith("gif")
        && bottomInputText.getImageItem().path.startsWith("http")) {
      List<String> ids = new ArrayList<>();
      ids.add(bottomInputText.getImageItem().path);
      JSONArray imagess = new JSONArray(ids);
      submitReply(content, imagess, rId);
      return;
    }

    File file = new File(bottomInputText.getImageItem().path);
    RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
    MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
    ApiClient.getUploadApi()
        .uploadFile(body)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(MainThreadScheduler.mainThread())
        .subscribe(
            new ErrorObserver<JsonObject>() {
              @Override
              protected void onFailure(ResultException ex) {
                if (isFinishing()) {
                  return;
                }
                if (detailAdapter.getLoadingDlg() != null
                    && detailAdapter.getLoadingDlg().isShowing()) {
                  detailAdapter.getLoadingDlg().dismiss();
                }
                ToastUtils.postToastText(
                    ex.getDesc() == null
                        ? getString(R.string.prompt_network_error)
                        : ex.getDesc());
              }

              @Override
              protected void onData(JsonObject jsonObject) {
                if (isFinishing()) {
                  return;
                }
                // After the upload, the current text of the input field is read again. If it is
                // empty or only whitespace, the waiting dialog is dismissed and no reply is sent.
                String input = bottomInputText.getEditInput().getText().toString();
                if (TextUtils.isEmpty(input) || TextUtils.isEmpty(AppUtils2.removeWhitespace(input))) {

                  if (detailAdapter.getLoadingDlg() != null
                      && detailAdapter.getLoadingDlg().isShowing()) {
                    detailAdapter.getLoadingDlg().dismiss();
                  }
                  return;
                }

                String id = jsonObject.get("sourceID").getAsString();
                List<String> ids = new ArrayList<>();
                ids.add(id);
                JSONArray imagess = new JSONArray(ids);
                submitReply(content, imagess, rId);
              }

              @Override
              public void onSubscribe(Disposable d) {
                disposables.add(d);
              }
            });
  }

  @Override
  public void onDone(EditText editText) {
    String content = editText.getText().toString();
    // A send is refused only when the text is blank and no image is attached; an image alone is
    // allowed.
    if ((TextUtils.isEmpty(content) || TextUtils.isEmpty(AppUtils2.removeWhitespace(content)))
        && bottomInputText.getImageItem() == null) {
      ToastUtils.showToastResId(R.string.prompt_input_your_comment);
      return;
    }

    // CommentPostGuard can refuse the text, in which case nothing is sent and no waiting dialog
    // appears.
    if (!CommentPostGuard.getInstance().checkCanPost(content)) {
      return;
    }

    if (replyTarget == null) {
      postCommentWithImage(content);
    } else {
      // A reply starts with the "@user:" tag of the replied comment
      String tag = "@" + replyTarget.getUserName() + ":";
      int index = content.indexOf(tag);
      // The reply path is taken only when the tag is still at the very start. If the user edited
      // or removed it, the text goes out as a top-level comment and replyTarget stays set.
      if (index == 0) {

        // Input that is only the tag, for example "@ann:" with no image, is treated as empty.
        if (content.length() == tag.length() && bottomInputText.getImageItem() == null) {
          ToastUtils.showToastResId(R.string.prompt_input_your_comment);
          return;
        }

        String replycomment = content.substring(tag.length(), content.length());
        if ((TextUtils.isEmpty(replycomment) || TextUtils.isEmpty(AppUtils2.removeWhitespace(replycomment)))
            && bottomInputText.getImageItem() == null
        ) {
          ToastUtils.showToastResId(R.string.prompt_input_your_comment);
          return;
        }

        submitReplyWithImage(replycomment, replyTarget.getCommentID());
        // Cleared only after a reply is sent, so the next send is a top-level post unless a new
        // reply is started.
        replyTarget = null;

      } else {
        postCommentWithImage(content);
      }
    }
    bottomInputText.hideKeyboard();
    // Reached by every path that starts a request. The callbacks are delivered on the main thread,
    // so they run only after this method returns and the dialog is already showing when failure
    // handlers dismiss it.
    detailAdapter.showWaitingDialog(getString(R.string.please_waiting));
  }

  @Override
  public void resetTrackView(boolean isFousCommont) {
    if (detailAdapter != null) {
      detailAdapter.resetTrackView(isFousCommont);
    }
  }

  public void observeVideoPermission() {
    // Registered from setupPlayer for platform videos. Each update names a video ID, and only
    // updates for the bound video are acted on.
    LiveEventBus.get("notification_video_permission_update", String.class)
        .observe(
            this,
            new Observer<String>() {
              @Override
              public void onChanged(String videoId) {
                if (videoDetail != null && videoId.equals(videoDetail.getVideoID())) {
                  // When the bound video is no longer playable, all players are released, which
                  // stops playback on this screen.
                  if (!VideoHelper.checkPlayable(
                      DetailVideoActivity.this, videoDetail, isFromLocalList, false)) {
                    Jzvd.releaseAllVideos();
                  }
                }
              }
            });
  }

  @Override
  public void setSourceData(SourceEvtData value) {
    // Replaces the source data. It only affects binds and player setup that happen after this
    // call.
    this.sourceData2 = value;
  }

  @Override
  public void setTrackPointActive(boolean active) {
    // The adapter may not exist yet if this is called before initViews.
    if (detailAdapter == null) return;
    if (active) {
      // Active maps to checkVisibility(-1) and inactive to checkVisibility(0). The adapter decides
      // what each argument means.
      detailAdapter.checkVisibility(-1);
    } else {
      detailAdapter.checkVisibility(0);
    }
  }
}
