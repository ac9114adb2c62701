/*
 * Shows the media of one local folder, either songs or videos depending on the fragmentType extra:
 * the value "lib_music_folder" selects songs and any other value selects videos. start packs the
 * folder path, display name and type into the launch bundle, and onCreate reads them back.
 * initViews builds the matching adapter and play bar, then loadData queries DownloadCacheManager
 * on an io thread and hands the list to the adapter on the main thread. A LiveEventBus
 * cache-changed event for the same media kind, or a new display filter choice, re-runs loadData.
 * The top operation view's buttons lead to playing all songs or to the display and multi-select
 * dialogs.
 */
package com.obrerel.ui.library.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayCheckerTempBean;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.custom.SelectedEditDialog;
import com.obrerel.kit.custom.VideoMultiSelectDialog;
import com.obrerel.kit.function.DialogHelper;
import com.obrerel.kit.function.FilterDialogHelper;
import com.obrerel.kit.widget.boomkit.LibraryTopOperationView;
import com.obrerel.model.MusicFile;
import com.obrerel.model.VideoFile;
import com.obrerel.ui.comment.adapter.VideoListCommentAdapter;
import com.obrerel.ui.library.adapter.LocalMusicCommonAdapter;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.ToastUtils;
import com.obrerel.lib.util.ActivityLauncher;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.core.ActionCallback;
import app.image.ImageLoader;
import app.playbar.PlayBarFragment;
import prefs.PreferenceUtils;
import app.rx.android.MainThreadScheduler;
import io.reactivex.functions.Consumer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import playback.stats.PlaybackStats;

