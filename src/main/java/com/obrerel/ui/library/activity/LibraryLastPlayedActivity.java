/*
 * Lists the play-history tracks from the history playlist cache and lets the user play all of
 * them, edit the selection, or remove single records. The one musicList is handed to
 * LocalMusicCommonAdapter and refilled in place by refreshList, which also drives the empty view
 * and the track-count text. Removals, edit-dialog results and
 * "LOCAL_MUSIC_BROADCAST_CACHE_CHANGED" events all end in refreshList. A ViewStub supplies the
 * empty view, whose text goes back and posts a jump-to-home event.
 */
package com.obrerel.ui.library.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayCheckerTempBean;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.custom.SelectedEditDialog;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.library.adapter.LocalMusicCommonAdapter;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.ToastUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.core.ActionCallback;
import app.playbar.PlayBarFragment;
import app.ads.InterstitialAdManager;
import playback.stats.PlaybackStats;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import user.guide.NewUserGuideManager;

@SuppressLint("ValidFragment")
public class LibraryLastPlayedActivity extends TransBaseActivity implements View.OnClickListener {

  @BindView(R.id.tv_track_count)
  TextView mTrackCouTextView;

  @BindView(R.id.tv_title)
  TextView tvTitle;

  @BindView(R.id.recycler)
  RecyclerView recyclerView;

  @BindView(R.id.playall_title_layout)
  RelativeLayout playallTitleLayout;
  /**
   * Not bound by ButterKnife; it is looked up inside the inflated empty view each time the view is
   * shown.
   */
  TextView emptyText;

  @BindView(R.id.empty_view_stub)
  ViewStub emptyViewStub;

  /**
   * Null until the first toggleEmptyView call. A ViewStub can inflate only once, so the inflated
   * view is cached here.
   */
  private View emptyView;

  public LocalMusicCommonAdapter adapter;

  public String playSourceLabel = "";

  public String screenSource = "";

  private ActionCallback selectListener;
  /**
   * The same list object is given to the adapter, so it is only ever cleared and refilled, never
   * replaced. The adapter sees changes after notifyDataSetChanged.
   */
  private final List<Music> musicList = new ArrayList<>();
  private SourceEvtData sourceEvtData;

  /**
   * Uses the plural string only when count is above 1, so 0 and 1 both take the singular form. For
   * example, count 5 picks replace_total_songs_count and puts "5" in place of "{$targetNumber}".
   */
  private String buildSongCountText(int count) {
    String text =
        getString(count > 1 ? R.string.replace_total_songs_count : R.string.replace_total_songs_count_single);
    text = FormatUtils.replaceIfNotEmpty("{$targetNumber}", "" + count, text);
    return text;
  }

  /**
   * A null cache or an empty history both give an empty list, which shows the empty view and hides
   * the play-all bar. Cached MusicFile entries go into the Music list, since MusicFile is a Music.
   */
  private void loadMusicList() {
    musicList.clear();

    if (ItemCache.getInstance().getHistoryPlaylistCache() != null) {
      LinkedList<MusicFile> localCache = ItemCache.getInstance().getHistoryPlaylistCache().getHistory();
      if (localCache != null && localCache.size() > 0) {
        musicList.addAll(localCache);
      }
    }

    if (musicList.size() <= 0) {
      toggleEmptyView(true);
      playallTitleLayout.setVisibility(View.GONE);
    } else {
      playallTitleLayout.setVisibility(View.VISIBLE);
      toggleEmptyView(false);
    }
  }

  /**
   * The PlaybackStats payload is ignored; any cache-change event reloads the whole list.
   */
  private void registerCacheObserver() {
    Observer<PlaybackStats> bindObserver =
        new Observer<PlaybackStats>() {
          @Override
          public void onChanged(PlaybackStats s) {
            refreshList();
          }
        };
    LiveEventBus.get("LOCAL_MUSIC_BROADCAST_CACHE_CHANGED", PlaybackStats.class)
        .observe(this, bindObserver);
  }

  /**
   * The adapter must be created before the closing refreshList call, because refreshList calls
   * notifyDataSetChanged on it.
   */
  private void setupRecycler() {

    getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.container_play_ctrl_bar, PlayBarFragment.newInstance(true), "PlayCtrlBarFragment")
        .commitAllowingStateLoss();

    // Removes the item's history record, then reloads the list so the row disappears. If the cache
    // is null, nothing is removed, but the toast still shows.
    ActionCallback removeListener =
        new ActionCallback() {
          @Override
          public void onAction(Object o) {
            if (ItemCache.getInstance().getHistoryPlaylistCache() != null) {
              ItemCache.getInstance()
                      .getHistoryPlaylistCache()
                      .removeRecord( MusicFile.newMusicFile((Music) o));
            }
            ToastUtils.showToastResId(R.string.remove_selected);
            refreshList();
          }
        };
    adapter =
        new LocalMusicCommonAdapter(
            this,
            R.layout.item_local_edit_song,
            musicList,
            3,
            removeListener,
            null,
            getString(R.string.sure_to_remove_track),
            null,
            null,
            false);
    adapter.setShowFavorite(true);
    // The launch extra may be absent, so a fresh object is made, and the four source labels below
    // overwrite whatever it carried.
    if (sourceEvtData == null) sourceEvtData = new SourceEvtData();
    sourceEvtData.setPlaySource("Last Played Songs");
    NewUserGuideManager.getInstance().isGuideEnabled();
    sourceEvtData.setDownloadSource("LastPlayed");
    sourceEvtData.setClickSource("LastPlayed");
    sourceEvtData.setSingSource("LastPlayed");

