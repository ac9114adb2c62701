/*
 * Renders one podcast episode row: cover, title, description, a download-state indicator, and a
 * highlighted style when the episode is the player's selected track. The constructor inflates the
 * layout and looks up the children once. setData stores the episode and position and calls
 * refresh. refresh rebinds text and cover, recomputes the download indicator from the download
 * cache and queue, and applies the selected or unselected style; the tag view is updated
 * afterwards. Each refresh starts from the plain title, so styles can be reapplied on every bind
 * without stacking.
 */
package com.obrerel.kit.widget.boomkit;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.download.utils.DownloadStatusHelper;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.kit.function.CommonTagView;
import com.obrerel.kit.function.DownloadView;
import com.obrerel.model.BPAudioAdBean;
import com.obrerel.model.Item;
import com.obrerel.model.MusicFile;
import com.obrerel.model.podcast.Episode;
import com.obrerel.storage.cache.FavoriteCache;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.MusicTagUtils;
import com.galviza.obrerel.lite.R;

import app.image.ImageLoader;
import app.evl.tracking.EvlTracker;
import skin.ColorGradient;
import skin.SkinManager;

import app.core.ActionCallback;

public class TrendingEpisodeView extends FrameLayout {

  /**
   * Context given to the constructor, used for inflation.
   */
  private Context context;
  /**
   * Set only by setData with a non-null value; it is null before the first bind, and every method
   * that reads it needs setData to have run first.
   */
  private Episode episode;
  /**
   * Row position from the latest setData.
   */
  private int position;

  // UI组件
  private ImageView coverView; // 封面
  private ImageView videoIconView; // 视频
  private ImageView favouriteView; // 收藏
  private FrameLayout downloadLayout; // 下载状态容器
  private DownloadView downloadButton; // 下载按钮
  private ProgressBar downloadProgress; // 下载进度条
  private ImageView downloadIconView; // 下载状态图标
  private TextView nameView; // 名称
  private TextView ownerView; // 主人
  private TextView timeView; // 时间
  private ImageView likeView; // 点赞
  private ImageView commentView; // 评论
  private ImageView shareView; // 分享
  private CommonTagView downloadTag; // 下载标签
  private CommonTagView excelTag;
  private ImageView moreView; // 更多

  private final int typeZero = 0;
  private final int typeOne = 1;
  private final int typeTwo = 2;
  private final int typeThree = 3;

  public TrendingEpisodeView(Context context) {
    this(context, null);
  }

  public TrendingEpisodeView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TrendingEpisodeView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    this.context = context;

