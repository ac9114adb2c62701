/*
 * Lists the locally stored songs of one artist or album, named by an OfflineColsInfo passed in the
 * intent, and lets the user play them all, change the display sort or open a multi-select editor.
 * start either redirects favourite collections to DetailColActivity or launches this screen with
 * extras, sending a click event first when fromType is 2. initViews reads the extras and maps
 * fromType and isAlbum to a list source type shared by the adapter, player and edit dialog. It
 * then calls loadSongs, which queries DownloadCacheManager by name, sorts by seq and toggles the
 * content and empty views; loadSongs runs again when the cache-changed event fires or a sort is
 * chosen.
 */
package com.obrerel.ui.library.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.InterstitialAdManager;
import app.core.ActionCallback;
import app.evl.tracking.EvlTracker;
import app.manager.ActivityStack;
import app.playbar.PlayBarFragment;
import playback.stats.PlaybackStats;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayCheckerTempBean;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.custom.SelectedEditDialog;
import com.obrerel.kit.function.DialogHelper;
import com.obrerel.kit.function.FilterDialogHelper;
import com.obrerel.kit.widget.AlwaysMarqueeTextView;
import com.obrerel.kit.widget.boomkit.LibraryTopOperationView;
import com.obrerel.lib.util.ActivityLauncher;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.OfflineColsInfo;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.library.adapter.LocalMusicCommonAdapter;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.ToastUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import prefs.PreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LibraryArtistAlbumSongsActivity extends TransBaseActivity
    implements View.OnClickListener,
        LibraryTopOperationView.ChildBtnClickListener {
  @BindView(R.id.library_tov)
  LibraryTopOperationView topOperationView;

  @BindView(R.id.recycler)
  RecyclerView recyclerView;

  @BindView(R.id.empty_tx)
  TextView tvEmpty;

  @BindView(R.id.empty_layout)
  View emptyView;

  @BindView(R.id.ll_content_parent)
  View llContentParent;

  private PlayBarFragment playCtrlBarFragment;
  private LocalMusicCommonAdapter songAdapter;
  /**
   * One list instance shared with the adapter and SelectedEditDialog; loadSongs clears and refills
   * it in place rather than replacing it.
   */
  private List<Music> songs = new ArrayList<>();

  private String colsName;

  private boolean isAlbum;

  /**
   * Last raw query result, handed to checkAndPlayList; stays null when colsName is empty, because
   * loadSongs returns before querying.
   */
  private List<MusicFile> musicFiles;
  private SourceEvtData sourceEvtData;
  private int fromType;
  /**
   * Derived once in initViews: fromType 1 gives 5 for albums and 4 for artists, fromType 2 gives 9
   * and 8.
   */
  private int listSourceType;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_library_artist_album_songs);
    // Binding must come before initViews, which uses the injected views at once.
    ButterKnife.bind(this);
    initViews();

    // Reloads with a false argument, so if the collection's last song leaves the cache the
    // activity closes.
    LiveEventBus.get("LOCAL_MUSIC_BROADCAST_CACHE_CHANGED", PlaybackStats.class)
        .observe(
            this,
            new Observer<PlaybackStats>() {
              @Override
              public void onChanged(PlaybackStats stats) {
                loadSongs(false);
              }
            });
  }

  private void initViews() {
    emptyView.setVisibility(View.GONE);
    tvEmpty.setText(R.string.library_local_no_music_tip);

    // commitAllowingStateLoss lets the play bar attach even if state was already saved.
    playCtrlBarFragment = PlayBarFragment.newInstance(true);
    getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.container_play_ctrl_bar, playCtrlBarFragment, "PlayCtrlBarFragment")
        .commitAllowingStateLoss();

    Intent intent = getIntent();
    OfflineColsInfo offlineColsInfo =
        (OfflineColsInfo) intent.getParcelableExtra("colsInfo");
    // Without a colsInfo extra colsName stays null, the title shows the unknown string and
    // loadSongs shows the empty view.
    if (offlineColsInfo != null) colsName = offlineColsInfo.name;
    isAlbum = intent.getBooleanExtra("isAlbum", false);
    sourceEvtData = (SourceEvtData) intent.getSerializableExtra("sourceEvtData");
    // Defaults to 1; any value other than 1 or 2 throws below, so callers must pass one of them.
    fromType = intent.getIntExtra("fromType", 1);

    AlwaysMarqueeTextView tvTitle = findViewById(R.id.tv_title);
    tvTitle.setText(TextUtils.isEmpty(colsName) ? getString(R.string.unknown) : colsName);

    ActionCallback onHeaderClickListener =
        new ActionCallback() {
          @Override
          public void onAction(Object obj) {}
        };

    if (fromType == 1) {
      listSourceType = isAlbum ? 5 : 4;
    } else if (fromType == 2) {
      listSourceType = isAlbum ? 9 : 8;
    } else {
      throw new IllegalStateException("fromType is illegal");
    }

    songAdapter =
        new LocalMusicCommonAdapter(
            this,
            R.layout.item_local_edit_song,
            songs,
            listSourceType,
            null,
            onHeaderClickListener,
            getString(R.string.query_delete_local_single_song),
            null,
            null,
            false);
    recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    recyclerView.setAdapter(songAdapter);

    songAdapter.setSelectStatusAll(true);
    songAdapter.setSourceEvtData(sourceEvtData);

    topOperationView.setOnChildBtnClickListener(this);

    // Shows a zero count until loadSongs sets the real one.
    updateTrackCount(0);

    loadSongs(true);
  }

  /**
   * A false argument finishes the activity when the query returns nothing, while true keeps it
   * open and shows the empty view; initViews passes true and reloads pass false.
   */
  private void loadSongs(boolean finishWhenEmpty) {
    // Cleared before the name check, so the early return leaves the list empty.
    songs.clear();
    if (TextUtils.isEmpty(colsName)) {
      llContentParent.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
      updateTrackCount(0);
      return;
    }

    if (isAlbum) {
      // Albums and artists use different cache queries on the same name.
      musicFiles = DownloadCacheManager.getInstance().searchMusicOrder1(colsName);
    } else {
      musicFiles = DownloadCacheManager.getInstance().searchMusic(colsName);
    }
    try {
      // Any exception from sorting, including one from a null result, is ignored and the list is
      // kept in query order.
      Collections.sort(musicFiles, new SongSeqComparator());
    } catch (Exception ignored) {
    }

    if (musicFiles != null && musicFiles.size() > 0) {
      songs.addAll(musicFiles);
    } else if (!finishWhenEmpty) {
      finish();
      return;
    }

    // Reached with an empty list only on the first load, since reloads finish above.
    if (songs.isEmpty()) {
      llContentParent.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
    } else {
      llContentParent.setVisibility(View.VISIBLE);
      emptyView.setVisibility(View.GONE);
      songAdapter.setList(songs);
    }
    updateTrackCount(songs.size());
  }

  /**
   * offlineColsInfo must be non-null because isFavourite is called on it; the event is sent before
   * the favourite branch, so favourites are tracked too.
   */
  public static void start(
      Context context,
      OfflineColsInfo offlineColsInfo,
      boolean isAlbum,
      SourceEvtData sourceEvtData,
      int fromType) {

    sendSearchEvent(
        offlineColsInfo,
        isAlbum,
        fromType
    );

    if (offlineColsInfo.isFavourite()) {
      // Favourite collections open DetailColActivity with type 5 instead of this screen.
      DetailColActivity.startByColIdWithType(
          context, offlineColsInfo.getColID(), 5, sourceEvtData);
      return;
    }
    Bundle extras = new Bundle();
    extras.putParcelable("colsInfo", offlineColsInfo);
    extras.putBoolean("isAlbum", isAlbum);
    extras.putSerializable("sourceEvtData", sourceEvtData);
    extras.putInt("fromType", fromType);
    ActivityLauncher.startActivity(context, LibraryArtistAlbumSongsActivity.class, extras);
  }

  /**
   * Only fromType 2 produces an event name: isAlbum true gives LIB_SEARCH_TAB_Albums_CLICK and
   * false gives LIB_SEARCH_TAB_Artists_CLICK; any other fromType returns without sending anything.
   */
  private static void sendSearchEvent(OfflineColsInfo offlineColsInfo, boolean isAlbum, int fromType) {

    String itemTypeName=null;
    if (fromType == 2) {
      itemTypeName =  isAlbum ? "Albums" : "Artists";
      itemTypeName = String.format("LIB_SEARCH_TAB_%s_CLICK",itemTypeName);
    }
    if(TextUtils.isEmpty(itemTypeName))return;


    // The collection id is sent as item type COL together with its recommendation engine fields.
    EvtData evtData = new EvtData();
    evtData.setNetworkState();
    evtData.setItemID(offlineColsInfo.getColID());
    evtData.setItemType("COL");
    evtData.setRcmdEngine(offlineColsInfo.getRcmdEngine());
    evtData.setRcmdEngineVersion(offlineColsInfo.getRcmdEngineVersion());

    EvlEvent evlEvent = EvlEventFactory.buildItemClickEvent(itemTypeName, evtData);
    EvlTracker.getInstance().sendEvent(evlEvent);
  }

  /**
   * Only counts above 1 use the plural template, so 0 and 1 both use the single form; the count
   * text and the {$targetNumber} placeholder are then passed with the template to
   * FormatUtils.replaceIfNotEmpty.
   */
  private String buildTrackCountText(int count) {
    String template =
        getString(
            count > 1 ? R.string.replace_total_songs_count : R.string.replace_total_songs_count_single);
    return FormatUtils.replaceIfNotEmpty("{$targetNumber}", "" + count, template);
  }

  private void updateTrackCount(int count) {
    topOperationView.setTvTrackCount(buildTrackCountText(count));
  }

  /**
   * Reached through the ButterKnife binding for both ids, and also satisfies View.OnClickListener.
   */
  @Override
  @OnClick({R.id.btn_back, R.id.bt_empty_tx})
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_back:
        finish();
        break;
      case R.id.bt_empty_tx:
        // Closes every activity except the main one, then posts 0 on the home jump key.
        ActivityStack.getInstance().finishAllExceptMain();
        LiveEventBus.get("Jump_to_the_home_key").post(0);
        break;
      default:
    }
  }

  @Override
  public void onLeftClick() {
    // Plays musicFiles rather than songs; both hold the same items after a non-empty load.
    PlayCheckerTempBean checkerTempBean =
        PalmMusicPlayer.getInstance()
            .checkAndPlayList(
                musicFiles,
                listSourceType,
                null,
                sourceEvtData);
    int result = checkerTempBean.getResult();
    if (result == -1) {
      ToastUtils.showToastResId(R.string.song_egional_copyright_issues);
    } else if (result == 0) {
      PalmMusicPlayer.openPlayerScreen(this, checkerTempBean);
    }

    InterstitialAdManager.getInstance().triggerInterstitialDefault();
  }

  @Override
  public void onRightClick(int position) {
    // The first listener opens the display sort filter, the middle slot is null, and the last
    // opens the multi-select editor on the current songs.
    DialogHelper.showLocalMusicOperationDialog(
        this,
        new View.OnClickListener() {

          private void onSortChosen(int position, String sortType) {
            // After a choice the list reloads and finishes the activity if now empty, then the
            // play bar playlist refreshes and the player is told local music changed.
            loadSongs(false);
            if (playCtrlBarFragment != null) playCtrlBarFragment.refreshPlaylist(false);
            PalmMusicPlayer.getInstance().notifyLocalMusicChanged(true);
          }

          @Override
          public void onClick(View v) {
            // The current choice defaults to original_file_name; FilterDialogHelper receives the
            // same preference key.
            String currentSort =
                PreferenceUtils.getString("display_files_using", "original_file_name");
            int[] strArr =
                new int[] {R.string.library_track_name, R.string.library_original_file_name};
            FilterDialogHelper.showFilterDialog(
                LibraryArtistAlbumSongsActivity.this,
                strArr,
                currentSort,
                "display_files_using",
                3,
                this::onSortChosen);
          }
        },
        null,
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            SelectedEditDialog.getInstance(LibraryArtistAlbumSongsActivity.this)
                .show(LibraryArtistAlbumSongsActivity.this, songs, null, null, listSourceType);
          }
        });
  }

  @Override
  protected void onDestroy() {
    // Adapter cleanup and dialog dismissal run before super.onDestroy, while the activity is still
    // intact.
    songAdapter.unRegisterReceiver();
    songAdapter.clearTrackPointAllViewsData();
    SelectedEditDialog.getInstance(this).dismissDialog();
    super.onDestroy();
  }

  /**
   * Orders by ascending seq with null entries last; for seq 3 and 7 compare returns -1, so the seq
   * 3 song comes first.
   */
  static class SongSeqComparator implements Comparator<Music> {
    @Override
    public int compare(Music m1, Music m2) {
      if (m1 == null) return 1;
      if (m2 == null) return -1;
      return m1.getSeq() < m2.getSeq() ? -1 : (m1.getSeq() > m2.getSeq() ? 1 : 0);
    }
  }
}
