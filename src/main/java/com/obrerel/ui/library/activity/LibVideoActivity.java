/*
 * Plays one video in a JZVD-based player: a downloaded item looked up by id, a local file given by
 * path and name, or an external URL stored in preferences. onCreate reads the intent and
 * preference values, then asks PermissionRequester for request 713. The player is built and the
 * pause listeners registered only when permissionCallback reports a grant. The same callback is
 * re-entered from onRequestPermissionsResult and onActivityResult with types 2 and 3, which decide
 * which cache change notices are sent and how a denial is handled. Lifecycle methods forward
 * pause, resume, back and release to the static Jzvd controls.
 */
package com.obrerel.ui.library.activity;

import permission.PermissionRequester;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Observer;

import app.manager.ActivityStack;

import cn.jzvd.Jzvd;

import com.obrerel.biz.broadcast.VideoPauseReceiver;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.model.VideoFile;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.util.PerformanceLevel;
import com.obrerel.util.PermissionUtils;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.VideoHelper;
import com.obrerel.vendor.video.BPJZVideoPlayer;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import prefs.PreferenceUtils;

public class LibVideoActivity extends TransBaseActivity {

  private BPJZVideoPlayer videoPlayer;
  private BroadcastReceiver pauseReceiver;
  private String filePath;
  private String fileName;
  private String videoId;

  /**
   * Used only for downloaded videos, to build the media URL passed to VideoHelper.setupPlayer.
   */
  private String sourceId;
  /**
   * Selects the setup branch: true uses the download cache entry for videoId, false plays filePath
   * or the external URL.
   */
  private boolean isDownloaded;