public class LibraryMusicFolderDetailActivity extends TransBaseActivity
    implements LibraryTopOperationView.ChildBtnClickListener {

  @BindView(R.id.recycler)
  RecyclerView recyclerView;

  @BindView(R.id.loading_progressbar)
  View loadingProgressbar;

  /**
   * Folder path used as the query key in loadData; folderName is only the title text.
   */
  String folderPathName;
  String folderName;
  private LocalMusicCommonAdapter localMusicAdapter;
  private VideoListCommentAdapter videoListAdapter;

  @BindView(R.id.tov_folder_detail)
  LibraryTopOperationView tovFolderDetail;

  private PlayBarFragment playCtrlBarFragment;
  /**
   * Time in ms of the last video multi-select dialog opening, checked against the 700 ms gap in
   * showOperationMenu.
   */
  private long lastClickTime = 0;
  /**
   * Equal to "lib_music_folder" for music mode; null or any other value falls through to video
   * mode in every branch that checks it.
   */
  private String fragmentType;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_library_music_folder_detail);
    ButterKnife.bind(this);
    Intent intent = getIntent();
    folderPathName = intent.getStringExtra("mFolderPathName");
    folderName = intent.getStringExtra("folderName");
    fragmentType = intent.getStringExtra("fragmentType");
    // The extras must be read before initViews and registerCacheObserver, since both branch on
    // fragmentType and loadData queries folderPathName.
    initViews();
    registerCacheObserver();
  }

  /**
   * Picks a singular or plural template for the media kind and passes it to replaceIfNotEmpty with
   * the count as text. For example, 1 song uses the single-song string while 0 or 5 songs use the
   * plural one. Videos also use the plural form for every count other than 1.
   */
  private String formatTrackCount(int count) {
    String template;
    if ("lib_music_folder".equals(fragmentType)) {
      template =
          getString(count == 1 ? R.string.replace_total_songs_count_single : R.string.replace_total_songs_count);
    } else {
      template =
          getString(count != 1
              ? R.string.replace_total_videos_count
              : R.string.replace_total_video_count);
    }
    return FormatUtils.replaceIfNotEmpty("{$targetNumber}", count + "", template);
  }

  /**
   * The activity is the lifecycle owner of the subscription, and only the event for the current
   * media kind triggers a reload.
   */
  private void registerCacheObserver() {
    Observer<PlaybackStats> observer = LibraryMusicFolderDetailActivity.this::onCacheChanged;
    if ("lib_music_folder".equals(fragmentType)) {
      LiveEventBus.get("LOCAL_MUSIC_BROADCAST_CACHE_CHANGED", PlaybackStats.class)
          .observe(LibraryMusicFolderDetailActivity.this, observer);
    } else {
      LiveEventBus.get("LOCAL_VIDEO_BROADCAST_CACHE_CHANGED", PlaybackStats.class)
          .observe(LibraryMusicFolderDetailActivity.this, observer);
    }
  }

  private void initViews() {
    TextView tvTitle = findViewById(R.id.tv_title);
    tvTitle.setText(folderName);
    tovFolderDetail.setOnChildBtnClickListener(this);

    // Hides the top operation view until loadData reports a non-zero count.
    updateTrackCount(0);
    playCtrlBarFragment = PlayBarFragment.newInstance(true);
    // commitAllowingStateLoss lets the play bar be attached even after state was saved; the cost
    // is that the transaction is then not kept in that saved state.
    getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.container_play_ctrl_bar, playCtrlBarFragment, "PlayCtrlBarFragment")
        .commitAllowingStateLoss();

    recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    SourceEvtData sourceEvtData =
        new SourceEvtData("Local_Folder", "Local_Folder");
    if ("lib_music_folder".equals(fragmentType)) {
      ActionCallback callback =
          new ActionCallback() {
            @Override
            public void onAction(Object action) {
            }
          };
      // The music adapter starts with no data; loadData fills it through setList.
      localMusicAdapter =
          new LocalMusicCommonAdapter(
              this,
              R.layout.item_local_edit_song,
              null,
              1,
              null,
              callback,
              getString(R.string.query_delete_local_single_song),
              null,
              null,
              false);
      recyclerView.setAdapter(localMusicAdapter);

      // Both adapters start in select-all state and carry the Local_Folder source data, which
      // onLeftClick later reads back from the music adapter.
      localMusicAdapter.setSelectStatusAll(true);
      localMusicAdapter.setSourceEvtData(sourceEvtData);
    } else {
      // Video mode hides the left button, whose handler acts only in music mode.
      tovFolderDetail.setIbLeftVisibility(View.GONE);
      videoListAdapter = new VideoListCommentAdapter(this, null, null, false);
      recyclerView.setAdapter(videoListAdapter);

      videoListAdapter.setSelectStatusAll(true);
      videoListAdapter.setSourceEvtData(sourceEvtData);
    }

    loadData();
  }

  /**
   * The event payload is ignored; any cache change reloads the whole folder.
   */
  private void onCacheChanged(PlaybackStats playbackStats) {
    loadData();
  }


  /**
   * Music mode passes the adapter's current songs to the shared edit dialog. Video mode opens the
   * multi-select dialog only when more than 700 ms have passed since the last opening. Because
   * lastClickTime starts at 0, the first tap opens it.
   */
  private void showOperationMenu() {
    if ("lib_music_folder".equals(fragmentType)) {
      SelectedEditDialog.getInstance(this).show(this, localMusicAdapter.getData(),
          null, null, 1);
    } else {
      // 防止快速点击
      if (System.currentTimeMillis() - lastClickTime > 700) {
        lastClickTime = System.currentTimeMillis();
        VideoMultiSelectDialog.showSelectDialog(this, videoListAdapter.getData());
      }
    }
  }

  /**
   * Shows the spinner, then runs the folder query off the main thread and applies the result on
   * it. A null query result becomes an empty list before it is emitted.
   */
  private void loadData() {
    loadingProgressbar.setVisibility(View.VISIBLE);

    Disposable disposable;
    if ("lib_music_folder".equals(fragmentType)) {
      disposable =
          Observable.create(
              new ObservableOnSubscribe<List<MusicFile>>() {
                @Override
                public void subscribe(ObservableEmitter<List<MusicFile>> emitter) throws Exception {
                  List<MusicFile> list =
                      DownloadCacheManager.getInstance().searchMusicOrder2(folderPathName);
                  if (list == null) {
                    list = new ArrayList<>();
                  }
                  emitter.onNext(list);
                  emitter.onComplete();
                }
              })
              .subscribeOn(io.reactivex.schedulers.Schedulers.io())
              .observeOn(MainThreadScheduler.mainThread())
              .subscribe(
                  new Consumer<List<MusicFile>>() {
                    @Override
                    public void accept(List<MusicFile> list) throws Exception {
                      // The result may arrive after the activity is gone, and then the views are
                      // left untouched.
                      if (ImageLoader.isContextDestroyed(LibraryMusicFolderDetailActivity.this)) {
                        return;
                      }
                      loadingProgressbar.setVisibility(View.GONE);
                      localMusicAdapter.setList(list);
                      updateTrackCount(localMusicAdapter.getData().size());
                      // An empty music folder closes the screen, for example when a cache-change
                      // reload finds no songs left. The video branch keeps an empty screen open.
                      if (localMusicAdapter.getData().isEmpty()) {
                        finish();
                      }
                    }
                  });
    } else {
      disposable =
          Observable.create(
              new ObservableOnSubscribe<List<VideoFile>>() {
                @Override
                public void subscribe(ObservableEmitter<List<VideoFile>> emitter) throws Exception {
                  List<VideoFile> list =
                      DownloadCacheManager.getInstance()
                          .getVideosByKeyword(folderPathName, "All");
                  if (list == null) {
                    list = new ArrayList<>();
                  }
                  emitter.onNext(list);
                  emitter.onComplete();
                }
              })
              .subscribeOn(io.reactivex.schedulers.Schedulers.io())
              .observeOn(MainThreadScheduler.mainThread())
              .subscribe(
                  new Consumer<List<VideoFile>>() {
                    @Override
                    public void accept(List<VideoFile> list) throws Exception {
                      if (ImageLoader.isContextDestroyed(LibraryMusicFolderDetailActivity.this)) {
                        return;
                      }
                      loadingProgressbar.setVisibility(View.GONE);
                      videoListAdapter.setList(list);
                      updateTrackCount(videoListAdapter.getData().size());
                    }
                  });
    }

    // Clearing disposes any earlier load still running, so only the newest query can update the
    // list. When the inherited container is null, the subscription is not tracked.
    CompositeDisposable disposables = compositeDisposable;
    if (disposables != null) {
      disposables.clear();
      disposables.add(disposable);
    }
  }

  @OnClick({R.id.btn_back})
  public void onClick(View view) {
    // The id check keeps onClick limited to the back button even if more ids are bound to it.
    if (view.getId() == R.id.btn_back) {
      onBackPressed();
    }
  }

  /**
   * The bundle keys must match those read in onCreate; fragmentType "lib_music_folder" opens music
   * mode.
   */
  public static void start(
      Context context, String mFolderPathName, String folderName, String fragmentType) {
    Bundle bundle = new Bundle();
    bundle.putString("mFolderPathName", mFolderPathName);
    bundle.putString("folderName", folderName);
    bundle.putString("fragmentType", fragmentType);
    ActivityLauncher.startActivity(context, LibraryMusicFolderDetailActivity.class, bundle);
  }

  /**
   * A count of 0 hides the whole top operation view rather than showing a zero label.
   */
  private void updateTrackCount(int trackCount) {
    if (trackCount > 0) {
      tovFolderDetail.setVisibility(View.VISIBLE);
      tovFolderDetail.setTvTrackCount(formatTrackCount(trackCount));
    } else {
      tovFolderDetail.setVisibility(View.GONE);
    }
  }

  @Override
  public void onLeftClick() {
    if ("lib_music_folder".equals(fragmentType)) {
      PlayCheckerTempBean checkerTempBean =
          PalmMusicPlayer.getInstance()
              .checkAndPlayList(
                  MusicFile.newMusicFiles(localMusicAdapter.getData()),
                  1,
                  null,
                  localMusicAdapter.getSourceEvtData());
      int canNot = checkerTempBean.getResult();
      if (canNot == 0) {
        PalmMusicPlayer.openPlayerScreen(this, checkerTempBean);
      } else if (canNot == -1) {
        ToastUtils.showToastResId(R.string.song_egional_copyright_issues);
      }
    }
  }

  /**
   * The first listener opens the display-name filter and the third opens showOperationMenu; the
   * second slot is passed as null.
   */
  @Override
  public void onRightClick(int position) {
    DialogHelper.showLocalMusicOperationDialog(
        this,
        new View.OnClickListener() {
          // After a display choice, the folder reloads and both the play bar playlist and the
          // player are notified of the change.
          private void onFilterSelected(int which, String value) {
            loadData();
            if (playCtrlBarFragment != null) {
              playCtrlBarFragment.refreshPlaylist(false);
            }
            PalmMusicPlayer.getInstance().notifyLocalMusicChanged(true);
          }

          @Override
          public void onClick(View v) {
            // The stored choice defaults to "original_file_name", and the same
            // "display_files_using" key is passed on to the filter dialog.
            String defaultSelected =
                PreferenceUtils.getString(
                    "display_files_using", "original_file_name");
            int[] arrayinner =
                new int[]{R.string.library_track_name, R.string.library_original_file_name};
            FilterDialogHelper.showFilterDialog(
                LibraryMusicFolderDetailActivity.this,
                arrayinner,
                defaultSelected,
                "display_files_using",
                3,
                (which, name) -> this.onFilterSelected(which, name));
          }
        },
        null,
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            showOperationMenu();
          }
        });
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Only the music adapter is unregistered here; the shared edit dialog is dismissed in both
    // modes.
    if ("lib_music_folder".equals(fragmentType)) {
      localMusicAdapter.unRegisterReceiver();
    }
    SelectedEditDialog.getInstance(this).dismissDialog();
  }
}
