/*
 * Shows one podcast show's detail screen: a header, an introduction, follow and reminder controls,
 * a download-all control and an episode list that can be reordered and filtered. onCreate calls
 * loadShow, which reads the show from ItemCache on an io thread. When that read succeeds, loadShow
 * calls loadEpisodes, which fetches the show from the server, saves it back to ItemCache and binds
 * it again through bindShow. bindShow inflates the main layout once through initMainViews,
 * flattens all seasons into the episodes list and feeds the adapter. It then refreshes the follow,
 * play-all, download and empty states, and loadProgress reads the stored listening progress.
 * Fields such as show, episodes, progressMap, lastPlayEpisode, orderType and filterType are shared
 * by these methods and by the event-bus observers registered in onCreate, and most view fields
 * stay null until initMainViews has run.
 */
package com.obrerel.ui.podcast;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.download.utils.DownloadManager;
import com.obrerel.biz.download.utils.DownloadStatusNotifier;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayCheckerTempBean;
import com.obrerel.biz.media.PlayParamBean;
import com.obrerel.biz.media.PlayerController2;
import com.obrerel.biz.media.Playlist;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.function.DownloadView;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.kit.widget.BlurCommonDialog.PodcastDialogs;
import com.obrerel.kit.widget.expandableTextView.ExpandableTextView;
import com.obrerel.kit.widget.expandableTextView.utils.StatusType;
import com.obrerel.lib.util.ContentCodec;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.DownloadFile;
import com.obrerel.model.DownloadStatus;
import com.obrerel.model.Item;
import com.obrerel.model.net.CommonCode;
import com.obrerel.model.net.ShowDetailBean;
import com.obrerel.model.podcast.Author;
import com.obrerel.model.podcast.Episode;
import com.obrerel.model.podcast.PodcastProgress;
import com.obrerel.model.podcast.SeasonDTO;
import com.obrerel.model.podcast.ShowDTO;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.FavoriteCache;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.PodcastProgressUtils;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.podcast.adapter.EpisodeNewAdapter;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.PlayerTrackUtils;
import com.obrerel.util.PodcastPlayHelper;
import com.google.android.material.appbar.AppBarLayout;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.ads.InterstitialAdManager;
import app.core.ActionCallback;
import app.image.ImageLoader;
import app.net.ApiClient;
import app.net.ErrorObserver;
import playback.stats.PlaybackStats;
import app.playbar.PlayBarFragment;
import web.html.ImageUtil;
import app.share.ShareDialogs;
import skin.ColorGradient;
import skin.SkinManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PodcastDetailActivity extends TransBaseActivity
    implements View.OnClickListener {
  ImageView backButton;
  TextView titleView;
  TextView authorView;
  ImageView shareButton;
  View rootView;
  ViewStub mainStub;
  RecyclerView episodeList;
  AppBarLayout appBarLayout;
  Toolbar toolbar;
  TextView allEpisodeView;
  ImageView coverView;
  TextView followerCountView;
  TextView categoryView;
  TextView followButton;
  ImageView notifyButton;
  DownloadView downloadView;
  ImageView playAllButton;
  ImageView moreButton;
  ViewStub loadingStub;
  View loadingView;
  ViewStub errorStub;
  View errorView;
  ViewStub copyrightStub;
  TextView copyrightTextView;
  View copyrightView;
  EpisodeNewAdapter episodeAdapter;
  /**
   * Set by bindShow from a non-null ShowDTO and stays null until the first successful bind.
   */
  ShowDTO show;
  /**
   * Read from the "formType" extra in loadShow, defaulting to 0 when start() launched the screen;
   * the value 1 makes bindShow skip setting the download source on the adapter's event data.
   */
  int formType;
  /**
   * Flat list of every season's episodes in the current order; sortEpisodes reverses it in place,
   * and the filters build new lists from it rather than changing it.
   */
  List<Episode> episodes;
  Dialog shareDialog;
  /**
   * The rl_play banner inside rootView; it is assigned in hideLastPlayView, so it is null until
   * initMainViews has run.
   */
  View lastPlayView;
  /**
   * Progress entries keyed by episode ID, plus a "last_play" entry that loadProgress reads to find
   * the most recently played episode; the progress event observer creates it lazily.
   */
  HashMap<String, PodcastProgress> progressMap;
  AppBarLayout.OnOffsetChangedListener offsetListener;
  /**
   * Written only by the recompute branch of updateDownloadState (events 0 and 2); the queue branch
   * (event 1) leaves it as it was.
   */
  boolean allDownloaded = false;
  /**
   * Changed only by changeOrder; any value other than 2 means episodes are held reversed relative
   * to the order bindShow receives.
   */
  private int orderType = 2;
  /**
   * 1 shows all episodes, 2 the downloaded ones, 3 the unfinished ones, as filterEpisodesByType
   * and applyFilter map them.
   */
  private int filterType = 1;
  /**
   * Comes either from the "last_play" progress entry in loadProgress or from the episode that
   * restorePlayback last seeked.
   */
  private Episode lastPlayEpisode;

  /**
   * Keeps restorePlayback from seeking more than once for the same episode; it is cleared when the
   * player's selected episode differs from lastPlayEpisode.
   */
  boolean lastPlayRestored = false;

  /**
   * Forwards the arrow's click to the put-away view, so tapping either one collapses the
   * introduction through the same handler.
   */
  private static void performPutAwayClick(View putAwayView, View arrowView) {
    putAwayView.performClick();
  }

  /**
   * Maps a filter type to a list: 1 returns getAllEpisodes (the live episodes list itself, not a
   * copy), 2 the downloaded subset, 3 the unfinished subset, and any other value an empty list.
   */
  private List<Episode> filterEpisodesByType(int type) {
    List<Episode> filtered = new ArrayList<>();
    if (type != 1) {
      if (type != 2) {
        if (type == 3) {
          filtered = filterUnfinished(this.episodes);
        }
      } else {
        filtered = filterDownloaded(this.episodes);
      }
    } else {
      filtered = getAllEpisodes();
    }
    return filtered;
  }

  /**
   * Uses the show's bgc string when it is present, through Color.parseColor, which throws
   * IllegalArgumentException for text it cannot parse; otherwise it falls back to the imgColor2_b
   * resource.
   */
  private int getHeaderColor() {
    ShowDTO showDTO = this.show;
    return (showDTO == null || TextUtils.isEmpty(showDTO.getBgc()))
        ? getResources().getColor(R.color.imgColor2_b)
        : android.graphics.Color.parseColor(this.show.getBgc());
  }

  /**
   * The put-away label and the arrow are shown only while the introduction is expanded, and hidden
   * in every other state.
   */
  private static void onIntroductionStatusChanged(View putAwayView, View arrowView, StatusType statusType) {
    if (statusType == StatusType.STATUS_EXPAND) {
      putAwayView.setVisibility(View.VISIBLE);
      arrowView.setVisibility(View.VISIBLE);
    } else {
      putAwayView.setVisibility(View.GONE);
      arrowView.setVisibility(View.GONE);
    }
  }

  /**
   * Hides both collapse controls first, then has the expandable text view update its status;
   * clickedView is not read.
   */
  private static void collapseIntroduction(
      View putAwayView, View arrowView, ExpandableTextView expandableTextView, View clickedView) {
    putAwayView.setVisibility(View.GONE);
    arrowView.setVisibility(View.GONE);
    expandableTextView.setCurrStatus();
  }

  /**
   * Launches the screen without a "formType" extra, so loadShow reads 0 for it.
   */
  public static void start(Context context, String showId, SourceEvtData sourceEvtData) {
    Intent intent = new Intent(context, PodcastDetailActivity.class);
    intent.putExtra("showID", showId);
    intent.putExtra("SOURCE_EVTDATA_KEY", sourceEvtData);
    context.startActivity(intent);
  }

  /**
   * Same as start, but also passes formType; the value 1 keeps bindShow from tagging the adapter's
   * event data with a download source.
   */
  public static void startWithFormType(
      Context context, String showId, SourceEvtData sourceEvtData, int formType) {
    Intent intent = new Intent(context, PodcastDetailActivity.class);
    intent.putExtra("showID", showId);
    intent.putExtra("SOURCE_EVTDATA_KEY", sourceEvtData);
    intent.putExtra("formType", formType);
    context.startActivity(intent);
  }

  /**
   * Requires show to be bound, because the empty branch passes it to downloadView. A null or empty
   * episode list hides the all-episodes bar and forces the download control to status 0 and
   * disabled. The adapter's empty layout is set on every call, whichever branch ran.
   */
  private void refreshEmptyState() {
    boolean empty;
    View allBar = this.rootView.findViewById(R.id.rl_all);
    List<Episode> list = this.episodes;
    if (list == null || list.isEmpty()) {
      empty = true;
    } else {
      empty = false;
    }
    if (empty) {
      allBar.setVisibility(View.GONE);
      // bindShow calls this after updateDownloadState, so for an empty show this status 0 replaces
      // the "all downloaded" status 2 that the empty loop there reports.
      this.downloadView.setDownloadStatus(this.show, this.show.getShowID(), 0);
      this.downloadView.setEnabled(false);
    } else {
      allBar.setVisibility(View.VISIBLE);
      this.downloadView.setEnabled(true);
    }
    this.episodeAdapter.setEmptyView(R.layout.include_empty_layout);
  }

  /**
   * The cover background fades from transparent to the header colour, and the title bar uses the
   * same colour solid. The cast assumes the layout gives rl_head_cover_bg a GradientDrawable
   * background.
   */
  private void applyHeaderColor() {
    View rlHeaderTitleBg = this.rootView.findViewById(R.id.rlTitleBg);
    View rlHeaderCoverBg = this.rootView.findViewById(R.id.rl_head_cover_bg);
    int headerColor = getHeaderColor();
    ((GradientDrawable) rlHeaderCoverBg.getBackground())
        .setColors(new int[] {Color.TRANSPARENT, headerColor});
    rlHeaderTitleBg.setBackgroundColor(headerColor);
  }

  /**
   * Needs show to be bound and rootView to be inflated. The episode count label uses the show's
   * reported episode count, not the size of the loaded list.
   */
  private void bindHeaderViews() {
    this.coverView = (ImageView) this.rootView.findViewById(R.id.iv_show_cover);
    this.followerCountView = (TextView) this.rootView.findViewById(R.id.tv_follower_count);
    this.categoryView = (TextView) this.rootView.findViewById(R.id.tv_show_category);
    this.followButton = (TextView) this.rootView.findViewById(R.id.tv_detail_follow);
    this.notifyButton = (ImageView) this.rootView.findViewById(R.id.iv_msg_notification);
    this.moreButton = (ImageView) this.rootView.findViewById(R.id.iv_more);
    this.downloadView = (DownloadView) this.rootView.findViewById(R.id.downloadView);
    this.playAllButton = (ImageView) this.rootView.findViewById(R.id.iv_play_all);
    this.allEpisodeView = (TextView) this.rootView.findViewById(R.id.tv_all_episode);
    // The "_464_464." argument picks the cover size variant that getCover builds into the URL.
    ImageLoader.loadImageWithColor(
        this.coverView,
        ItemCache.getInstance().buildMediaUrl(this.show.getCover("_464_464.")),
        R.drawable.podcast_default_icon);
    bindIntroduction(this.show.getDescription());
    this.allEpisodeView.setText(
        String.format(
            getResources().getString(R.string.all_episode), Long.valueOf(this.show.getEpisodeCount())));
    // Every one of these views routes its click to onClick, which switches on the view ID.
    this.followButton.setOnClickListener(this);
    this.moreButton.setOnClickListener(this);
    this.playAllButton.setOnClickListener(this);
    this.notifyButton.setOnClickListener(this);
    this.allEpisodeView.setOnClickListener(this);
    this.rootView.findViewById(R.id.iv_order).setOnClickListener(this);
    this.coverView.setOnClickListener(this);
    ((GradientDrawable) this.followerCountView.getBackground()).setColor(SkinAttribute.imgColor4);
    ((GradientDrawable) this.categoryView.getBackground()).setColor(SkinAttribute.imgColor4);
    ((GradientDrawable) this.followButton.getBackground())
        .setStroke(DensityUtils.dpToPx(this, 1.0f), SkinAttribute.imgColor3_01);
  }

  /**
   * The banner starts hidden, and only showLastPlay makes it visible once loadProgress finds a
   * "last_play" entry.
   */
  private void hideLastPlayView() {
    this.lastPlayView = this.rootView.findViewById(R.id.rl_play);
    this.lastPlayView.setVisibility(View.GONE);
  }

  /**
   * Registered from initMainViews, whose mainStub guard makes it run once per activity; each event
   * shows the spinner and fetches the show from the server again.
   */
  private void observeLocalCacheChanges() {
    LiveEventBus.get("LOCAL_EPISODE_BROADCAST_CACHE_CHANGED", PlaybackStats.class)
        .observe(
            this,
            new Observer<PlaybackStats>() {
              @Override
              public void onChanged(PlaybackStats statsEvent) {
                PodcastDetailActivity.this.setLoadingVisible(true);
                PodcastDetailActivity.this.loadEpisodes();
              }
            });
  }

  /**
   * The title, the author and the two icons are tinted for contrast against the header colour:
   * black on a light header and white on a dark one, with the author at half alpha. A show with no
   * author shows the "unknown" string.
   */
  private void bindTitleViews() {
    this.backButton = (ImageView) this.rootView.findViewById(R.id.btn_back);
    this.titleView = (TextView) this.rootView.findViewById(R.id.tvTitle);
    this.authorView = (TextView) this.rootView.findViewById(R.id.tvAuthor);
    this.shareButton = (ImageView) this.rootView.findViewById(R.id.iv_share);
    this.backButton.setOnClickListener(this);
    this.shareButton.setOnClickListener(this);
    this.titleView.setOnClickListener(null);
    this.authorView.setOnClickListener(null);
    this.titleView.setText(this.show.getTitle());
    Author beAuthor = this.show.getBeAuthor();
    this.authorView.setText(beAuthor == null ? getResources().getString(R.string.unknown) : beAuthor.getName());
    // The early return keeps the white tint below from overwriting the black one.
    if (AppUtils2.isLightColor(getHeaderColor())) {
      SkinManager.getInstance().setImageTint(this.backButton, getResources().getColor(R.color.black));
      SkinManager.getInstance().setImageTint(this.shareButton, getResources().getColor(R.color.black));
      SkinManager.getInstance().setTextColor2(this.titleView, getResources().getColor(R.color.black));
      SkinManager.getInstance()
          .setTextColor2(
              this.authorView,
              ColorGradient.withScaledAlpha(
                  0.5f, getResources().getColor(R.color.black)));
      return;
    }
    SkinManager.getInstance().setImageTint(this.backButton, getResources().getColor(R.color.white));
    SkinManager.getInstance().setImageTint(this.shareButton, getResources().getColor(R.color.white));
    SkinManager.getInstance().setTextColor2(this.titleView, getResources().getColor(R.color.white));
    SkinManager.getInstance()
        .setTextColor2(
            this.authorView,
            ColorGradient.withScaledAlpha(
                0.5f, getResources().getColor(R.color.white)));
  }

  private static void onCopyrightTipClick(View view) {}

  /**
   * Shows "following" only when a user is logged in, a favourite cache exists and the show is in
   * it as "SHOW"; every other case shows the follow label. It ends by refreshing the reminder
   * icon, which uses the same test.
   */
  private void refreshFollowState() {
    if (this.show == null) {
      return;
    }
    ((GradientDrawable) this.followButton.getBackground())
        .setStroke(1, SkinAttribute.textColor4);
    FavoriteCache favoriteCache = UserManager.getInstance().getFavoriteCache();
    if (this.show == null
        || !UserManager.getInstance().isLoggedIn()
        || favoriteCache == null) {
      this.followButton.setText(R.string.profile_follow_lite);
    } else if (favoriteCache.isFavorite(this.show.getShowID(), "SHOW")) {
      this.followButton.setText(R.string.profile_following);
    } else {
      this.followButton.setText(R.string.profile_follow_lite);
    }
    refreshNotifyState();
  }

  /**
   * Only a count of exactly 1 uses the singular "follower" string; 0 and 2 or more use
   * "followers", for example "0 followers" and "1 follower".
   */
  private void updateFollowerCount(ShowDTO showDTO) {
    if (showDTO.getCollectCount() == 1) {
      this.followerCountView.setText(
          FormatUtils.formatCount(showDTO.getCollectCount())
              + " "
              + getResources().getString(R.string.follower));
    } else {
      this.followerCountView.setText(
          FormatUtils.formatCount(showDTO.getCollectCount())
              + " "
              + getResources().getString(R.string.followers));
    }
  }

  /**
   * The bell is visible only to a logged-in follower of this show, but its icon and tint are
   * always set from remindStatus: 1 uses the open icon in imgColor2, and any other value uses the
   * default icon in imgColor7.
   */
  private void refreshNotifyState() {
    FavoriteCache favoriteCache = UserManager.getInstance().getFavoriteCache();
    if (this.show == null
        || !UserManager.getInstance().isLoggedIn()
        || favoriteCache == null) {
      this.notifyButton.setVisibility(View.GONE);
    } else if (favoriteCache.isFavorite(this.show.getShowID(), "SHOW")) {
      this.notifyButton.setVisibility(View.VISIBLE);
    } else {
      this.notifyButton.setVisibility(View.GONE);
    }
    if (this.show.getRemindStatus() == 1) {
      this.notifyButton.setImageResource(R.drawable.podcast_follow_msg_notification_open);
      SkinManager.getInstance().setImageTint(this.notifyButton, SkinAttribute.imgColor2);
    } else {
      this.notifyButton.setImageResource(R.drawable.podcast_follow_msg_notification_default);
      SkinManager.getInstance().setImageTint(this.notifyButton, SkinAttribute.imgColor7);
    }
  }

  /**
   * Each subscription is bound to this activity as lifecycle owner. They are registered in
   * onCreate, before any show is bound, so the handlers check the adapter or show before using
   * them.
   */
  private void registerObservers() {
    DownloadStatusNotifier.observe(
        this,
        new Observer<DownloadStatus>() {
          @Override
          public void onChanged(DownloadStatus downloadStatus) {
            // Passes the file and action string on to onDownloadBroadcast, which ignores files
            // that match no row in the adapter.
            PodcastDetailActivity.this.onDownloadBroadcast(downloadStatus.getDownloadFile(), downloadStatus.getAction());
          }
        });
    LiveEventBus.get("mymusic.broadcast.filter.login.success", String.class)
        .observe(
            this,
            new Observer<String>() {
              @Override
              public void onChanged(String str) {
                // After a login, the follow state and the episode data may differ, so the screen
                // reloads from the server behind the spinner.
                PodcastDetailActivity.this.setLoadingVisible(true);
                PodcastDetailActivity.this.loadEpisodes();
              }
            });
    LiveEventBus.get("playing.status.changed.action", String.class)
        .observe(
            this,
            new Observer<String>() {
              @Override
              public void onChanged(String status) {
                // Only the "resume" status tries to jump to the stored progress; every status
                // change refreshes the play-all icon and the rows.
                if (TextUtils.equals(status, "resume")) {
                  PodcastDetailActivity.this.restorePlayback();
                }
                PodcastDetailActivity.this.refreshPlayAllState();
                // Once this show's item is the current track, the last-play banner is no longer
                // needed.
                if (PodcastDetailActivity.this.show != null
                    && PlayerTrackUtils.isCurrentTrack(PodcastDetailActivity.this.show.getItemID())) {
                  PodcastDetailActivity.this.lastPlayView.setVisibility(View.GONE);
                }
                EpisodeNewAdapter episodeNewAdapter = PodcastDetailActivity.this.episodeAdapter;
                if (episodeNewAdapter != null) {
                  episodeNewAdapter.notifyDataSetChanged();
                }
              }
            });
    LiveEventBus.get("podcast_play.progress.changed.action", PodcastProgress.class)
        .observe(
            this,
            new Observer<PodcastProgress>() {
              @Override
              public void onChanged(PodcastProgress podcastProgress) {
                int iLastIndexOf;
                // Progress events from other shows are dropped after the map is created, so the
                // map holds only this show's episodes.
                if (podcastProgress == null) {
                  return;
                }
                if (PodcastDetailActivity.this.progressMap == null) {
                  PodcastDetailActivity.this.progressMap = new HashMap<>();
                }
                Episode episode = podcastProgress.getEpisode();
                if (PodcastDetailActivity.this.show == null
                    || episode == null
                    || !TextUtils.equals(episode.getShowID(), PodcastDetailActivity.this.show.getShowID())) {
                  return;
                }
                PodcastDetailActivity.this.progressMap.put(podcastProgress.getEpisodeID(), podcastProgress);
                if (PodcastDetailActivity.this.episodeAdapter != null) {
                  PodcastDetailActivity.this.episodeAdapter.setPodcastProgressMap(PodcastDetailActivity.this.progressMap);
                }
                // The index comes from the adapter's current rows and relies on Episode.equals
                // through lastIndexOf. An episode not found there gets no row update.
                if (PodcastDetailActivity.this.episodeAdapter != null
                    && (iLastIndexOf = PodcastDetailActivity.this.episodeAdapter.getData().lastIndexOf(episode))
                    != -1) {
                  PodcastDetailActivity.this.episodeAdapter.setData(iLastIndexOf, episode);
                }
              }
            });
  }

  /**
   * A null show is ignored, so the loading spinner set by loadShow stays as it is. The order
   * matters: the main views must exist before any field is written through, the list is built
   * before the adapter is fed, and the download and empty-state refreshes run last so that
   * refreshEmptyState can override the download status.
   */
  private void bindShow(ShowDTO showDTO) {
    if (showDTO == null) {
      return;
    }
    this.show = showDTO;
    setLoadingVisible(false);
    initMainViews();
    this.titleView.setText(showDTO.getTitle());
    ArrayList allEpisodes = new ArrayList();
    List<SeasonDTO> seasons = showDTO.getSeasons();
    if (seasons != null && !seasons.isEmpty()) {
      for (int i = 0; i < seasons.size(); i++) {
        // Episodes from every season are concatenated in season order into one list.
        allEpisodes.addAll(seasons.get(i).getEpisodes());
      }
    }
    // Server order matches the initial orderType of 2, so another chosen order is kept here.
    if (this.orderType != 2) {
      Collections.reverse(allEpisodes);
    }
    this.episodes = allEpisodes;
    // The adapter and layout manager are created on the first bind only; later binds, such as the
    // server reply after the cached show, just replace the list.
    if (this.episodeAdapter == null) {
      LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
      linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
      this.episodeList.setLayoutManager(linearLayoutManager);
      this.episodeAdapter = new EpisodeNewAdapter(this, allEpisodes, String.valueOf(showDTO.getShowID()), 0);
      SourceEvtData sourceData = getSourceData();
      // Downloads are tagged with "ShowDetail" as their source unless formType is 1, while clicks
      // are always tagged with it.
      if (this.formType != 1) {
        sourceData.setDownloadSource("ShowDetail");
      }
      sourceData.setClickSource("ShowDetail");
      this.episodeAdapter.setSourceEvtData(sourceData);
      getTrackPoint().bindSingleAdapter(this.episodeList, this.episodeAdapter, "SHOWDETAIL", null);
      Drawable drawable = getResources().getDrawable(R.drawable.detail_stream_count);
      drawable.setColorFilter(SkinAttribute.imgColor3, PorterDuff.Mode.SRC_ATOP);
      this.episodeList.setAdapter(this.episodeAdapter);
      // A 24 dp empty footer keeps space below the last episode row.
      View view = new View(this);
      view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(this, 24.0f)));
      this.episodeAdapter.addFooterView(view);
      // The adapter calls back here so the play-all icon can follow playback started from a row.
      this.episodeAdapter.setPlayAllStatusListener(
          new ActionCallback() {
            @Override
            public void onAction(Object obj) {
              PodcastDetailActivity.this.refreshPlayAllState();
            }
          });
      // Row changes from progress updates are applied without a change animation.
      this.episodeList.getItemAnimator().setChangeDuration(0L);
    } else {
      // The adapter receives the full list here even when filterType holds a value set earlier by
      // applyFilter.
      this.episodeAdapter.setList(allEpisodes);
    }
    updateFollowerCount(showDTO);
    // Both the divider and the category label are hidden when the show has no category or its
    // parent name is empty.
    String parentName = showDTO.getCategory() != null ? showDTO.getCategory().getParentName() : null;
    if (showDTO.getCategory() == null || TextUtils.isEmpty(parentName)) {
      this.rootView.findViewById(R.id.iv_line).setVisibility(View.GONE);
      this.categoryView.setVisibility(View.GONE);
    } else {
      this.rootView.findViewById(R.id.iv_line).setVisibility(View.VISIBLE);
      this.categoryView.setVisibility(View.VISIBLE);
      this.categoryView.setText(parentName);
    }
    refreshFollowState();
    refreshPlayAllState();
    this.downloadView.setPodcastDetail(true, 32);
    // Event 0 makes updateDownloadState recompute the show's download status from the rows that
    // were just set.
    updateDownloadState(null, 0);
    // Reads progress asynchronously; the last-play banner and the progress map arrive after
    // bindShow returns.
    loadProgress();
    refreshEmptyState();
  }

  /**
   * The tip is inflated from its stub on the first call and reused afterwards; each call makes it
   * visible and replaces its text.
   */
  private void showCopyrightTip(String tip) {
    if (this.copyrightStub == null) {
      ViewStub viewStub = (ViewStub) findViewById(R.id.copyright_tip_stub);
      this.copyrightStub = viewStub;
      View viewInflate = viewStub.inflate();
      this.copyrightView = viewInflate;
      this.copyrightTextView = (TextView) viewInflate.findViewById(R.id.tv_dec);
    }
    this.copyrightView.setVisibility(View.VISIBLE);
    // Attaching any click listener makes the tip clickable, so taps on it are consumed instead of
    // reaching views underneath.
    this.copyrightView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public final void onClick(View view) {
            PodcastDetailActivity.onCopyrightTipClick(view);
          }
        });
    this.copyrightTextView.setText(tip);
  }

  /**
   * The spinner is inflated from its stub on first use. Hiding uses INVISIBLE, so the inflated
   * view keeps its space in the layout.
   */
  private void setLoadingVisible(boolean visible) {
    if (this.loadingView == null) {
      if (this.loadingStub == null) {
        this.loadingStub = (ViewStub) findViewById(R.id.loading_progressbar_stub);
      }
      this.loadingView = this.loadingStub.inflate();
    }
    this.loadingView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }

  /**
   * Inflated lazily like the spinner. Showing it also makes the back button visible when it is
   * bound, so the user can leave, and a tap on it hides it and retries loadEpisodes behind the
   * spinner.
   */
  private void showErrorView(boolean visible) {
    if (this.errorView == null) {
      if (this.errorStub == null) {
        this.errorStub = (ViewStub) findViewById(R.id.error_layout_stub);
      }
      this.errorView = this.errorStub.inflate();
    }
    if (visible) {
      ImageView imageView = this.backButton;
      if (imageView != null) {
        imageView.setVisibility(View.VISIBLE);
      }
      this.errorView.setVisibility(View.VISIBLE);
      this.errorView.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              PodcastDetailActivity.this.errorView.setVisibility(View.INVISIBLE);
              PodcastDetailActivity.this.setLoadingVisible(true);
              PodcastDetailActivity.this.loadEpisodes();
            }
          });
      return;
    }
    this.errorView.setVisibility(View.INVISIBLE);
  }

  /**
   * Stops any running preparing animation before it swaps the image, so no frame keeps running;
   * with no episodes the icon is tinted with the dimmer imgColor2_01.
   */
  private void resetPlayAllIcon() {
    Drawable drawable = this.playAllButton.getDrawable();
    if (drawable instanceof AnimationDrawable) {
      ((AnimationDrawable) drawable).stop();
    }
    List<Episode> list = this.episodes;
    this.playAllButton.setImageResource(R.drawable.play_all_default_icon);
    if (list == null || list.isEmpty()) {
      this.playAllButton.setColorFilter(SkinAttribute.imgColor2_01, PorterDuff.Mode.SRC_ATOP);
    } else {
      this.playAllButton.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
    }
    this.playAllButton.setBackground(null);
  }

  /**
   * Starts from the default icon and changes it only when this show is selected in the player and
   * playing. A prepared player shows the resume icon, and one still preparing shows an animated
   * icon over a tinted background. When the show is selected but paused, the default icon from the
   * reset stays.
   */
  private void refreshPlayAllState() {
    resetPlayAllIcon();
    if (this.show == null
        || PalmMusicPlayer.getInstance().getProxyPlayer() == null
        || !PodcastPlayHelper.isShowSelected(this.show.getShowID())) {
      return;
    }
    PlayerController2 playerController = PalmMusicPlayer.getInstance().getPlayerController();
    if (playerController.isPlaying()) {
      if (playerController.isPrepared()) {
        this.playAllButton.setImageResource(R.drawable.play_all_resume_icon);
        this.playAllButton.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
        this.playAllButton.setBackground(null);
        return;
      }
      Drawable drawable = getResources().getDrawable(R.drawable.play_all_prepared_bg);
      drawable.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
      this.playAllButton.setBackground(drawable);
      this.playAllButton.setImageResource(R.drawable.play_prepared);
      this.playAllButton.setColorFilter(SkinAttribute.bgColor5, PorterDuff.Mode.SRC_ATOP);
      ((AnimationDrawable) this.playAllButton.getDrawable()).start();
    }
  }

  /**
   * Records the filter type first, then works on a copy of the episodes. When the chosen filter
   * yields nothing, the adapter and the label keep their previous contents, though filterType
   * already holds the new value. For example, choosing "downloaded" with 3 of 10 episodes cached
   * shows those 3 and sets the label to the downloaded_n text with 3.
   */
  private void applyFilter(int type) {
    this.filterType = type;
    ArrayList allEpisodes = new ArrayList();
    allEpisodes.addAll(this.episodes);
    if (type != 1) {
      if (type != 2) {
        if (type == 3) {
          ArrayList unfinished = new ArrayList();
          unfinished.addAll(filterUnfinished(allEpisodes));
          if (!unfinished.isEmpty()) {
            if (this.episodeAdapter != null) {
              this.episodeAdapter.setList(unfinished);
            }
            this.allEpisodeView.setText(
                String.format(
                    getResources().getString(R.string.unplayed), Integer.valueOf(unfinished.size())));
            return;
          }
          return;
        }
        return;
      }
      ArrayList downloaded = new ArrayList();
      downloaded.addAll(filterDownloaded(allEpisodes));
      if (!downloaded.isEmpty()) {
        if (this.episodeAdapter != null) {
          this.episodeAdapter.setList(downloaded);
        }
        this.allEpisodeView.setText(
            String.format(
                getResources().getString(R.string.downloaded_n), Integer.valueOf(downloaded.size())));
        return;
      }
      return;
    }
    // Filter 1 with no episodes also leaves the list and the label untouched.
    if (allEpisodes.isEmpty()) {
      return;
    }
    if (this.episodeAdapter != null) {
      this.episodeAdapter.setList(allEpisodes);
    }
    this.allEpisodeView.setText(
        String.format(
            getResources().getString(R.string.all_episode), Integer.valueOf(allEpisodes.size())));
  }

  /**
   * Reverses the list in place only when the requested order differs from the current orderType.
   * With the two orders 1 and 2 this toggles between them; changeOrder must call it before it
   * updates orderType.
   */
  private void sortEpisodes(List<Episode> list, int order) {
    if (order != this.orderType) {
      Collections.reverse(list);
    }
  }

  /**
   * The collapse listener is created and added only when none exists, and onDestroy removes it.
   */
  private void setupToolbar() {
    this.appBarLayout = (AppBarLayout) this.rootView.findViewById(R.id.abl_show);
    this.toolbar = (Toolbar) this.rootView.findViewById(R.id.toolbar);
    final View allBar = this.rootView.findViewById(R.id.rl_all);
    final ImageView imageView = (ImageView) this.rootView.findViewById(R.id.iv_show_cover);
    setSupportActionBar(this.toolbar);
    this.toolbar.setBackgroundColor(Color.TRANSPARENT);
    this.toolbar.setTitle("");
    final ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
    if (this.offsetListener == null) {
      this.offsetListener =
          new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
              // AppBarLayout reports offsets of zero or below, so the first test passes for them
              // and the listener runs whenever an action bar is set.
              if (verticalOffset <= appBarLayout.getHeight() * 2 && PodcastDetailActivity.this.getSupportActionBar() != null) {
                // Collapse progress: 0 when expanded, 1 when the cover has scrolled away
                float f =
                    (verticalOffset * 1.0f)
                        / (-(PodcastDetailActivity.this.appBarLayout.getHeight()
                            - PodcastDetailActivity.this.toolbar.getHeight()
                            - allBar.getHeight()));
                // Turns collapse progress into a cover scale that is never above 1. For example,
                // an app bar of 600 px, a toolbar of 150 px and an all-episodes bar of 100 px give
                // a range of 350; an offset of -175 gives f = 0.5 and a scale of 0.5, and an
                // offset of 0 gives a scale of 1.
                float fMin = 1.0f - Math.min(1.0f, f);
                // Pivoting at the bottom centre makes the cover shrink toward its lower edge.
                imageView.setPivotX(layoutParams.width / 2);
                imageView.setPivotY(layoutParams.height);
                imageView.setScaleX(fMin);
                imageView.setScaleY(fMin);
                // The author line is shown only while the cover keeps more than 80 percent of its
                // size, which in the example above means offsets above -70.
                if (fMin > 0.8d) {
                  PodcastDetailActivity.this.authorView.setVisibility(View.VISIBLE);
                } else {
                  PodcastDetailActivity.this.authorView.setVisibility(View.GONE);
                }
                if (fMin >= 0.99d) {
                  imageView.setAlpha(1.0f);
                  return;
                }
                if (fMin <= 0.0f) {
                  imageView.setAlpha(fMin);
                } else {
                  // The alpha falls off quickly as the cover shrinks: a scale of 0.95 gives 1.9,
                  // clamped to 1; 0.9 gives 0.9; 0.5 gives 0.1. A scale of 0 gives alpha 0 in the
                  // branch above.
                  float alpha = fMin / ((1.0f - fMin) * 10.0f);
                  imageView.setAlpha(alpha > 1.0f ? 1.0f : alpha < 0.0f ? 0.0f : alpha);
                }
              }
            }
          };
      this.appBarLayout.addOnOffsetChangedListener(this.offsetListener);
    }
  }

  /**
   * The mainStub guard inflates the layout once. rootView must exist before the bind methods look
   * up their views, and bindHeaderViews must assign downloadView and the other header fields
   * before bindShow writes through them.
   */
  private void initMainViews() {
    if (this.mainStub == null) {
      ViewStub viewStub = (ViewStub) findViewById(R.id.vStubMain);
      this.mainStub = viewStub;
      this.rootView = viewStub.inflate();
      this.episodeList = (RecyclerView) this.rootView.findViewById(R.id.ryvShow);
      bindTitleViews();
      bindHeaderViews();
      hideLastPlayView();
      observeLocalCacheChanges();
      setupToolbar();
      applyHeaderColor();
    }
  }

  /**
   * Requires a bound show. When no user is logged in or there is no favourite cache, it opens the
   * login dialog and sends no event. Otherwise it toggles the favourite and reads the follow state
   * back. Only a toggle that reports a change updates the label, the local reminder flag and the
   * follower count, while the click event is sent either way.
   */
  private void toggleFollow(final SourceEvtData sourceEvtData) {
    if (this.show == null) {
      return;
    }
    FavoriteCache favoriteCache = UserManager.getInstance().getFavoriteCache();
    if (UserManager.getInstance().isLoggedIn() && favoriteCache != null) {
      boolean toggled = favoriteCache.toggleItem(this.show);
      boolean following =
          favoriteCache.isFavorite(this.show.getShowID(), "SHOW");
      if (toggled) {
        if (following) {
          this.followButton.setText(R.string.profile_following);
          // Following turns the reminder on locally, and unfollowing turns it off; nothing is sent
          // to the server for the reminder here.
          this.show.setRemindStatus(1);
          this.notifyButton.setVisibility(View.VISIBLE);
        } else {
          this.show.setRemindStatus(0);
          this.followButton.setText(R.string.profile_follow_lite);
          this.notifyButton.setVisibility(View.GONE);
        }
        updateFollowerCount(this.show);
        // Derives the bell's visibility again from the cache and sets its icon from the new
        // remindStatus.
        refreshNotifyState();
      }
      EvlEventFactory.sendItemClick(
          "BUT_FOLLOW_CLICK", this.show.getItemID(), this.show.getBeanType(), sourceEvtData);
      return;
    }
    LoginDialogHelper.showLoginDialogForSource(this, 2);
  }

  /**
   * Play-all button and last-play banner. If this show is already the player's current content,
   * the click pauses it when it plays and otherwise plays the selected episode (a stopped or not
   * yet loaded one too) instead of restarting the list.
   */
  private void onPlayAllClick() {
    int selected;
    if (this.show == null) {
      return;
    }
    EpisodeNewAdapter episodeNewAdapter = this.episodeAdapter;
    if (episodeNewAdapter == null) {
      return;
    }
    SourceEvtData sourceEvtData = new SourceEvtData();
    sourceEvtData.setClickSource("ShowDetail");
    EvlEventFactory.sendItemClick(
        "BUT_PLAYALL_CLICK", this.show.getShowID(), "SHOW", sourceEvtData);
    PlayerController2 playerController = PalmMusicPlayer.getInstance().getPlayerController();
    boolean playing;
    if (playerController != null && playerController.isPlaying()) {
      playing = true;
    } else {
      playing = false;
    }
    // For the show that is already selected, a playing player is paused and a stopped one resumes
    // its selection. Only a null controller falls through to build a new play request.
    if (PodcastPlayHelper.isShowSelected(this.show.getShowID())) {
      if (playing) {
        if (playerController != null) {
          playerController.pause();
          return;
        }
      } else if (playerController != null) {
        playerController.playSelected(false);
        return;
      }
    }
    // Works from the adapter's current rows, so an active filter or order limits and orders what
    // gets queued.
    List<Episode> data = episodeNewAdapter.getData();
    if (data.size() == 0) {
      return;
    }
    selected = -1;
    // Looks for the last-played episode among the rows by episode ID, so its position in the
    // current order becomes the start index.
    if (this.lastPlayEpisode != null) {
      for (int i = 0; i < data.size(); i++) {
        if (TextUtils.equals(data.get(i).getEpisodeID(), this.lastPlayEpisode.getEpisodeID())) {
          selected = i;
          break;
        }
      }
    }
    // When the last-played episode is missing from the rows, it is inserted at the head of the
    // list that getData returned and playback starts there; with no last-played episode, playback
    // starts at the first row.
    if (selected == -1) {
      Episode episode = this.lastPlayEpisode;
      if (episode != null) {
        data.add(0, episode);
      }
      selected = 0;
    }
    PlayParamBean playParamBean = new PlayParamBean();
    playParamBean.setSelected(selected);
    playParamBean.setTrackListType(0);
    playParamBean.setItem(this.show);
    playParamBean.setSourceEvtData(getSourceData());
    playParamBean.setOkResultHandler(1);
    playParamBean.setOnlyForPremiumHanlder(1);
    playParamBean.setTriggerAd(false);
    // Runs after the play check: it triggers interstitial placement 11 and hides the last-play
    // banner.
    playParamBean.setCallBack(
        new PlayParamBean.PlayCallback() {
          @Override
          public void playCallBack(PlayCheckerTempBean playCheckerTempBean) {
            InterstitialAdManager.getInstance().triggerInterstitial(11);
            PodcastDetailActivity.this.lastPlayView.setVisibility(View.GONE);
          }
        });
    PalmMusicPlayer.getInstance().playWithParams(data, playParamBean);
  }

  /**
   * Event 0 (initial or cancelled) and event 2 (finished) recompute the download status from the
   * adapter rows, while event 1 (queued or started) only checks the queue. Statuses passed to
   * downloadView are 0 for not all downloaded, 1 for downloading and 2 for all downloaded.
   * downloadFile is not read.
   */
  private void updateDownloadState(DownloadFile downloadFile, int event) {
    int allDownloadedStatus = 2;
    boolean anyInQueue = false;
    if (event == 0 || event == 2) {
      EpisodeNewAdapter episodeNewAdapter = this.episodeAdapter;
      if (episodeNewAdapter == null) {
        return;
      }
      List<Episode> data = episodeNewAdapter.getData();
      // A queued episode whose file carries a collection ID means a whole-collection download is
      // running, so status 1 is shown and the cache scan below is skipped.
      boolean collectionDownloading = false;
      for (Episode episode : data) {
        if (!DownloadManager.getInstance().isInQueue(episode.getEpisodeID(), "EPISODE")) {
          continue;
        }
        DownloadFile file =
            DownloadManager.getInstance().findFile(episode.getEpisodeID(), "EPISODE");
        if (file != null && !TextUtils.isEmpty(file.getColID())) {
          collectionDownloading = true;
          break;
        }
      }
      if (collectionDownloading) {
        this.downloadView.setAllDownloaded(!collectionDownloading);
        this.downloadView.setDownloadStatus(this.show, this.show.getShowID(), 1);
        return;
      }
      // Starts as true and drops to false at the first row that DownloadCacheManager does not
      // hold. Three cached rows out of three give status 2, and two out of three give status 0; an
      // empty row list stays true.
      this.allDownloaded = true;
      Iterator<Episode> it = data.iterator();
      while (true) {
        if (!it.hasNext()) {
          break;
        }
        if (DownloadCacheManager.getInstance().getEpisode(it.next().getEpisodeID()) == null) {
          this.allDownloaded = false;
          break;
        }
      }
      this.downloadView.setAllDownloaded(this.allDownloaded);
      ShowDTO showDTO = this.show;
      this.downloadView.setDownloadStatus(showDTO, showDTO.getShowID(), !this.allDownloaded ? 0 : allDownloadedStatus);
      return;
    }
    if (event == 1) {
      // The adapter is not null-checked here, because onDownloadBroadcast, which sends event 1,
      // has already returned when it is null.
      Iterator<Episode> it = this.episodeAdapter.getData().iterator();
      while (true) {
        if (!it.hasNext()) {
          break;
        }
        if (DownloadManager.getInstance().isInQueue(it.next().getEpisodeID(), "EPISODE")) {
          anyInQueue = true;
          break;
        }
      }
      // Any queued row shows status 1; when none are queued, the control reports everything as
      // downloaded with status 2.
      this.downloadView.setAllDownloaded(!anyInQueue);
      ShowDTO showDTO = this.show;
      this.downloadView.setDownloadStatus(showDTO, showDTO.getShowID(), anyInQueue ? 1 : allDownloadedStatus);
    }
  }

  /**
   * Builds a new list and leaves the argument unchanged. An episode is kept only when it is not in
   * the download queue and DownloadCacheManager holds a cached copy, so an episode that is still
   * downloading is left out even if a copy is cached.
   */
  public List<Episode> filterDownloaded(List<Episode> list) {
    ArrayList downloaded = new ArrayList();
    for (Episode episode : list) {
      Episode cachedEpisode = DownloadCacheManager.getInstance().getEpisode(episode.getEpisodeID());
      boolean inQueue = DownloadManager.getInstance().isInQueue(episode.getEpisodeID(), "EPISODE");
      if ((!inQueue || DownloadManager.getInstance().getStateByIds(episode.getEpisodeID(), "EPISODE") != 3)
          && !inQueue
          && cachedEpisode != null) {
        downloaded.add(episode);
      }
    }
    return downloaded;
  }

  /**
   * Copies the list and removes the finished episodes from the copy. Episodes with no progress
   * entry, and every episode while progressMap is null, count as unfinished. Durations and
   * progress are in seconds: a duration of 1800 with progress 1798 leaves 2 seconds and is
   * removed, while progress 1796 leaves 4 and is kept.
   */
  public List<Episode> filterUnfinished(List<Episode> list) {
    ArrayList unfinished = new ArrayList();
    unfinished.addAll(list);
    Iterator<Episode> it = unfinished.iterator();
    while (it.hasNext()) {
      Episode next = it.next();
      if (this.progressMap != null) {
        PodcastProgress podcastProgress = this.progressMap.get(next.getEpisodeID());
        // Episodes with at most 3 seconds left count as finished
        if (podcastProgress != null
            && podcastProgress.getEpisode().getDuration() - podcastProgress.getProgress() <= 3) {
          it.remove();
        }
      }
    }
    return unfinished;
  }

  /**
   * Returns the value from the most recent recompute in updateDownloadState; it is false until
   * that has run.
   */
  public boolean isAllDownloaded() {
    return this.allDownloaded;
  }

  /**
   * Reads the cached show on an io thread and delivers it on the main thread. A cached show is
   * bound at once; without one the spinner stays up. loadEpisodes is then called in both cases, so
   * the server copy replaces whatever was shown. On failure only the spinner is hidden, and no
   * server fetch is started.
   */
  public void loadShow() {
    final String showId = getIntent().getStringExtra("showID");
    this.formType = getIntent().getIntExtra("formType", 0);
    Observable.create(
            new ObservableOnSubscribe<ShowDetailBean>() {
              @Override
              public void subscribe(ObservableEmitter<ShowDetailBean> observableEmitter) throws Exception {
                ShowDetailBean showDetailBean = new ShowDetailBean();
                showDetailBean.setData(ItemCache.getInstance().loadShow(showId));
                observableEmitter.onNext(showDetailBean);
                observableEmitter.onComplete();
              }
            })
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(
            new ErrorObserver<ShowDetailBean>() {
              @Override
              protected void onData(ShowDetailBean showDetailBean) {
                // The activity may have finished while the cache read ran, so nothing is bound
                // then.
                if (PodcastDetailActivity.this.isFinishing()) {
                  return;
                }
                if (showDetailBean.getData() != null) {
                  PodcastDetailActivity.this.bindShow(showDetailBean.getData());
                } else {
                  PodcastDetailActivity.this.setLoadingVisible(true);
                }
                PodcastDetailActivity.this.loadEpisodes();
              }

              @Override
              protected void onFailure(ResultException resultException) {
                if (PodcastDetailActivity.this.isFinishing()) {
                  return;
                }
                PodcastDetailActivity.this.setLoadingVisible(false);
              }

              @Override
              public void onSubscribe(Disposable disposable) {
              }
            });
  }

  /**
   * Builds the visit event data from the source data, or "Other" when there is none. It takes the
   * recommendation engine from the bound show, and when that is empty it falls back to "OMS" and
   * version "0". The data is sent as encoded JSON with the show request.
   */
  public void loadEpisodes() {
    final String showId = getIntent().getStringExtra("showID");
    EvtData evtData = new EvtData();
    if (getSourceData() != null) {
      evtData.setVisitSource(getSourceData().getVisitSource());
      evtData.setKeyword(getSourceData().getKeyword());
    } else {
      evtData.setVisitSource("Other");
    }
    ShowDTO showDTO = this.show;
    if (showDTO != null) {
      evtData.setRcmdEngine(showDTO.getRcmdEngine());
      evtData.setRcmdEngineVersion(this.show.getRcmdEngineVersion());
    }
    if (TextUtils.isEmpty(evtData.getRcmdEngine())) {
      evtData.setRcmdEngine("OMS");
      evtData.setRcmdEngineVersion("0");
    }
    // doOnNext runs on the io thread, so the fresh show is saved to ItemCache before bindShow sees
    // it on the main thread; bindShow ignores null data.
    ApiClient.getMainApi()
        .getShowDetail(showId, 0, -1, ContentCodec.encode(evtData.toJson()))
        .doOnNext(
            new io.reactivex.functions.Consumer<ShowDetailBean>() {
              @Override
              public void accept(ShowDetailBean showDetailBean) throws Exception {
                ItemCache.getInstance().saveShow(showDetailBean.getData());
              }
            })
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(
            new ErrorObserver<ShowDetailBean>() {
              @Override
              protected void onData(ShowDetailBean showDetailBean) {
                PodcastDetailActivity.this.bindShow(showDetailBean.getData());
              }

              @Override
              protected void onFailure(ResultException resultException) {
                if (PodcastDetailActivity.this.isFinishing()) {
                  return;
                }
                PodcastDetailActivity.this.setLoadingVisible(false);
                if (resultException.getCode() == 1) {
                  PodcastDetailActivity.this.showCopyrightTip(resultException.getDesc());
                  return;
                }
                // When rows are already on screen, for example from the cached show, a failed
                // refresh keeps them and shows no error.
                if (PodcastDetailActivity.this.episodeAdapter != null
                    && PodcastDetailActivity.this.episodeAdapter.getData().size() > 0) {
                  return;
                }
                // Code 2 also reports an error alarm for this show before the error view appears.
                if (resultException.getCode() == 2) {
                  EvlEventFactory.sendErrorAlarm(3, showId, "SHOW");
                }
                PodcastDetailActivity.this.showErrorView(true);
              }

              @Override
              public void onSubscribe(Disposable disposable) {
              }
            });
  }

  /**
   * Requires a bound show. Nothing changes while this show is selected and playing. The banner
   * shows whole minutes left, truncated, with a minimum of 1: 1200 seconds left shows 20, 150
   * shows 2, and 30 shows 1. Three seconds or less left hides it, matching the finished rule in
   * filterUnfinished.
   */
  public void showLastPlay(Episode episode, int progress) {
    if (PodcastPlayHelper.isShowSelected(this.show.getShowID())) {
      PlayerController2 playerController = PalmMusicPlayer.getInstance().getPlayerController();
      if (playerController != null && playerController.isPlaying()) {
        return;
      }
    }
    long duration = episode.getDuration() - progress;
    if (duration <= 3) {
      this.lastPlayView.setVisibility(View.GONE);
      return;
    }
    this.lastPlayView.setVisibility(View.VISIBLE);
    // View.findViewById returns the view itself when the ID matches, so the listener lands on the
    // banner, and onClick sends rl_play to onPlayAllClick.
    this.lastPlayView.findViewById(R.id.rl_play).setOnClickListener(this);
    ImageView lastPlayCover = (ImageView) this.lastPlayView.findViewById(R.id.iv_last_play_cover);
    TextView lastPlayName = (TextView) this.lastPlayView.findViewById(R.id.tv_last_play_name);
    TextView timeLeftView = (TextView) this.lastPlayView.findViewById(R.id.tv_last_play_time_left);
    ImageLoader.loadImageWithColor(
        lastPlayCover,
        ItemCache.getInstance().buildImageUrl(episode.getCover("_80_80.")),
        R.drawable.podcast_default_icon);
    lastPlayName.setText(episode.getTitle());
    float minutes = (duration * 1.0f) / 60.0f;
    if (minutes < 1.0f) {
      minutes = 1.0f;
    }
    timeLeftView.setText(
        String.format(
            getResources().getString(R.string.min_left), Integer.valueOf((int) minutes)));
  }

  /**
   * Called on the "resume" status. Each guard returns quietly when something is missing: a bound
   * show, the player, a progress map, an Episode as the selected track, positive stored progress,
   * the episode's show, or a match with this show's ID.
   */
  public void restorePlayback() {
    if (this.show == null) {
      return;
    }
    PlayerController2 playerController = PalmMusicPlayer.getInstance().getPlayerController();
    if (playerController == null || this.progressMap == null) {
      return;
    }
    Playlist playlist = playerController.getPlaylist();
    if (playlist == null) {
      return;
    }
    Item selectedTrack = playlist.getSelectedTrack();
    if (!(selectedTrack instanceof Episode)) {
      return;
    }
    Episode episode = (Episode) selectedTrack;
    PodcastProgress podcastProgress = this.progressMap.get(episode.getEpisodeID());
    if (podcastProgress == null) {
      return;
    }
    int progress = podcastProgress.getProgress();
    if (progress <= 0) {
      return;
    }
    ShowDTO beShow = episode.getBeShow();
    if (beShow == null) {
      return;
    }
    Episode lastEpisode = this.lastPlayEpisode;
    if (lastEpisode != null) {
      // A different episode from the last restored one clears the guard, so each newly selected
      // episode can be restored once; with no previous episode, the flag is left as it is.
      if (!TextUtils.equals(episode.getEpisodeID(), lastEpisode.getEpisodeID())) {
        this.lastPlayRestored = false;
      }
    }
    if (this.lastPlayRestored) {
      return;
    }
    if (!TextUtils.equals(this.show.getShowID(), beShow.getShowID())) {
      return;
    }
    // Progress is stored in seconds and seekTo takes milliseconds, so progress 95 seeks to 95000.
    // An episode with 3 seconds or less left is not seeked and not marked as restored.
    if (episode.getDuration() - progress > 3) {
      playerController.seekTo(progress * 1000);
      this.lastPlayRestored = true;
      this.lastPlayEpisode = episode;
    }
  }

  /**
   * Has the adapter redraw its rows from progress; it does nothing before the adapter exists.
   */
  public void notifyProgressChanged() {
    EpisodeNewAdapter episodeNewAdapter = this.episodeAdapter;
    if (episodeNewAdapter != null) {
      episodeNewAdapter.notifyDataChangeByProgress();
    }
  }

  /**
   * Replaces the map reference only; the adapter keeps whatever map it was given last.
   */
  public void setProgressMap(HashMap<String, PodcastProgress> map) {
    this.progressMap = map;
  }

  /**
   * A null or empty description hides the whole introduction block. Otherwise the text view is set
   * to collapse long content, and the expand listener shows or hides the collapse controls.
   */
  public void bindIntroduction(String description) {
    View introductionView = findViewById(R.id.introduction_ll);
    if (description == null || description.isEmpty()) {
      introductionView.setVisibility(View.GONE);
      return;
    }
    introductionView.setVisibility(View.VISIBLE);
    ExpandableTextView expandableTextView =
        (ExpandableTextView) findViewById(R.id.introduction_etv);
    final View putAwayView = findViewById(R.id.put_away_tv);
    final View arrowView = findViewById(R.id.expand_less_iv);
    expandableTextView.setNeedContract(true);
    expandableTextView.setContent(description);
    expandableTextView.setExpandOrContractClickListener(
        statusType -> PodcastDetailActivity.onIntroductionStatusChanged(putAwayView, arrowView, statusType));
    putAwayView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public final void onClick(View view) {
            PodcastDetailActivity.collapseIntroduction(putAwayView, arrowView, expandableTextView, view);
          }
        });
    arrowView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public final void onClick(View view) {
            PodcastDetailActivity.performPutAwayClick(putAwayView, view);
          }
        });
  }

  /**
   * Reverses episodes in place when the order changes, then rebuilds the rows through the current
   * filter. The adapter gets them only when the order really changed: going from 2 to 1 reverses
   * and refreshes, while picking 1 again changes nothing.
   */
  public void changeOrder(int order) {
    sortEpisodes(this.episodes, order);
    List<Episode> listFilterEpisodesByType = filterEpisodesByType(this.filterType);
    EpisodeNewAdapter episodeNewAdapter = this.episodeAdapter;
    if (episodeNewAdapter != null && this.orderType != order) {
      episodeNewAdapter.setList(listFilterEpisodesByType);
    }
    this.orderType = order;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Request 202 returning RESULT_OK makes every row redraw.
    if (requestCode == 202 && resultCode == RESULT_OK && this.episodeAdapter != null) {
      this.episodeAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_back:
        finish();
        break;
      case R.id.iv_more:
        // The popup's download and click sources are tagged separately from the follow action,
        // which reports "ShowDetail_Popup" through toggleFollow.
        SourceEvtData sourceEvtData = new SourceEvtData();
        sourceEvtData.setDownloadSource("ShowDetail_UpRightPopup");
        sourceEvtData.setClickSource("ShowDetail_UpRightPopup");
        PodcastDialogs.showPodcastDialog(
            this,
            this.show,
            new ActionCallback() {
              @Override
              public void onAction(Object obj) {
                SourceEvtData sourceEvtData2 = new SourceEvtData();
                sourceEvtData2.setClickSource("ShowDetail_Popup");
                PodcastDetailActivity.this.toggleFollow(sourceEvtData2);
              }
            },
            sourceEvtData);
        break;
      case R.id.iv_msg_notification:
        SourceEvtData sourceEvtData2 = new SourceEvtData();
        sourceEvtData2.setClickSource("ShowDetail");
        EvlEventFactory.sendItemClick(
            "BUT_NOTIFY_CLICK", this.show.getItemID(), this.show.getBeanType(), sourceEvtData2);
        FavoriteCache favoriteCache = UserManager.getInstance().getFavoriteCache();
        // Without a logged-in user or a favourite cache, the bell opens the login dialog and
        // leaves the reminder unchanged.
        if (!UserManager.getInstance().isLoggedIn() || favoriteCache == null) {
          LoginDialogHelper.showLoginDialogForSource(this, 2);
          break;
        } else {
          // The reminder flips locally and on screen first; updateRemindStatus then sends it to
          // the server and flips it back if the request fails.
          if (this.show.getRemindStatus() == 1) {
            this.show.setRemindStatus(0);
          } else {
            this.show.setRemindStatus(1);
          }
          refreshNotifyState();
          updateRemindStatus(this.show.getRemindStatus());
          break;
        }
      case R.id.iv_order:
        SourceEvtData sourceEvtData3 = new SourceEvtData();
        sourceEvtData3.setClickSource("ShowDetail");
        EvlEventFactory.sendItemClick(
            "SHOWDETAIL_ORDER_CLICK",
            this.show.getItemID(),
            this.show.getBeanType(),
            sourceEvtData3);
        PodcastDialogs.showOrderDialog(
            this,
            this.orderType,
            null,
            new ActionCallback() {
              @Override
              public void onAction(Object obj) {
                // The dialog's value is parsed as an order number; anything unparseable falls back
                // to order 1.
                int order = 1;
                try {
                    order = Integer.parseInt(obj.toString());
                } catch (Exception e) {
                }
                PodcastDetailActivity.this.changeOrder(order);
              }
            },
            null);
        break;
      case R.id.iv_play_all:
      case R.id.rl_play:
        onPlayAllClick();
        break;
      case R.id.iv_share:
        SourceEvtData sourceEvtData4 = new SourceEvtData();
        sourceEvtData4.setClickSource("ShowDetail");
        EvlEventFactory.sendItemClick(
            "BUT_SHARE_CLICK", this.show.getItemID(), "SHOW",
            sourceEvtData4);
        // An open share dialog is dismissed before a new one is built, so only one exists at a
        // time.
        Dialog dialog = this.shareDialog;
        if (dialog != null && dialog.isShowing()) {
          this.shareDialog.dismiss();
          this.shareDialog = null;
        }
        this.shareDialog =
            ShareDialogs.shareShow(this, getShareManager(), this.show, null, null);
        break;
      case R.id.iv_show_cover:
        ImageUtil.loadImage(
            this,
            this.coverView,
            ItemCache.getInstance().buildMediaUrl(this.show.getCover("_464_464.")));
        break;
      case R.id.tv_all_episode:
        SourceEvtData sourceEvtData5 = new SourceEvtData();
        sourceEvtData5.setClickSource("ShowDetail");
        EvlEventFactory.sendItemClick(
            "SHOWDETAIL_FILTER_CLICK",
            this.show.getItemID(),
            this.show.getBeanType(),
            sourceEvtData5);
        // The counts are given in filter-type order, 1 for all, 2 for downloaded and 3 for
        // unfinished. The downloaded and unfinished counts come from a copy of the episodes, while
        // the first count uses getAllEpisodes. An unparseable choice falls back to filter 1.
        ArrayList snapshot = new ArrayList();
        snapshot.addAll(this.episodes);
        PodcastDialogs.showEpisodeFilterDialog(
            this,
            new int[] {
              getAllEpisodes().size(),
              filterDownloaded(snapshot).size(),
              filterUnfinished(snapshot).size()
            },
            new ActionCallback() {
              @Override
              public void onAction(Object obj) {
                int filter = 1;
                try {
                    filter = Integer.parseInt(obj.toString());
                } catch (Exception e) {
                }
                PodcastDetailActivity.this.applyFilter(filter);
              }
            },
            null);
        break;
      case R.id.tv_detail_follow:
        SourceEvtData sourceEvtData6 = new SourceEvtData();
        sourceEvtData6.setClickSource("ShowDetail");
        toggleFollow(sourceEvtData6);
        break;
    }
  }

  /**
   * The content view must be set before loadShow starts, because its callbacks find the stubs in
   * it. The play bar is committed with state loss allowed, and the observers are registered before
   * any show data arrives.
   */
  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.podcast_detail);
    loadShow();
    getSupportFragmentManager()
        .beginTransaction()
        .replace(
            R.id.container_play_ctrl_bar,
            PlayBarFragment.newInstance(false),
            "PlayCtrlBarFragment")
        .commitAllowingStateLoss();
    registerObservers();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EpisodeNewAdapter episodeNewAdapter = this.episodeAdapter;
    // The adapter's receiver is unregistered, and the collapse listener is detached and cleared so
    // the app bar no longer calls it.
    if (episodeNewAdapter != null) {
      episodeNewAdapter.unRegisterReceiver();
    }
    if (this.offsetListener != null) {
      this.appBarLayout.removeOnOffsetChangedListener(this.offsetListener);
      this.offsetListener = null;
    }
  }

  /**
   * Reacts only to files whose item ID matches a row in the adapter. Queue-add and start map to
   * event 1, finish to event 2 and cancel to event 0; any other action is ignored.
   */
  public void onDownloadBroadcast(DownloadFile downloadFile, String action) {
    EpisodeNewAdapter episodeNewAdapter = this.episodeAdapter;
    if (episodeNewAdapter == null || downloadFile == null) {
      return;
    }
    Iterator<Episode> it = episodeNewAdapter.getData().iterator();
    boolean listed;
    while (true) {
      if (!it.hasNext()) {
        listed = false;
        break;
      }
      if (it.next().getItemID().equals(downloadFile.getItemID())) {
        listed = true;
        break;
      }
    }
    if (!listed) {
      return;
    }
    if (action.equals("BROADCAST_DOWNLOAD_ADD_QUEUE_ACTION")) {
      updateDownloadState(downloadFile, 1);
      return;
    }
    if (action.equals("BROADCAST_DOWNLOAD_START_ACTION")) {
      updateDownloadState(downloadFile, 1);
      return;
    }
    if (action.equals("BROADCAST_DOWNLOAD_FIN_ACTION")) {
      updateDownloadState(downloadFile, 2);
    } else if (action.equals("BROADCAST_DOWNLOAD_CANCEL_ACTION")) {
      updateDownloadState(downloadFile, 0);
    }
  }

  /**
   * Returns the live episodes list, or a new empty list before the first bind.
   */
  public List<Episode> getAllEpisodes() {
    List<Episode> list = this.episodes;
    return list != null ? list : new ArrayList();
  }

  /**
   * Reads the stored progress for the bound show on an io thread, so show must be set; bindShow
   * calls this only after assigning it. The result replaces progressMap even when it is empty.
   * Only when it has a "last_play" entry does it set lastPlayEpisode, pass the map to the adapter
   * and show the banner.
   */
  public void loadProgress() {
    Observable.create(
            new ObservableOnSubscribe<HashMap<String, PodcastProgress>>() {
              @Override
              public void subscribe(ObservableEmitter<HashMap<String, PodcastProgress>> observableEmitter) throws Exception {
                observableEmitter.onNext(PodcastProgressUtils.getPodcastProgressMap(PodcastDetailActivity.this.show.getShowID()));
                observableEmitter.onComplete();
              }
            })
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(
            new ErrorObserver<HashMap<String, PodcastProgress>>() {
              @Override
              protected void onData(HashMap<String, PodcastProgress> map) {
                PodcastDetailActivity.this.progressMap = map;
                if (map == null
                    || map.isEmpty()
                    || PodcastDetailActivity.this.progressMap.get("last_play") == null) {
                  return;
                }
                PodcastProgress podcastProgress =
                    PodcastDetailActivity.this.progressMap.get("last_play");
                PodcastDetailActivity.this.lastPlayEpisode =
                    podcastProgress.getEpisode();
                if (PodcastDetailActivity.this.episodeAdapter != null) {
                  PodcastDetailActivity.this.episodeAdapter.setPodcastProgressMap(PodcastDetailActivity.this.progressMap);
                }
                PodcastDetailActivity.this.showLastPlay(
                    PodcastDetailActivity.this.lastPlayEpisode, podcastProgress.getProgress());
              }

              @Override
              protected void onFailure(ResultException resultException) {
              }

              @Override
              public void onSubscribe(Disposable disposable) {
              }
            });
  }

  /**
   * Shows the spinner while the server call runs and hides it when the call ends. The show ID is
   * parsed as a long for the request. On failure the local remindStatus is set back to the
   * opposite of the requested value and the bell is redrawn.
   */
  private void updateRemindStatus(int remindStatus) {
    if (this.show == null) {
      return;
    }
    setLoadingVisible(true);
    ApiClient.getMainApi()
        .updateShowRemind(Long.parseLong(this.show.getShowID()), remindStatus)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(
            new ErrorObserver<CommonCode>() {
              @Override
              protected void onData(CommonCode commonCode) {
                PodcastDetailActivity.this.setLoadingVisible(false);
              }

              @Override
              protected void onFailure(ResultException resultException) {
                PodcastDetailActivity.this.setLoadingVisible(false);
                if (PodcastDetailActivity.this.show != null) {
                  PodcastDetailActivity.this.show.setRemindStatus(remindStatus == 1 ? 0 : 1);
                  PodcastDetailActivity.this.refreshNotifyState();
                }
              }
            });
  }
}
