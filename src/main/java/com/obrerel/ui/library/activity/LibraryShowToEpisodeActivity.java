/*
 * Lists the downloaded episodes of one show, named by the "name" extra and sorted with
 * EpisodeComparator, and lets the user play them all or open an edit dialog. initViews reads the
 * extras and sets up the adapter and play bar, then calls loadEpisodes. loadEpisodes queries
 * DownloadCacheManager on the calling thread and switches between the content and empty layouts.
 * The episodes field is shared: loadEpisodes replaces it, and the play-all and edit actions pass
 * whatever list it holds at that moment. A LiveEventBus episode cache event and the edit dialog's
 * callback both re-run loadEpisodes.
 */
package com.obrerel.ui.library.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obrerel.biz.download.utils.EpisodeComparator;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayCheckerTempBean;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.custom.EpisodeEditDialog;
import com.obrerel.kit.widget.AlwaysMarqueeTextView;
import com.obrerel.kit.widget.boomkit.LibraryTopOperationView;
import com.obrerel.model.podcast.Episode;
import com.obrerel.ui.podcast.adapter.EpisodeAdapter;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.ToastUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.core.ActionCallback;
import app.ads.InterstitialAdManager;
import app.manager.ActivityStack;
import app.playbar.PlayBarFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import playback.stats.PlaybackStats;

public class LibraryShowToEpisodeActivity extends TransBaseActivity
    implements View.OnClickListener, LibraryTopOperationView.ChildBtnClickListener {

  @BindView(R.id.recycler)
  RecyclerView recyclerView;

  @BindView(R.id.empty_layout)
  View emptyView;

  @BindView(R.id.empty_tx)
  TextView tvEmpty;

  @BindView(R.id.library_tov)
  LibraryTopOperationView topOperationView;

  @BindView(R.id.ll_content_parent)
  View llContentParent;

  private String showName;
  private EpisodeAdapter episodeAdapter;
  private SourceEvtData sourceEvtData;
  /**
   * Starts empty so the adapter and buttons have a list before the first load; loadEpisodes may
   * later set it to null when the query returns null.
   */
  private List<Episode> episodes = new ArrayList<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_library_artist_album_songs);
    ButterKnife.bind(this);

    initViews();
    // Registered after initViews, so the first load has already run; the activity is the lifecycle
    // owner.
    LiveEventBus.get("LOCAL_EPISODE_BROADCAST_CACHE_CHANGED", PlaybackStats.class)
        .observe(
            this,
            new Observer<PlaybackStats>() {
              @Override
              public void onChanged(PlaybackStats playbackStats) {
                loadEpisodes();
              }
            });
  }

  /**
   * Counts above 1 use the plural template and everything else, including 0, uses the single one.
   * For example, 3 gives the plural form, while 0 or 1 gives the singular.
   */
  private String formatEpisodeCount(int count) {
    String tracksNumForm;
    int mountId;
    if (count > 1) {
      mountId = R.string.replace_total_episode_count;
    } else {
      mountId = R.string.replace_total_episode_count_single;
    }
    tracksNumForm = getString(mountId);
    return FormatUtils.replaceIfNotEmpty("{$targetNumber}", count + "", tracksNumForm);
  }

  private void initViews() {
    emptyView.setVisibility(View.GONE);
    tvEmpty.setText(R.string.lib_episode_empty);
    getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.container_play_ctrl_bar, PlayBarFragment.newInstance(true), "PlayCtrlBarFragment")
        .commitAllowingStateLoss();

    Intent intent = getIntent();
    showName = intent.getStringExtra("name");
    // The extra may be absent, which leaves sourceEvtData null for the adapter and for playback.
    sourceEvtData = (SourceEvtData) intent.getSerializableExtra("sourceEvtData");

    AlwaysMarqueeTextView tvTitle = findViewById(R.id.tv_title);
    // An empty or missing name shows the unknown placeholder, and loadEpisodes then shows the
    // empty layout.
    tvTitle.setText(TextUtils.isEmpty(showName) ? getString(R.string.unknown) : showName);
    ActionCallback callback =
        new ActionCallback() {
          @Override
          public void onAction(Object action) {
          }
        };

    episodeAdapter =
        new EpisodeAdapter(this, episodes, "0", 1);
    recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    recyclerView.setAdapter(episodeAdapter);
    episodeAdapter.setSourceEvtData(sourceEvtData);
    topOperationView.setOnChildBtnClickListener(this);
    updateEpisodeCount(0);
    loadEpisodes();
  }

  private void loadEpisodes() {
    // Without a show name there is nothing to query, so the empty layout shows with a zero count.
    if (TextUtils.isEmpty(showName)) {
      llContentParent.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
      updateEpisodeCount(0);
      return;
    }

    episodes = DownloadCacheManager.getInstance().getAllEpisodes(showName);
    if (episodes == null || episodes.isEmpty()) {
      llContentParent.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
      updateEpisodeCount(0);
    } else {
      // A failing sort is ignored, and the list is shown in whatever order it then has.
      try{
        Collections.sort(episodes,new EpisodeComparator());
      }catch (Exception e){}
      llContentParent.setVisibility(View.VISIBLE);
      emptyView.setVisibility(View.GONE);
      updateEpisodeCount(episodes.size());
      // The adapter receives the same list object that episodes holds.
      episodeAdapter.setList(episodes);
    }
  }

  private void updateEpisodeCount(int count) {
    topOperationView.setTvTrackCount(formatEpisodeCount(count));
  }

  @Override
  public void onLeftClick() {
    PlayCheckerTempBean checkerTempBean =
        PalmMusicPlayer.getInstance()
            .checkAndPlayList(
                episodes,
                1,
                null,
                sourceEvtData);
    int canNot = checkerTempBean.getResult();
    if (canNot == 0) {
      PalmMusicPlayer.openPlayerScreen(this, checkerTempBean);
    } else if (canNot == -1) {
      ToastUtils.showToastResId(R.string.song_egional_copyright_issues);
    }

    InterstitialAdManager.getInstance().triggerInterstitial(11);
  }

  @Override
  public void onRightClick(int position) {
    // The callback reloads the list and count after the dialog reports an action.
    EpisodeEditDialog.getInstance(this).show(this, episodes,new ActionCallback() {
      @Override
      public void onAction(Object action) {
        loadEpisodes();
      }
    }, 1);
  }

  @Override
  @OnClick({R.id.btn_back, R.id.bt_empty_tx})
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_back:
        finish();
        break;
      case R.id.bt_empty_tx:
        // The empty-state button closes every activity except the main one and posts 0 on the
        // home-jump event.
        ActivityStack.getInstance().finishAllExceptMain();
        LiveEventBus.get("Jump_to_the_home_key").post(0);
        break;
    }
  }

  @Override
  protected void onDestroy() {
    // The adapter and the dialog are released before super.onDestroy.
    episodeAdapter.unRegisterReceiver();
    EpisodeEditDialog.getInstance(this).release();
    super.onDestroy();
  }
}