    adapter.setSourceEvtData(sourceEvtData);

    // Passed to the edit dialog along with the refresh callback, so edits made there reload the
    // list.
    selectListener = o -> onItemEdited(o);
    // 创建默认的线性LayoutManager
    RecyclerView.LayoutManager mLayoutManager =
        new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
    recyclerView.setLayoutManager(mLayoutManager);
    adapter.setRecyclerView(recyclerView);
    recyclerView.setAdapter(adapter);
    showTitleAndCount();
    refreshList();
  }

  private void onItemEdited(Object o) {
    refreshList();
  }

  /**
   * Leaves this screen first and then posts 0 on "Jump_to_the_home_key" for whatever listens to
   * that event.
   */
  private void goHomeAndBack(View view) {
    onBackPressed();
    LiveEventBus
        .get("Jump_to_the_home_key")
        .post(0);
  }

  /**
   * Reloads the history, redraws the rows and updates the count text. The order matters: the count
   * is read after musicList has been refilled.
   */
  private void refreshList() {
    loadMusicList();
    adapter.notifyDataSetChanged();
    String countText = buildSongCountText(musicList.size());
    mTrackCouTextView.setText(countText);
  }

  /**
   * The listener and text are set on every show, because this is the only place emptyText is
   * assigned.
   */
  private void toggleEmptyView(boolean isShow) {
    if (emptyView == null) {
      emptyView = emptyViewStub.inflate();
    }
    if (isShow) {
      emptyView.setVisibility(View.VISIBLE);
      emptyText = (TextView) emptyView.findViewById(R.id.empty_tx);
      emptyText.setText(R.string.last_played_songs_empty);
      emptyText.setOnClickListener(v -> goHomeAndBack(v));
    } else {
      emptyView.setVisibility(View.GONE);
    }
  }

  /**
   * sourceEvtData travels as a Serializable extra and is read back in onCreate.
   */
  public static void launch(Context context, SourceEvtData sourceEvtData) {
    Bundle data = new Bundle();
    data.putSerializable("sourceEvtData", sourceEvtData);
    com.obrerel.lib.util.ActivityLauncher.startActivity(
        context,
        LibraryLastPlayedActivity.class,
        data);
  }

  public void showTitleAndCount() {
      tvTitle.setText(getString(R.string.play_history));
    String countText = buildSongCountText(musicList.size());
    mTrackCouTextView.setText(countText);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  long lastClickTime = 0;

  @OnClick({
    R.id.btn_back,
    R.id.select_all_layout,
    R.id.btn_play_all,
    R.id.tv_op_tag
  })
  @Override
  public void onClick(View v) {
    // Ignores a click that arrives less than 300 ms after the last handled one, and lastClickTime
    // moves only on handled clicks. For example, with the last click at 1000, a click at 1200 (200
    // ms later) is dropped and one at 1300 (300 ms later) is handled. A difference of 0 is not
    // dropped.
    if ((System.currentTimeMillis() - lastClickTime) > 0
            && (System.currentTimeMillis() - lastClickTime) < 300) {
      return;
    }

    lastClickTime = System.currentTimeMillis();

    switch (v.getId()) {
      case R.id.btn_back:
        onBackPressed();
        break;
      case R.id.btn_play_all:
      case R.id.tv_op_tag:
        List<MusicFile> mPlayList = MusicFile.newMusicFiles(musicList);
        PlayCheckerTempBean playCheckerTempBean =
                PalmMusicPlayer.getInstance()
                .checkAndPlayList(mPlayList, 3, null, sourceEvtData);
        int result = playCheckerTempBean.getResult();
        if (result == 0) {
          PalmMusicPlayer.openPlayerScreen(this, playCheckerTempBean);
        }else if(result == -1){
          ToastUtils.showToastResId(R.string.song_egional_copyright_issues);
        }
        InterstitialAdManager.getInstance().triggerInterstitialDefault();
        break;
      case R.id.select_all_layout:
        ActionCallback callback = new ActionCallback() {
          @Override
          public void onAction(Object o) {
            refreshList();
          }
        };
        SelectedEditDialog.getInstance(this).show(this, musicList, callback, selectListener, 3);
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_library_last_played);
    ButterKnife.bind(this);
    sourceEvtData = (SourceEvtData) getIntent().getSerializableExtra("sourceEvtData");
    setupRecycler();
    registerCacheObserver();
  }

  @Override
  public void onDestroy() {
    // Dismisses the shared edit dialog and unregisters the adapter's receiver before the activity
    // is torn down.
    SelectedEditDialog.getInstance(this).dismissDialog();
    if (adapter != null) {
      adapter.unRegisterReceiver();
    }
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
    // On pause the tracker is given 0 and then -1, and onResume gives it 1. The null checks skip
    // this when the adapter or its tracker is absent.
    if (adapter != null && adapter.mVisibilityTracker != null) {
      adapter.mVisibilityTracker.updateVisibilityMode(0);
      adapter.mVisibilityTracker.updateVisibilityMode(-1);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (adapter != null && adapter.mVisibilityTracker != null) {
      adapter.mVisibilityTracker.updateVisibilityMode(1);
    }
  }

}
