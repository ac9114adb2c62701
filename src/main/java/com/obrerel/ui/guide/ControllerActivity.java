/*
 * Runs the launch screen and decides where the app goes after startup. Once the first frame is
 * drawn it runs the privacy-policy and ad-consent steps, starts the ad SDK once, and requests
 * runtime permissions. When permissions are settled it runs the startup flow. That flow first
 * tries to play an incoming video or follow a deep link. Otherwise it loads a new-guide
 * recommendation on a first entry with network, or waits for an app-open ad before opening
 * MainActivity. Delayed steps go through a weak-referenced Handler, and the navigated,
 * isLoadingGuide and guideResponse fields let the network reply and the 10 s timeout agree on a
 * single navigation per load.
 */
package com.obrerel.ui.guide;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrerel.biz.adc.AdcManager;
import com.obrerel.biz.adc.util.AppAdUtils;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.download.utils.DownloadPermissionSync;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.privacy.PrivacyAcceptCallback;
import com.obrerel.biz.privacy.PrivacyManager;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.function.DialogHelper;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.lib.util.ContentUriUtils;
import com.obrerel.model.VideoFile;
import com.obrerel.model.net.BaseBean;
import com.obrerel.model.net.NewGuideRecommendResponse;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.StorageHelper;
import com.obrerel.ui.library.activity.LibVideoActivity;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.FirstOpenHelper;
import com.obrerel.util.IntentBundleParser;
import com.obrerel.util.LocalMediaScanner;
import com.obrerel.util.PerformanceLevel;
import com.obrerel.util.PermissionUtils;
import com.google.android.ump.FormError;
import com.google.firebase.perf.util.FirstDrawDoneListener;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.ads.AppOpenAdManager;
import app.ads.ConsentManager;
import app.ads.VpnDetector;
import ads3.AbstractAdHandler;
import ads.AdResult;
import com.obrerel.lib.util.AppConfig;
import io.reactivex.functions.Consumer;
import app.core.ActionCallback;
import app.core.AppFlags;
import app.core.AppInitializer;
import app.core.GuideCallback;
import app.deeplink.DeepLinkManager;
import app.deeplink.DeepLinkRouter;
import app.image.ImageLoader;
import app.net.ApiClient;
import app.net.ErrorObserver;
import permission.PermissionRequester;
import prefs.PreferenceUtils;
import app.rx.Schedulers;
import app.task.TaskRegistry;
import app.task.TimedTask;
import app.evl.tracking.EvlTracker;
import app.rx.android.MainThreadScheduler;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.lang.ref.WeakReference;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 * Implementing AutoSize's CancelAdapt makes that library skip its screen-density adaptation for
 * this activity.
 */
public class ControllerActivity extends TransBaseActivity implements CancelAdapt {
   /**
    * Set only inside checkPrivacyAndConsent once the non-empty-intent branch has already called
    * gatherConsent, so the later accepted-policy check does not call it again; it is false again
    * when that method returns.
    */
   private boolean consentPending;
   /**
    * Guards startAds so SDK init and the permission check run at most once per instance, even
    * though both the consent callback and the canRequestAds check in gatherConsent may call it.
    */
   private boolean adInitStarted;
   /**
    * Keeps onResume from registering the first-draw listener more than once, so initAfterFirstDraw
    * is not rerun on later resumes.
    */
   private boolean drawListenerRegistered;
   /**
    * Created in onCreate. Launch, guide loading, timeout, dialog and exit steps are all posted
    * through it, and onDestroy clears every pending message.
    */
   private ActivityHandler handler4;
   /**
    * Static, so it outlives this activity: any later instance in the same process sees false and
    * initAfterFirstDraw can take its ready-SDK branch.
    */
   private static boolean firstLaunch = true;
   private final int launchType = 1;
   /**
    * The handler switch compares msg.what against the literals 1000, 1001, 1003 and 1004, so
    * renumbering a constant here also needs the switch changed.
    */
   private final int MSG_LAUNCH_MAIN = 1000;
   private final int MSG_LOAD_RECOMMEND = 1001;
   private final int MSG_PERMISSIONS_DONE = 1003;
   private final int MSG_GUIDE_TIMEOUT = 1004;
   /**
    * Set by openGuideOrMain just before it navigates and reset by loadRecommendGuide; the request
    * callbacks check it so that only the first of reply and timeout acts.
    */
   private boolean navigated = false;
   /**
    * True while the recommend request is in flight. openGuideOrMain returns early while it is set,
    * so a timeout arriving before the reply does nothing.
    */
   private boolean isLoadingGuide;
   /**
    * Holds a successful reply until it is handed to the guide page; it is cleared on failure and
    * after every navigation.
    */
   private NewGuideRecommendResponse guideResponse = null;
   /**
    * Holds the activity through a WeakReference so queued delayed messages do not keep a closed
    * activity reachable.
    */
   private static class ActivityHandler extends Handler {
      private WeakReference<ControllerActivity> activityRef;