  // 是否为外部视频播放
  private boolean isExternalVideo;
  /**
   * Read from preferences, not the intent; a non-empty value marks the session as external, which
   * changes onPause and finish.
   */
  private String externalVideoUrl;
  private String externalVideoName;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_lib_video);

    readIntentArguments();
    // Request code 713 with type 1 starts the permission flow; nothing is played until
    // permissionCallback reports a grant.
    PermissionRequester.requestPermission(this, 713, 1, permissionCallback);
  }

  private void readIntentArguments() {
    Intent intent = getIntent();
    filePath = intent.getStringExtra("path");
    fileName = intent.getStringExtra("name");
    videoId = intent.getStringExtra("videoID");
    isDownloaded = intent.getBooleanExtra("videoIsDownload", false);
    sourceId = getIntent().getStringExtra("sourceID");
    // isExternalVideo depends only on this stored URL, not on the intent extras, so a launch with
    // a path still counts as external when the preference is non-empty.
    externalVideoUrl = PreferenceUtils.getString("external_video_url", "");
    externalVideoName = PreferenceUtils.getString("external_video_name", "");
    isExternalVideo = !TextUtils.isEmpty(externalVideoUrl) ? true : false;
  }

  private void registerPauseReceiver() {
    // The null check means repeated grants register the receiver and the event observer only once;
    // onDestroy resets the field after unregistering.
    if (pauseReceiver == null) {
      // 初始化监听器
      pauseReceiver = new VideoPauseReceiver();
      // 注册监听器
      VideoHelper.registerNoisyReceiver(this, pauseReceiver);
      // Observed with this activity as lifecycle owner, so the observation ends with the
      // activity's lifecycle.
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
  }

  private void setupPlayer() {
    videoPlayer = findViewById(R.id.video_player);
    if (isDownloaded) {
      VideoHelper.setupPlayer(
          this,
          null,
          DownloadCacheManager.getInstance().getVideo(videoId),
          ItemCache.getInstance().buildMediaUrl(sourceId),
          videoPlayer,
          "",
          0,
          null,
          this.getSourceData());
    } else {
      // Both extras empty means no file was given, so the URL and title stored in preferences are
      // used instead.
      if (TextUtils.isEmpty(filePath) && TextUtils.isEmpty(fileName)) {
        // 外部打开视频
        videoPlayer.setUp(externalVideoUrl, externalVideoName, 0);
      } else {
        videoPlayer.setUp(filePath, fileName, 0);
      }
      // Tracking data is attached in both the local file and the external URL case, using whatever
      // videoId the intent supplied.
      VideoFile video = new VideoFile(videoId, fileName, true);
      video.setVideoID(videoId);
      videoPlayer.setLocalVideoTrackData(video, "FileFolder");
    }
    videoPlayer.backButton.setVisibility(View.VISIBLE);
    videoPlayer.backButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            LibVideoActivity.this.onBackPressed();
          }
        });

    videoPlayer.startVideo();
  }

  @Override
  public void finish() {
    // 外部打开视频
    if (isExternalVideo && PerformanceLevel.getDeviceLevel() > 1) {
      if (ActivityStack.getInstance().getActivities().size() == 1) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("formType", 2);
        startActivity(intent);
      } else {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
      }
    }
    super.finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 处理权限请求
    PermissionRequester.requestPermission(this, requestCode, 3, permissionCallback);
  }

  @Override
  public void onBackPressed() {
    // When the player consumes the back press, for example to leave fullscreen, the activity stays
    // open.
    if (Jzvd.backPress()) {
      return;
    }
    super.onBackPressed();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // The null checks cover a configuration change before any grant, when setupPlayer has not yet
    // assigned videoPlayer.
    if (videoPlayer != null) {
      if (videoPlayer.backButton != null) {
        videoPlayer.backButton.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // All players are released even when no receiver was registered.
    Jzvd.releaseAllVideos();
    if (pauseReceiver != null) {
      // pauseReceiver is non-null only after registerPauseReceiver handed it to
      // VideoHelper.registerNoisyReceiver, so it is unregistered once and then cleared.
      this.unregisterReceiver(pauseReceiver);
      pauseReceiver = null;
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // External videos are released rather than paused; other videos are paused here and resumed in
    // onResume.
    if (isExternalVideo) {
      Jzvd.releaseAllVideos();
    } else {
      Jzvd.goOnPlayOnPause();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    Jzvd.goOnPlayOnResume();
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // 处理权限请求结果
    PermissionRequester.requestPermission(this, requestCode, 2, permissionCallback);
  }

  private final PermissionRequester.PermissionCallback permissionCallback =
      new PermissionRequester.PermissionCallback() {
        @Override
        public void onPermissionChecked(
            String permission, int requestCode, int permissionType, boolean granted) {
          // A grant at any type builds the player and registers the listeners.
          if (granted) {
            setupPlayer();
            registerPauseReceiver();

            // Worked cases: type 2 on Android 13 or later notifies only video changes for request
            // 713 and only music changes for 712; type 3, or type 2 below Android 13, notifies
            // both; type 1 notifies neither.
            if (permissionType == 2 || permissionType == 3) {
              if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU
                  && permissionType != 3) {
                if (requestCode == 712) {
                  DownloadCacheManager.getInstance().notifyMusicChanged();
                } else if (requestCode == 713) {
                  DownloadCacheManager.getInstance().notifyVideoChanged();
                }
              } else {
                DownloadCacheManager.getInstance().notifyMusicChanged();
                DownloadCacheManager.getInstance().notifyVideoChanged();
              }
            }
          } else {
            // A type 1 denial finishes only when the stored flag is set and the system offers no
            // rationale; other type 1 denials do nothing here.
            if (permissionType == 1
                && PermissionUtils.isStoredFlag(permission)
                && !LibVideoActivity.this.shouldShowRequestPermissionRationale(permission)) {
              ToastUtils.showToastResId(R.string.permission_denied);
              LibVideoActivity.this.finish();

            } else if (permissionType != 1) {
              // Denials at type 2 or 3 store the flag that the type 1 branch later checks through
              // PermissionUtils.isStoredFlag.
              PermissionUtils.saveBooleanFlag(permission, true);
              ToastUtils.showToastResId(R.string.permission_denied);
              LibVideoActivity.this.finish();
            }
          }
        }

        @Override
        public void onRationaleNeeded(String permission, int requestCode) {
          // Only shows the denial toast; the activity stays open.
          ToastUtils.showToastResId(R.string.permission_denied);
        }
      };
}