    // Runs after the context field is assigned, because inflation reads it.
    init();
  }

  // 初始化
  private void init() {
    initViews();
    bindEvents();
    // Listeners are attached after initViews, which assigns the views they go on.
    setClickListeners();
  }

  private void bindEvents() {
  }

  private class ClickHandler implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      int vid = v.getId();
      switch (vid) {
        case R.id.iv_more:
          break;
        case R.id.iv_video_icon:
          break;
        case R.id.iv_favourite:
          break;
        case R.id.fl_download:
          break;
        default:
          break;
      }
    }
  }

  private void setClickListeners() {
    // One handler serves three child views and the whole row, switching on the view id.
    ClickHandler handler = new ClickHandler();
    moreView.setOnClickListener(handler);
    videoIconView.setOnClickListener(handler);
    favouriteView.setOnClickListener(handler);
    setOnClickListener(handler);
  }

  // 初始化视图
  private void initViews() {
    // Inflating with this as the attached root returns this row, so the lookups below search the
    // newly inflated children.
    View rootView = LayoutInflater.from(context).inflate(R.layout.trending_item_episode, this);

    coverView = rootView.findViewById(R.id.iv_cover);
    moreView = rootView.findViewById(R.id.iv_more);
    downloadButton = rootView.findViewById(R.id.downloadView);
    downloadTag = rootView.findViewById(R.id.downloadTagView);
    excelTag = rootView.findViewById(R.id.excelTagView);

    likeView = rootView.findViewById(R.id.iv_like);
    shareView = rootView.findViewById(R.id.iv_share);
    commentView = rootView.findViewById(R.id.iv_comment);
    nameView = rootView.findViewById(R.id.tv_name);
    ownerView = rootView.findViewById(R.id.tv_owner);
    timeView = rootView.findViewById(R.id.tv_time);
    videoIconView = rootView.findViewById(R.id.iv_video_icon);
    favouriteView = rootView.findViewById(R.id.iv_favourite);
    downloadLayout = rootView.findViewById(R.id.flayoutDownload);

    downloadProgress = rootView.findViewById(R.id.pb_download_icon);
    downloadIconView = rootView.findViewById(R.id.iv_download_icon);

    Drawable arrowIcon = getResources().getDrawable(R.drawable.trending_download_arr_icon);
    arrowIcon.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);

    // Downloads started from this row's button are tagged with the "Trending" source.
    SourceEvtData newSourceEvtData =
        new SourceEvtData("Trending", "Trending", null, "Trending");
    newSourceEvtData.setClickSource("Trending");

    downloadButton.setSourceEvtData(newSourceEvtData);

  }

  private boolean isCurrentlyPlaying() {
    Item items = null;
    // A null playlist or no selected track leaves items null, which counts as not playing.
    if (PalmMusicPlayer.getInstance().getPlaylist() != null) {
      items = PalmMusicPlayer.getInstance().getPlaylist().getSelectedTrack();
    }

    // An audio ad in the selected slot never highlights a row.
    if (items instanceof BPAudioAdBean) {
      return false;
    }
    String mediaItemsId = items != null ? items.getItemID() : "";
    String itemId = episode.getEpisodeID();
    // An empty id never matches, even when the episode id is also empty.
    return !TextUtils.isEmpty(mediaItemsId) && mediaItemsId.equals(itemId);
  }

  private void refresh() {
    // The plain title is bound first, and applySelectedStyle then reads it back to add the icon
    // prefix, so the icon is never doubled on a rebind.
    bindInfo();
    updateDownloadState(episode);

    if (isCurrentlyPlaying()) applySelectedStyle();
    else applyUnselectedStyle();
    // Hidden on every refresh, whatever the episode.
    videoIconView.setVisibility(GONE);
  }

  private void updateDownloadState(Episode episode) {

    // The tint is reapplied on each refresh so it follows the current skin colour.
    downloadProgress.getIndeterminateDrawable().setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);

    // The cache lookup and both queue checks use the episode id, and the queue checks also use the
    // type "MUSIC".
    MusicFile music = DownloadCacheManager.getInstance().getMusic(episode.getEpisodeID());
    boolean isInQueue = DownloadManager.getInstance().isInQueue(episode.getEpisodeID(), "MUSIC");
    // Queue membership wins over a cached file: a queued episode takes one of the first two
    // branches even if a file exists.
    if (isInQueue && DownloadManager.getInstance().getStateByIds(episode.getEpisodeID(), "MUSIC") == 3) {
      // Download is in progress
      downloadProgress.setVisibility(View.VISIBLE);
      downloadLayout.setVisibility(View.VISIBLE);
      downloadIconView.setVisibility(View.GONE);
      downloadButton.setDownloadStatus(episode, "", 1);
    } else if (isInQueue) {
      // Download is waiting in queue
      downloadButton.setDownloadStatus(episode, "", 1);
      downloadProgress.setVisibility(View.GONE);
      downloadIconView.setVisibility(View.VISIBLE);
      downloadLayout.setVisibility(View.VISIBLE);
      downloadIconView.setImageResource(R.drawable.icon_edit_chose_p); // 修改图标
      SkinManager.getInstance().setImageTint(downloadIconView, getResources().getColor(R.color.color_999999));
    } else if (music != null) {
      // Download is complete
      downloadButton.setDownloadStatus(episode, "", 2);
      downloadProgress.setVisibility(View.GONE);
      downloadIconView.setVisibility(View.VISIBLE);
      downloadLayout.setVisibility(View.VISIBLE);

      // Used only for cached files. Status 1 hides the indicator, and statuses 2 to 5 each pick an
      // icon and tint. Any other value leaves the indicator visible with whatever icon it last
      // held.
      int state = DownloadStatusHelper.getDownloadStatus(episode.getEpisodeID(), "MUSIC");
      switch (state) {
        case 1:
          downloadIconView.setVisibility(View.GONE);
          downloadLayout.setVisibility(View.GONE);
          break;
        case 2:
          downloadIconView.setImageResource(R.drawable.btn_list_other_song);
          SkinManager.getInstance().setImageTint(downloadIconView, getResources().getColor(R.color.color_999999));
          break;
        case 3:
          downloadIconView.setImageResource(R.drawable.btn_list_downloaded_h_valid);
          SkinManager.getInstance().setImageTint(downloadIconView, getResources().getColor(R.color.icon_color_crown));
          break;
        case 4:
          downloadIconView.setImageResource(R.drawable.btn_list_downloaded_h_valid_n);
          SkinManager.getInstance().setImageTint(downloadIconView, getResources().getColor(R.color.color_999999));
          break;
        case 5:
          downloadIconView.setImageResource(R.drawable.icon_edit_chose_p);
          SkinManager.getInstance().setImageTint(downloadIconView, SkinAttribute.imgColor2);
          break;
        default:
          break;
      }
    } else {
      // Not downloaded
      downloadButton.setDownloadStatus(episode, "", 0);
      downloadProgress.setVisibility(View.GONE);
      downloadIconView.setVisibility(View.GONE);
      downloadLayout.setVisibility(View.GONE);
    }

  }

  private void resetState() {

  }

  // 更新数据
  private void bindInfo() {
    // An exception anywhere in this block stops binding at that point, leaving the later fields as
    // they were from the previous bind.
    try {
      // The episode's own icon URL is tried first. The show's icon is used only when that URL is
      // empty and the show exists.
      String iconUrl = ItemCache.getInstance().buildMediaUrl(episode.getIconMagicUrl());
      if (TextUtils.isEmpty(iconUrl) && episode.getBeShow() != null) {
        iconUrl = episode.getBeShow().getIconMagicUrl();
      }

      ImageLoader.loadImageWithColor(coverView, iconUrl, R.drawable.default_col_icon);

      nameView.setText(episode.getTitle());
      ownerView.setText(episode.getDescription());
    } catch (Exception e) {

    }
  }

  private void applyUnselectedStyle() {
    SkinManager.getInstance().setTextColor2(nameView, SkinAttribute.textColor2);
    SkinManager.getInstance().setTextColor2(ownerView, SkinAttribute.textColor6);
    SkinManager.getInstance().setTextColor2(timeView, SkinAttribute.textColor6);
    SkinManager.getInstance().setImageTint(likeView, SkinAttribute.textColor9);
    SkinManager.getInstance().setImageTint(shareView, SkinAttribute.textColor9);
    SkinManager.getInstance().setImageTint(commentView, SkinAttribute.textColor9);

    // Clears any highlight gradient left from an earlier selected bind of this row.
    setBackground(null);

    // The favourite icon is shown only in the selected style.
    favouriteView.setVisibility(View.GONE);
  }

  private void applySelectedStyle() {

    SkinManager.getInstance().setTextColor2(nameView, SkinAttribute.textColor1);
    SkinManager.getInstance().setTextColor2(ownerView, SkinAttribute.textColor1);
    SkinManager.getInstance().setTextColor2(timeView, SkinAttribute.textColor1);
    SkinManager.getInstance().setImageTint(likeView, SkinAttribute.imgColor2);
    SkinManager.getInstance().setImageTint(shareView, SkinAttribute.imgColor2);
    SkinManager.getInstance().setImageTint(commentView, SkinAttribute.imgColor2);

    // The background fades from imgColor2 at 10% scaled alpha on the left to fully transparent on
    // the right.
    int[] colors =
        new int[] {
          ColorGradient.withScaledAlpha(0.1f, SkinAttribute.imgColor2), 0x00000000
        };
    GradientDrawable gradient = new GradientDrawable();
    gradient.setShape(0);
    gradient.setColors(colors);
    gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    gradient.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
    setBackground(gradient);

    Drawable soundWaveDrawable = getResources().getDrawable(R.drawable.sound_wave);

    // Two spaces are added: the first is replaced by the wave icon and the second stays as a gap.
    // For the title "Ep 1" the text becomes "  Ep 1", with index 0 drawn as the icon.
    SpannableString spannableString = new SpannableString("  " + nameView.getText().toString());

    soundWaveDrawable.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
    // An ImageSpan draws its drawable within the drawable's bounds, so they are set to its
    // intrinsic size here.
    soundWaveDrawable.setBounds(
        0,
        0,
        soundWaveDrawable.getIntrinsicWidth(),
        soundWaveDrawable.getIntrinsicHeight());

    ImageSpan imageSpan = new ImageSpan(soundWaveDrawable, 2);
    // The span covers only index 0, so it ends before the gap.
    spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    // 设置文本
    nameView.setText(spannableString);

    FavoriteCache favoriteCache = UserManager.getInstance().getFavoriteCache();
    favouriteView.setVisibility(View.VISIBLE);
    // The filled icon appears only when the user is logged in, the cache exists and it lists this
    // episode under type "EPISODE"; otherwise the outline icon is shown.
    if (UserManager.getInstance().isLoggedIn()
        && favoriteCache != null
        && favoriteCache.isFavorite(
        episode.getEpisodeID(),
        "EPISODE")) {
      favouriteView.setImageResource(R.drawable.icon_favorite_p);
    } else {
      favouriteView.setImageResource(R.drawable.icon_favorite_n);
    }
  }

  private void setTrackData(Episode item) {
    // A null item sends nothing.
    if (item == null) return;
    // 更新埋点
    EvtData data = new EvtData();
    // The click event carries the network state, the item id and type, and the recommendation
    // engine and its version.
    data.setNetworkState();
    data.setItemID(item.getItemID());
    data.setItemType(item.getBeanType());
    data.setRcmdEngine(item.getRcmdEngine());
    data.setRcmdEngineVersion(item.getRcmdEngineVersion());

    EvlEvent event =
        EvlEventFactory.buildItemClickEvent(
            "MH_TRENDING_CAT_Trending Songs_CLICK", data);
    EvlTracker.getInstance().sendEvent(event);
  }

  public void setActionImpl(ActionCallback actionImpl) {
  }

  public void setData(Episode episode, int position) {
    // A null episode is ignored, and the row keeps its previous binding.
    if (episode == null) return;
    this.episode = episode;
    this.position = position;
    resetState();
    refresh();
    // The tag type is applied after refresh, from the same episode.
    MusicTagUtils.applyTagType(downloadTag, episode);
  }
}