      public ActivityHandler(ControllerActivity activity) {
         activityRef = new WeakReference<>(activity);
      }

      @Override
      public void handleMessage(Message msg) {
         super.handleMessage(msg);

         ControllerActivity activity = activityRef.get();
         // Messages that arrive after finish or destroy are dropped, so no screen is started from
         // a dead activity.
         if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
         }

         switch (msg.what) {
            // Sent by scheduleMainLaunch; true lets an already loaded app-open ad be shown over
            // MainActivity.
            case 1000:
               activity.launchMainActivity(true);
               break;
            case 1001:
               activity.loadRecommendGuide();
               break;
            // The 10 s guide timeout is treated like a failed load, so openGuideOrMain may
            // navigate without a reply.
            case 1004:
               activity.openGuideOrMain(true);
               break;
            // Sent once permissions are settled, either straight from checkPermissions or from
            // proceedAfterPermissions.
            case 1003:
               activity.runStartupFlow();
               break;
            default:
               break;
         }
      }


   }

   /**
    * Forwards the routing extras of the launch intent to MainActivity. String extras are copied
    * only when non-empty; formType defaults to -1, and blogId and fromNotify default to 0.
    * MainActivity is started before any ad is shown, and this activity finishes in every case.
    */
   private void launchMainActivity(boolean showAd) {
      Intent intent = new Intent(this, MainActivity.class);
      Intent launchIntent = this.getIntent();
      if (!TextUtils.isEmpty(launchIntent.getStringExtra("toActivity"))) {
         intent.putExtra("toActivity", launchIntent.getStringExtra("toActivity"));
      }

      if (!TextUtils.isEmpty(launchIntent.getStringExtra("colID"))) {
         intent.putExtra("colID", launchIntent.getStringExtra("colID"));
      }

      if (!TextUtils.isEmpty(launchIntent.getStringExtra("colType"))) {
         intent.putExtra("colType", launchIntent.getStringExtra("colType"));
      }

      if (!TextUtils.isEmpty(launchIntent.getStringExtra("videoID"))) {
         intent.putExtra("videoID", launchIntent.getStringExtra("videoID"));
      }

      if (!TextUtils.isEmpty(launchIntent.getStringExtra("videoID"))) {
         intent.putExtra("videoID", launchIntent.getStringExtra("videoID"));
      }

      intent.putExtra("formType", launchIntent.getIntExtra("formType", -1));
      Bundle handlerBundle = IntentBundleParser.extractHandlerBundle(launchIntent);
      if (handlerBundle != null) {
         // The handler bundle is attached only when the parser finds one, so MainActivity may see
         // no ih_uniform extra.
         intent.putExtra("ih_uniform", handlerBundle);
      }

      intent.putExtra("blogId", launchIntent.getIntExtra("blogId", 0));
      intent.putExtra("fromNotify", launchIntent.getIntExtra("fromNotify", 0));
      intent.putExtra("intent_check_notification_permission", false);
      startActivity(intent);
      // The ad is shown only when the caller allows it and AppOpenAdManager already holds one;
      // otherwise the held ad is cleared. markInitDone runs on both paths.
      if (showAd && AppOpenAdManager.getInstance().getCurrentAd() != null) {
         AppOpenAdManager.getInstance().showAd(this, false);
      } else {
         AppOpenAdManager.getInstance().clearCurrentAd();
      }

      AppOpenAdManager.getInstance().markInitDone();
      finish();
   }
   /**
    * Callers store external_video_url and external_video_name in preferences before calling this;
    * the player is started without extras.
    */
   private void openLibVideoActivity() {
      Intent intent = new Intent(this, LibVideoActivity.class);
      startActivity(intent);
      finish();
   }

   /**
    * Must run before openGuideOrMain nulls guideResponse, because the reply is passed as an intent
    * extra here.
    */
   private void openNewGuidePage() {
      Intent intent = new Intent(this, NewGuidePageActivity.class);
      intent.putExtra(NewGuidePageActivity.EXTRA_RECOMMEND_DATA, guideResponse);
      startActivity(intent);
      finish();
   }

   /**
    * Resolves a viewed video to a local path and name, stores them in preferences and opens the
    * player. A videoId_temp1 ID means the content lookup found nothing, so it tries the raw URI
    * string first, then path-prefix rules, then copying the content to a file.
    */
   @SuppressLint("CheckResult")
   private void handleVideoUri(VideoFile videoFile, String  path, String uri) {

      if ("videoId_temp1".equals(videoFile.getVideoID())) {
         // Uses the full data string, whereas the lookup that produced videoId_temp1 was given
         // only the URI path.
         String realPath = ContentUriUtils.getPath(this, Uri.parse(uri));
         new StringBuilder().append("ContentUriUtil.getPath = ").append(realPath);
         if (!TextUtils.isEmpty(realPath)) {
            realPath = realPath.trim();
            // The name is everything after the last slash, e.g.
            // "/storage/emulated/0/Movies/clip.mp4" gives "clip.mp4".
            String fileName = realPath.substring(realPath.lastIndexOf("/") + 1);
            PreferenceUtils.putString("external_video_url", realPath);
            PreferenceUtils.putString("external_video_name", fileName);
            openLibVideoActivity();
         } else {
            String path_new = "";
            // Segments are taken from the untouched path, so the stored name is its last segment
            // whatever prefix is stripped.
            String[] p = path.split("/");
            // "/root" is 5 characters, so "/root/sdcard/a.mp4" becomes "/sdcard/a.mp4".
            if (path.startsWith("/root")) {
               path_new = path.substring(5);
               String name = p[p.length - 1];
               PreferenceUtils.putString("external_video_url", path_new);
               PreferenceUtils.putString("external_video_name", name);
               openLibVideoActivity();
            } else if (path.startsWith("/bluetooth")) {
               path_new = path.substring(10);
               if (path_new.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                  path_new = path.substring(10);
               } else {
                  path_new = Environment.getExternalStorageDirectory().getAbsolutePath() + path.substring(10);
               }
               String name = p[p.length - 1];

               PreferenceUtils.putString("external_video_url", path_new);
               PreferenceUtils.putString("external_video_name", name);
               openLibVideoActivity();
            } else {
               // Any other path copies the content URI on the io scheduler; videoId_temp2 marks a
               // copy that returned null.
               Observable.create((ObservableOnSubscribe<VideoFile>) emitter -> {
                  VideoFile videoFile1 = LocalMediaScanner.copyToVideoFile(Uri.parse(uri));
                  if (videoFile1 == null)
                     videoFile1 = new VideoFile("videoId_temp2", null, false);
                  emitter.onNext(videoFile1);
                  emitter.onComplete();
               }).subscribeOn(Schedulers.io())
                       .observeOn(MainThreadScheduler.mainThread())
                       .subscribe(new Consumer<VideoFile>() {
                          @Override
                          public void accept(VideoFile file) throws Exception {
                             // A videoId_temp2 result stores nothing and opens no screen.
                             if (!"videoId_temp2".equals(file.getVideoID())) {
                                PreferenceUtils.putString("external_video_url", file.getLocalPath());
                                PreferenceUtils.putString("external_video_name", file.getName());
                                openLibVideoActivity();
                             }
                          }
                       });
            }
         }
      } else {
         // The lookup found the video, so its own local path and name are used directly.
         PreferenceUtils.putString("external_video_url", videoFile.getLocalPath());
         PreferenceUtils.putString("external_video_name", videoFile.getName());
         openLibVideoActivity();
      }
   }

   /**
    * Returns true for any ACTION_VIEW intent with a video MIME type and data, so runStartupFlow
    * stops. For content URIs the true comes back before the asynchronous lookup opens the player.
    */
   @SuppressLint("CheckResult")
   private boolean handleVideoIntent() {
      Intent intent = this.getIntent();
      if (intent != null) {
         String action = intent.getAction();
         String type = intent.getType();
         if (action != null && action.equals(Intent.ACTION_VIEW)) {
            if (type != null && type.startsWith("video")) {
               // A video view intent without data is not handled here, and the normal startup
               // continues.
               if (intent.getData() == null) {
                  return false;
               }
               String scheme = intent.getData().getScheme();
               String path = intent.getData().getPath();
               String secString = intent.getDataString();
               if ("content".equals(scheme)) {
                  Observable.create((ObservableOnSubscribe<VideoFile>) emitter -> {
                     // The lookup runs off the main thread; a null result becomes the
                     // videoId_temp1 marker that handleVideoUri checks for.
                     VideoFile videoFile = LocalMediaScanner.findVideoFile(this, Uri.parse(path), true);
                     if (videoFile == null)
                        videoFile = new VideoFile("videoId_temp1", null, false);
                     emitter.onNext(videoFile);
                     emitter.onComplete();
                  }).subscribeOn(Schedulers.io())
                          .observeOn(MainThreadScheduler.mainThread())
                          .subscribe(new Consumer<VideoFile>() {
                             @Override
                             public void accept(VideoFile videoFile) throws Exception {
                                handleVideoUri(videoFile, path, secString);
                             }
                          });
               } else {
                  // Non-content schemes such as file are played from the URI path at once, e.g.
                  // "/sdcard/v.mp4" stores the name "v.mp4".
                  PreferenceUtils.putString("external_video_url", path);
                  String videoName = path.trim().substring(path.lastIndexOf("/") + 1);
                  PreferenceUtils.putString("external_video_name", videoName);
                  Intent intentV = new Intent(this, LibVideoActivity.class);
                  startActivity(intentV);
                  finish();
               }
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Makes sure the application singleton is set and the app is started. whenUserReady also runs
    * when the flag is false. MSG_PERMISSIONS_DONE then runs the startup flow.
    */
   private void proceedAfterPermissions(boolean isStorageGranted) {
      if (MusicApplication.getInstance() == null) {
         MusicApplication.setInstance(ControllerActivity.this.getApplication());
      }
      AppInitializer.getInstance().startApp();
      if (!isStorageGranted) {
         AppInitializer.getInstance().whenUserReady(this, true);
      }

      handler4.sendEmptyMessage(MSG_PERMISSIONS_DONE);
   }

   /**
    * On acceptance the acceptance flag is stored and the notification event is posted before
    * consent gathering continues.
    */
   private void checkPrivacyPolicy(boolean permissionsGranted) {
      PrivacyManager.getInstance().checkAndShowPolicy(this, new PrivacyAcceptCallback() {
         @Override
         public void onAccept() {
            PreferenceUtils.putBoolean("private_policy_and_eula", true);
            LiveEventBus.get("notification_granted_permissions").post(null);
            gatherConsent(permissionsGranted);
         }
      });
   }

   /**
    * True means the launch carries no payload. A video view intent is empty only when it has no
    * data. The bpmain, bpmain1, http and https schemes always count as non-empty. Otherwise a file
    * URI's path, or any other URI's full string, decides, so a plain launcher intent with no data
    * gives true.
    */
   private boolean isIntentEmpty() {
      Intent intent = this.getIntent();
      if (intent == null) return true;
      String action = intent.getAction();
      String type = intent.getType();
      if (action != null && action.equals(Intent.ACTION_VIEW)) {
         if (type != null && type.startsWith("video")) {
            return intent.getData() == null;
         }
      }
      if (intent.getScheme() != null && intent.getScheme().equals("bpmain")) {
         return false;
      }
      if (intent.getScheme() != null
              && (intent.getScheme().equals("http") || intent.getScheme().equals("https")
              || intent.getScheme().equals("bpmain1"))) {
         return false;
      }
      Uri data = intent.getData();
      if (data == null) {
         return true;
      }
      String scheme = data.getScheme();
      String path = null;
      if (scheme != null && scheme.equals(ContentResolver.SCHEME_FILE)) {
         path = data.getPath();
      } else {
         path = data.toString();
      }
      return TextUtils.isEmpty(path);
   }

   private void removeTimeoutMessage() {
      handler4.removeMessages(MSG_GUIDE_TIMEOUT);
   }

   private void enableAdAndDownloadSettings() {
      // Task 2's last run time is reset to 0 before the application flags are switched on.
      TimedTask compensateTask = TaskRegistry.getInstance().getTask(2);
      if (compensateTask != null) {
         compensateTask.setLastRunTime(0L);
      }
      MusicApplication.getInstance().setAttached(true);
      MusicApplication.getInstance().setReady(true);
      MusicApplication.getInstance().setNetworkAvailable(true);
      MusicApplication.getInstance().setNotificationsEnabled(true);
   }

   /**
    * Shown after 500 ms. "change" opens the app's permission settings with request code 199, which
    * onActivityResult handles, and "get it" exits the app.
    */
   private void showPermissionSettingsDialog() {
      handler4.postDelayed(new Runnable() {
         @Override
         public void run() {
            DialogHelper.showTranslucentYesCancelDialog(
                    ControllerActivity.this,
                    getString(R.string.ask_setting_permission_lite),
                    getString(R.string.change), getString(R.string.get_it), new ActionCallback() {
                       @Override
                       public void onAction(Object params) {
                          PermissionUtils.openAppPermissionSettings(ControllerActivity.this, 199);
                       }
                    }, new ActionCallback() {
                       @Override
                       public void onAction(Object params) {
                          exitApp();
                       }
                    }, null, false);
         }

      }, 500);
   }

   /**
    * E.g. minDisplayMillis 1500 posts MSG_LAUNCH_MAIN after 1.5 s, while 0 or a negative value
    * posts it at once.
    */
   private void scheduleMainLaunch(long minDisplayMillis) {
      if (minDisplayMillis <= 0) {
         handler4.sendEmptyMessage(MSG_LAUNCH_MAIN);
      } else {
         handler4.sendEmptyMessageDelayed(MSG_LAUNCH_MAIN, minDisplayMillis);
      }
   }

   /**
    * Runs once per instance after the first frame, so the splash layout is visible before SDK,
    * consent and permission work starts.
    */
   private void initAfterFirstDraw() {
      AppConfig.init();
      AppAdUtils.getInstance().releaseAdState();
      if (AppFlags.maxRetries == 0) {
         AppInitializer.getInstance().whenUserReady(this, firstLaunch);
      }
      // A later instance in the same process with a ready SDK passes true, which makes
      // gatherConsent go straight to checkPermissions without a consent request.
      if (!firstLaunch && AbstractAdHandler.sdkReady) {
         AdcManager.getInstance().init(MusicApplication.getInstance());
         checkPrivacyAndConsent(true);
         enableAdAndDownloadSettings();
         DownloadPermissionSync.markSyncReady(true, true, true);
      } else {
         checkPrivacyAndConsent(false);
         PermissionRequester.reportRightStatus();
      }
      // Cleared after both branches, so every later instance in this process takes the first
      // branch when the SDK is ready.
      firstLaunch = false;
   }

   /**
    * Used when no guide page is loaded; the main screen opens after the app-open ad is ready, or
    * at once if it is skipped.
    */
   private void subscribeGuideState() {
      AppOpenAdManager.getInstance().requestAd(new AppOpenAdManager.AdReadyCallback() {
         @Override
         public void onAdReady(AdResult adResult, long minDisplayMillis, boolean fromCache) {
            scheduleMainLaunch(minDisplayMillis);
         }

         @Override
         public void onAdSkipped() {
            scheduleMainLaunch(0);
         }
      });
   }

   private void startAds() {
      if (adInitStarted) {
         return;
      }
      adInitStarted = true;
      if (!AbstractAdHandler.sdkReady) {
         AdcManager.getInstance().init(MusicApplication.getInstance());
      }
      checkPermissions();
   }

   /**
    * With AppFlags.maxRetries above 0 the missing permissions are requested with code 198 and the
    * result arrives in onRequestPermissionsResult. Otherwise the startup flow runs at once. A
    * stored storage denial (audio_denied_when_start) makes the permission list be built with
    * notificationEnabled false.
    */
   private void checkPermissions() {
      boolean notificationEnabled = !PreferenceUtils.getBoolean("audio_denied_when_start", false);
      List<String> permissions = PermissionUtils.getMissingPermissions(this, notificationEnabled);
      new StringBuilder().append("ControllerActivity checkPermission, permissionSize = ").append(AppFlags.maxRetries);
      if (AppFlags.maxRetries > 0) {
         PermissionUtils.requestPermissions(this, permissions, 198);
         String permission_storage = PermissionUtils.getStoragePermissionByType(712);
         if (StorageHelper.isBoomFolderUsed()) {
            if (permissions.contains(permission_storage)) {
               // The storage prompt impression is reported only when that permission is missing
               // and either the system will show a rationale or its stored flag is not set.
               boolean show = this.shouldShowRequestPermissionRationale(permission_storage);
               if (show || !PermissionUtils.isStoredFlag(permission_storage)) {
                  EvlTracker.getInstance().reportImpress("AUVIRIGHTPOPUP_IMPRESS");
               }
            }
         }
      } else {
         handler4.sendEmptyMessage(MSG_PERMISSIONS_DONE);
      }
   }


   /**
    * An intent with a payload skips the policy dialog and goes straight to consent. Example: a
    * deep-link launch sets consentPending, so the accepted-policy check below does not call
    * gatherConsent a second time.
    */
   private void checkPrivacyAndConsent(boolean permissionsGranted) {
      PerformanceLevel.resetDeviceLevel();
      if (this.isIntentEmpty()) {
         checkPrivacyPolicy(permissionsGranted);
      } else {
         consentPending = true;
         gatherConsent(permissionsGranted);
      }
      if (PreferenceUtils.getBoolean("private_policy_and_eula", false) && !consentPending) {
         gatherConsent(permissionsGranted);
      }
      consentPending = false;
   }

   /**
    * The order matters: video intents first, then deep links, and only then the guide or ad path.
    * If AppInitializer has not started yet, the method is re-entered through startupCallback.
    */
   private void runStartupFlow() {
      if (handleVideoIntent()) {
         return;
      } else if (DeepLinkRouter.handleIntent(this, getIntent())) {
         return;
      }
      try {
         // Deep-link failures are swallowed so they never stop the launch.
         DeepLinkManager.launchDeepLinkSequence(this);
      } catch (Exception ignored) {
      }
      if (!AppInitializer.getInstance().isStarted()) {
         AppInitializer.getInstance().setCallback(startupCallback);
         return;
      }
      // The stored entry count defaults to 1, so a first-ever entry counts as 1, e.g. count 1 with
      // network loads the guide and count 2 waits for the ad.
      int launchCount = PreferenceUtils.getInt("new_guide_user_enter_times", 1);
      boolean networkAvailable = AppUtils3.isNetworkConnected();
      // (a) 新手安装 + 启动成功 + 有网络 → 发初始化接口 + 显示文字
      if (launchCount == 1 && networkAvailable) {
         handler4.sendEmptyMessage(MSG_LOAD_RECOMMEND);
      } else {
      // (b) 老手 / 新手但无网络 → 不显示文字, 不请求接口
         subscribeGuideState();
      }
      // The count is advanced only while AppInitializer.enabled is set and the count is at most 1,
      // so it stops at 2.
      if (AppInitializer.getInstance().enabled && launchCount <= 1) {
         PreferenceUtils.putInt("new_guide_user_enter_times", launchCount + 1);
      }
      // 消费 ready 标志
      AppInitializer.getInstance().enabled = false;
   }

   /**
    * Registered by runStartupFlow when AppInitializer is not started yet, and removed in
    * onDestroy.
    */
   GuideCallback startupCallback = new GuideCallback() {
      @Override
      public void onReady() {
         runStartupFlow();
      }
   };

   /**
    * The 500 ms delay lets the dialog close before System.exit and killProcess end the process.
    */
   private void exitApp() {
      Runnable exitRunnable = new Runnable() {
         @Override
         public void run() {
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
         }
      };
      handler4.postDelayed(exitRunnable, 500);
   }

   /**
    * True skips the consent request and goes to checkPermissions. With false, an active VPN starts
    * ads without a consent request; otherwise consent is updated and ads start from the callback.
    */
   private void gatherConsent(boolean permissionsGranted) {
      if (permissionsGranted) {
         checkPermissions();
      } else {
         if (VpnDetector.isVpnActive()) {
            startAds();
            return;
         }
         ConsentManager consentManager = ConsentManager.getInstance(MusicApplication.getInstance());
         new StringBuilder().append("-----gatherConsent start, canRequestAds = ").append(consentManager.canRequestAds());
         consentManager.requestConsentUpdate(this, new ConsentManager.FormCallback() {
            @Override
            public void onError(FormError formError) {
               // A callback that arrives after the activity is destroyed does nothing further.
               if (ImageLoader.isContextDestroyed(ControllerActivity.this)) {
                  new StringBuilder().append("gatherConsent complete but activity is destroyed, canRequestAds = ").append(consentManager.canRequestAds());
                  return;
               }
               if (formError != null) {
                  new StringBuilder().append("gatherConsent failed, errorCode = ").append(formError.getErrorCode()).append(", errorMessage = ").append(formError.getMessage());
               } else {
                  new StringBuilder().append("-----gatherConsent complete, canRequestAds = ").append(consentManager.canRequestAds());
               }
               // Called with null or with a FormError, and ads start either way.
               startAds();
            }
         });
         new StringBuilder().append("-----gatherConsent end, canRequestAds = ").append(consentManager.canRequestAds());
         // When consent already allows ads they start without waiting for the form; adInitStarted
         // then makes the callback's later startAds call return at once.
         if (consentManager.canRequestAds()) {
            startAds();
         }
      }
   }

   /**
    * 加载推荐引导数据
    */
   private View tip_launch_title;
   /**
    * Shows the title, requests the recommendation and arms a 10 s timeout. navigated is reset so
    * the reply or the timeout can navigate once.
    */
   private void loadRecommendGuide() {
      navigated = false;
      tip_launch_title.setVisibility(View.VISIBLE);
      removeTimeoutMessage();
      EvtData evtData = new EvtData();
      evtData.setNetworkState();
      EvlEvent evl = EvlEventFactory.createWithData("NEWGUIDE_LOAD_VISIT", evtData);
      EvlTracker.getInstance().sendEvent(evl);
      long startTime = System.currentTimeMillis();
      isLoadingGuide = true;
      // Cleared again by openGuideOrMain when it navigates.
      DeepLinkManager.setAwaitingController(true);
      ApiClient.getMainApi().getNewGuideRecommend(0, 15)
              .subscribeOn(Schedulers.io())
              .observeOn(MainThreadScheduler.mainThread())
              .subscribe(new ErrorObserver<BaseBean<NewGuideRecommendResponse>>() {
         @Override
         protected void onFailure(ResultException e) {
            isLoadingGuide = false;
            guideResponse = null;
            if (!navigated && !isFinishing() && !isDestroyed()) {
               // A failed request always lets openGuideOrMain proceed, however long it took.
               openGuideOrMain(true);
            } else {
               removeTimeoutMessage();
            }
         }

         @Override
         protected void onData(BaseBean<NewGuideRecommendResponse> bean) {
            if (bean != null && bean.isSuccess()) {
               isLoadingGuide = false;
               guideResponse = bean.data;
               if (!navigated && !isFinishing() && !isDestroyed()) {
                  // E.g. a reply after 2 s gives loadSlow false. Without a pending deep link or
                  // the retry limit, openGuideOrMain returns, and the 10 s timeout later calls it
                  // with true to open the guide.
                  boolean loadSlow = (System.currentTimeMillis() - startTime) > 10000;
                  openGuideOrMain(loadSlow);
               } else {
                  guideResponse = null;
                  removeTimeoutMessage();
               }
            } else {
               // An unsuccessful or null bean is handled like a failed request.
               isLoadingGuide = false;
               guideResponse = null;
               removeTimeoutMessage();
               openGuideOrMain(true);
            }
         }
      });
      // Posted after the request is subscribed; removeTimeoutMessage cancels it whenever a
      // callback navigates or finds navigation already done.
      handler4.sendEmptyMessageDelayed(MSG_GUIDE_TIMEOUT, 10000);
   }
   /**
    * Synchronized and guarded by navigated, so at most one navigation happens per load. It waits
    * while loading, and it proceeds only with a pending deep-link intent, a failed or timed-out
    * load, or the deep-link retry limit reached.
    */
   public synchronized void openGuideOrMain(boolean loadFailedOrTimeout) {
      if (navigated || isFinishing() || isDestroyed()) {
         return;
      }
      if (isLoadingGuide) {
         return;
      }
      boolean reachedTimeout = DeepLinkManager.hasReachedRetryLimit();
      boolean hasStoredIntent = DeepLinkManager.hasPendingIntent();
      if (!hasStoredIntent && !loadFailedOrTimeout && !reachedTimeout) {
         return;
      }
      navigated = true;
      removeTimeoutMessage();
      DeepLinkManager.setAwaitingController(false);
      // The guide page opens only without a pending deep-link intent and with a non-empty item
      // list; every other case goes to MainActivity without an ad.
      if (!hasStoredIntent && guideResponse != null && guideResponse.getItemList() != null && guideResponse.getItemList().size() > 0) {
         openNewGuidePage();
      } else {
         PreferenceUtils.putBoolean("new_guide_user_play", false);
         launchMainActivity(false);
      }
      guideResponse = null;
   }

    @Override
    public void initWindow() {
        super.initWindow();
        final View decorView = getWindow().getDecorView();
        decorView.post(new Runnable() {
            @Override
            public void run() {
                int androidVersion = Build.VERSION.SDK_INT;
                decorView.removeCallbacks(this);
                WindowInsets windowInsets = getWindow().getDecorView().getRootWindowInsets();
                int topHeight = 0;
                if (windowInsets == null) {
                    return;
                }
                if (androidVersion >= Build.VERSION_CODES.P) {
                    DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                    if (displayCutout != null) {
                        List<Rect> rects = displayCutout.getBoundingRects();
                        if (rects == null || !(rects.size() > 0)) {
                            return;
                        }
                        topHeight = displayCutout.getSafeInsetTop();
                        MusicApplication.getInstance().setThemeIndex(topHeight);
                        // Any inset above 64 passes the excess, e.g. 80 gives setAppStyle(16).
                        if (topHeight > 64 && MusicApplication.getInstance() != null) {
                            MusicApplication.getInstance().setAppStyle(topHeight - 64);
                        }
                    }
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 199) {
            List<String> permissions = PermissionUtils.getMissingPermissions(this, false);
            if (AppFlags.maxRetries > 0) {
                PermissionUtils.requestPermissions(this, permissions, 198);
            } else if (AppFlags.maxRetries == 0) {
                // permission grants back from settings
                proceedAfterPermissions(false);
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        tip_launch_title = findViewById(R.id.tip_launch_title);
        // 按状态栏高度的 7 成设置顶部边距
        int statusBarHeight = DensityUtils.getStatusBarHeight(this);
        if (statusBarHeight > 0) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tip_launch_title.getLayoutParams();
            // E.g. a 24 px status bar gives 7 * 24 / 10 = 16 px with integer division.
            layoutParams.topMargin = 7 * statusBarHeight / 10;
        }
        if (FirstOpenHelper.isFirstOpen()) {
            FirstOpenHelper.reportFirstOpen();
            FirstOpenHelper.markFirstOpenDone();
        }
        AppFlags.crashReported = PreferenceUtils.getBoolean("new_guide_user_play", true);
        handler4 = new ActivityHandler(this);
        // A launcher MAIN intent delivered to an instance that is not the task root just finishes,
        // so the running task comes back instead of a second startup.
        if (!this.isTaskRoot()) {
            Intent intent = this.getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                this.finish();
                return;
            }
        }
    }
   @Override
   protected void onDestroy() {
      super.onDestroy();
      if (handler4 != null) handler4.removeCallbacksAndMessages(null);
      removeTimeoutMessage();
      AppInitializer.getInstance().setCallback(null);
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      EvtData evtData;
      EvlEvent evlEvent;
      boolean storagePermissionGranted = false;
      String permission_storage = PermissionUtils.getStoragePermissionByType(712);
      if (requestCode == 198) {
         PermissionUtils.getMissingPermissions(this, false);
         for (int i = 0; i < permissions.length; i++) {
            if (StorageHelper.isBoomFolderUsed() && TextUtils.equals(permissions[i], permission_storage)) {
               if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                  EvlTracker.getInstance().reportClick("AUVIRIGHTPOPUPCTA_CLICK");
                  // Below Android 13 both music and video caches are notified; from 13 on only
                  // music.
                  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                     DownloadCacheManager.getInstance().notifyMusicChanged();
                     DownloadCacheManager.getInstance().notifyVideoChanged();
                  } else {
                     DownloadCacheManager.getInstance().notifyMusicChanged();
                  }
                  PermissionUtils.saveBooleanFlag(permission_storage, false);
               } else {
                  // A denial sets audio_denied_when_start, so later checkPermissions calls build
                  // the list with notificationEnabled false.
                  PermissionUtils.saveBooleanFlag(permission_storage, true);
                  PreferenceUtils.putBoolean("audio_denied_when_start", true);
                  LiveEventBus.get("notification_init_local_media_cache", String.class).post(null);
               }
            }
            if (TextUtils.equals(permissions[i], PermissionUtils.getStoragePermission())) {
               evtData = new EvtData();
               evtData.setNetworkState();
               if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                  evlEvent = EvlEventFactory.create("PERMISSIONMEDIAAPP_CLICK");
                  evlEvent.setEvtData(evtData);
                  EvlTracker.getInstance().sendEvent(evlEvent);
               } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                  evlEvent = EvlEventFactory.create("PERMISSIONMEDIARE_CLICK");
                  evlEvent.setEvtData(evtData);
                  EvlTracker.getInstance().sendEvent(evlEvent);
               }
               // The loop stops at the first entry matching getStoragePermission, so entries after
               // it are not examined.
               break;
            }
         }

         if (AppFlags.maxRetries > 0) {
            if (permissions.length > 0) {
               showPermissionSettingsDialog();
            } else {
               exitApp();
            }
         } else {
            // True only when the storage folder is in use and the storage permission was the
            // single entry requested.
            storagePermissionGranted = StorageHelper.isBoomFolderUsed() && permissions.length == 1 && TextUtils.equals(permissions[0], permission_storage);
            proceedAfterPermissions(storagePermissionGranted);
         }
      }
   }

   @Override
   public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
      if (hasFocus) {
         try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
               //api >=30
               WindowInsets windowInsets = getWindow().getDecorView().getRootWindowInsets();
               if (windowInsets != null) {
                  AppUtils3.playModeCache = windowInsets.getInsets(WindowInsets.Type.navigationBars()).bottom;
               }
            }
         } catch (Exception ex) {
         }
      }
   }


   @Override
   protected void onResume() {
      super.onResume();
      if (!drawListenerRegistered && !ImageLoader.isContextDestroyed(this)) {
         drawListenerRegistered = true;
         View view = findViewById(android.R.id.content);
         FirstDrawDoneListener.registerForNextDraw(view, new Runnable() {
            @Override
            public void run() {
               initAfterFirstDraw();
            }
         });
      }
   }
}
