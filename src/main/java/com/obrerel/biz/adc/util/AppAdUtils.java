/*
 * Process-wide singleton that, when first built, listens to both per-activity callbacks and the
 * process lifecycle. From the activity callbacks it tracks the current activity and whether an ad
 * activity is in front. It also labels the screen behind a pausing ad with that ad's space name,
 * mutes system sounds around the Google AdActivity, and releases web view, input-method and ad
 * references when an activity is destroyed. Each process start runs handleStart, at once or after
 * one second, to try a cold-start ad and the VIP dialog and to refresh the storage-permission
 * flags; each stop records the time and the permission state. Callers bracket an ad with
 * pauseMusicForAd/resumeMusicAfterAd and markSkipNextResume/releaseAdState.
 */
package com.obrerel.biz.adc.util;

import permission.PermissionRequester;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.obrerel.biz.adc.AdCache;
import com.obrerel.biz.adc.AdGuideActivity;
import com.obrerel.biz.adc.AdcManager;
import com.obrerel.biz.adc.BPAdActivity;
import com.obrerel.biz.adc.LoadingActivity;
import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayerController2;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.function.DialogHelper;
import com.obrerel.ui.guide.ControllerActivity;
import com.obrerel.ui.lock.LockActivity;
import com.obrerel.ui.lock.LockRecommendActivity;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.ui.mall.view.BPWebView;
import com.obrerel.ui.play.MusicPlayerCoverActivity;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.PermissionUtils;
import com.google.android.gms.ads.AdActivity;
import com.galviza.obrerel.lite.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import app.ads.AnchorAdController;
import app.ads.AppOpenAdManager;
import app.ads.AudioAdManager;
import app.ads.OfflineAdManager;
import app.ads.RewardAdManager;
import app.ads.RewardAdManager2;
import app.core.AppFlags;
import app.manager.ActivityStack;

public class AppAdUtils implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

  /**
   * Keyed by storage-permission string; true once showAdsForActivity has seen that permission
   * granted. onStop rewrites an entry with the current grant state only while
   * PermissionRequester.shownRecords has no true entry for it.
   */
  private static final Map<String, Boolean> adShownFlags = new HashMap<>();

  /**
   * Latest activity to be created or resumed; reset to null when that same activity is destroyed.
   */
  private WeakReference<Activity> activityRef;
  private WeakReference<Activity> obrerelActivityRef;
  /**
   * Strong reference held from MainActivity creation until that activity is destroyed.
   */
  private Activity mainActivity;

  private boolean musicPausedForAd;
  private boolean skipNextResume;
  private boolean adShowing;
  private boolean mutedByAd;
  /**
   * Cleared by the first onActivityResumed and at the end of each onStart.
   */
  private boolean firstStart = true;
  private String lastPausedSpace;

  /**
   * The weak reference is only rebuilt when the activity changes, but adShowing is recomputed on
   * every call.
   */
  private void updateActivityRefs(Activity activity) {
    if (activityRef == null || activityRef.get() != activity) {
      activityRef = new WeakReference<>(activity);
    }
    adShowing = isAdActivity(activity);
  }

  /**
   * Preloading runs for non-excluded activities and also for ControllerActivity, though it is
   * excluded; a null activity counts as excluded, so it never preloads. For each permission type
   * the cache notify runs only when the flag is absent or false and the permission is now granted,
   * and that sets both records to true.
   */
  private void showAdsForActivity(Activity activity, boolean excluded, boolean firstStart) {
    if (firstStart) {
      return;
    }

    if (!excluded || activity instanceof ControllerActivity) {
      OfflineAdManager.preloadStartupAds(false);
    }
    String audioPerm = PermissionUtils.getStoragePermissionByType(712);
    String videoPerm = PermissionUtils.getStoragePermissionByType(713);

    Boolean audioShownFlag = adShownFlags.get(audioPerm);
    if (audioShownFlag == null || !audioShownFlag) {
      if (PermissionUtils.hasPermission(MusicApplication.getInstance(), audioPerm)) {
        adShownFlags.put(audioPerm, true);
        PermissionRequester.shownRecords.put(audioPerm, true);
        DownloadCacheManager.getInstance().notifyMusicChanged();
      }
    }

    Boolean videoShownFlag = adShownFlags.get(videoPerm);
    if (videoShownFlag == null || !videoShownFlag) {
      if (PermissionUtils.hasPermission(MusicApplication.getInstance(), videoPerm)) {
        adShownFlags.put(videoPerm, true);
        PermissionRequester.shownRecords.put(videoPerm, true);
        DownloadCacheManager.getInstance().notifyVideoChanged();
      }
    }
  }

  /**
   * If markSkipNextResume was called, this start shows no cold-start ad or dialog; the flag is
   * cleared at the end so the next start behaves normally. The delayed runnable uses the activity
   * and exclusion computed now, not at run time.
   */
  private void handleStart(boolean firstStart) {
    Activity activity = activityRef != null ? activityRef.get() : null;
    boolean excluded = isExcludedActivity(activity);

    if (!skipNextResume && !firstStart) {
      if (activity != null && !excluded && !adShowing) {
        AppOpenAdManager.getInstance().tryLoadColdStartAd();
        DialogHelper.showVipGuideDialog(activity);
      }
    }

    if (AppUtils2.shouldShowPromptLevel1()) {
      showAdsForActivity(activity, excluded, firstStart);
    } else {
      Activity current = activity;
      MusicApplication.getMainHandler()
          .postDelayed(
              new Runnable() {
                @Override
                public void run() {
                  showAdsForActivity(current, excluded, firstStart);
                }
              },
              1000L);
    }

    skipNextResume = false;
  }

  /**
   * Only for Google AdActivity instances: sets its field named zza to null by reflection, and any
   * failure is ignored.
   */
  private void clearAdActivityField(Activity activity) {
    if (!(activity instanceof AdActivity)) {
      return;
    }
    try {
      Field f = AdActivity.class.getDeclaredField("zza");
      f.setAccessible(true);
      f.set(activity, null);
    } catch (Exception ignored) {
    }
  }

  /**
   * Walks four InputMethodManager fields by name and nulls each one that holds a View from ctx. A
   * field missing on a platform version throws and is skipped.
   */
  private void clearInputMethodLeaks(Context ctx) {
    if (ctx == null) {
      return;
    }

    InputMethodManager imm =
        (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm == null) {
      return;
    }

    String[] fields = new String[] {"mCurRootView", "mServedView", "mNextServedView", "mLastSrvView"};

    for (String name : fields) {
      try {
        Field f = imm.getClass().getDeclaredField(name);
        if (!f.isAccessible()) {
          f.setAccessible(true);
        }
        Object v = f.get(imm);
        if (v instanceof View) {
          // a view of another context is still in use: stop here
          if (((View) v).getContext() != ctx) {
            return;
          }
          f.set(imm, null);
        }
      } catch (Exception ignored) {
      }
    }
  }

  public static AppAdUtils getInstance() {
    return InstanceHolder.instance;
  }

  private static final class InstanceHolder {
    private static final AppAdUtils instance = new AppAdUtils();
  }

  /**
   * A null activity counts as excluded, which blocks both the cold-start ad and preloading.
   */
  private boolean isExcludedActivity(Activity activity) {
    return activity == null
        || activity instanceof ControllerActivity
        || activity instanceof LockActivity
        || activity instanceof LockRecommendActivity;
  }

  /**
   * ControllerActivity and MainActivity never count as ads, and the three listed activities always
   * do. Any other class whose name lacks "obrerel" is treated as an ad.
   */
  private boolean isAdActivity(Activity activity) {
    if (activity instanceof ControllerActivity || activity instanceof MainActivity) {
      return false;
    }

    if (activity instanceof AdGuideActivity
        || activity instanceof LoadingActivity
        || activity instanceof BPAdActivity) {
      return true;
    }

    // Fallback by package name; for example, an activity from a third-party ad SDK whose name
    // lacks "obrerel" returns true.
    String className = activity.getClass().getName();
    if (className.contains("obrerel")) {
      return false;
    }
    return true;
  }

  /**
   * Resume mutes STREAM_SYSTEM only when the sound-effects setting is 1 and records that in
   * mutedByAd, so a pause unmutes only what this code muted.
   */
  private void muteSoundEffects(Activity activity, boolean isResume) {
    // mute system sound effects while an AdActivity is in front, restore them on pause
    if (activity instanceof AdActivity && (AdcManager.isTestMode() || AppUtils3.isAndroidChannel())) {
      try {
        if (isResume) {
          int soundEffectsEnabled =
              Settings.System.getInt(
                  MusicApplication.getInstance().getContentResolver(),
                  Settings.System.SOUND_EFFECTS_ENABLED,
                  0);
          if (soundEffectsEnabled == 1) {
            AudioManager am =
                (AudioManager) MusicApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
            am.setStreamMute(AudioManager.STREAM_SYSTEM, true);
            mutedByAd = true;
          }
        } else if (mutedByAd) {
          AudioManager am =
              (AudioManager) MusicApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
          am.setStreamMute(AudioManager.STREAM_SYSTEM, false);
          mutedByAd = false;
        }
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Looks up the ad_1x1_web view in the window's decor view and assumes it is a BPWebView; if it
   * is absent, nothing happens.
   */
  public void recycleWebView(Activity activity) {
    if (activity == null) {
      return;
    }
    Window w = activity.getWindow();
    View root = w != null ? w.getDecorView() : null;
    BPWebView wv = root != null ? (BPWebView) root.findViewById(R.id.ad_1x1_web) : null;
    if (wv != null) {
      wv.recycle();
    }
  }

  public Activity getCurrentActivity() {
    return activityRef != null ? activityRef.get() : null;
  }

  public void enableAdFlag() {
    AppFlags.sessionStarted = true;
  }

  public boolean isAppResumed() {
    return ProcessLifecycleOwner.get()
        .getLifecycle()
        .getCurrentState()
        .isAtLeast(Lifecycle.State.RESUMED);
  }

  public boolean isFirstStart() {
    return firstStart;
  }

  private long lastStopElapsed;

  private long lastStopElapsedCopy;

  /**
   * True only while the app is in the background and at least 600000 ms (10 minutes) have passed
   * since the last ON_STOP; for example, a stop at 1,000,000 and a check at 1,700,000 gives
   * 700,000, which returns true.
   */
  public boolean isLongBackground() {
    if (!MusicApplication.getInstance().isInForeground()) {
      long lastStopElapsedCopy = this.lastStopElapsed;
      long elapsed = SystemClock.elapsedRealtime() - lastStopElapsedCopy;
      return elapsed >= 600000L;
    }
    return false;
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    updateActivityRefs(activity);
    if (activity instanceof MainActivity) {
      mainActivity = activity;
    }
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    // The reference is dropped first so getCurrentActivity never returns a destroyed activity.
    // After that, reward and cache cleanup runs, then the web view, input-method and AdActivity
    // cleanup.
    if (activityRef != null && activityRef.get() == activity) {
      activityRef = null;
    }

    if (activity instanceof AdGuideActivity) {
      RewardAdManager.getInstance().finishRewardFlow(true);
    } else {
      if (activity == mainActivity) {
        AdCache.getInstance().clearActivityAds(activity);
        mainActivity = null;
      }
    }
    RewardAdManager.getInstance().onActivityDestroyed(activity);

    recycleWebView(activity);
    clearInputMethodLeaks(activity);
    clearAdActivityField(activity);
  }

  /**
   * Chooses which stack position to label: app-owned BPAdActivity and AdGuideActivity look 2 back,
   * and any non-obrerel (external) activity looks 1 back. For example, with 5 activities and
   * backIndex 2 it reads index 3. Other app activities leave backIndex at -1, so nothing is
   * labelled.
   */
  @Override
  public void onActivityPaused(Activity activity) {
    int size = ActivityStack.getInstance().getActivityCount();
    String adSpaceName = null;
    int backIndex = -1;
    if (activity instanceof LoadingActivity) {
      lastPausedSpace = "lite-startup";
    } else if (activity.getClass().getName().contains("obrerel")) {
      if (activity instanceof BPAdActivity) {
        adSpaceName = "lite-play-interstitial";
        backIndex = 2;
      } else if (activity instanceof AdGuideActivity) {
        adSpaceName = "lite-startup";
        backIndex = 2;
      }
    } else {
      adSpaceName = "lite-play-interstitial";
      // A LoadingActivity pause just before makes the next external ad count as the startup space;
      // any other pause clears that marker below.
      if ("lite-startup".equals(lastPausedSpace)) {
        adSpaceName = lastPausedSpace;
      }
      backIndex = 1;
    }
    if (backIndex != -1 && size >= backIndex) {
      Activity prevActivity = ActivityStack.getInstance().getActivityAt(size - backIndex);
      new StringBuilder()
          .append("AppAdUtils-onActivityPaused--->")
          .append(prevActivity.getClass().getSimpleName())
          .append(", adSpaceName is ")
          .append(adSpaceName)
          .append(" or game AD");
      if (prevActivity instanceof MusicPlayerCoverActivity) {
        ((MusicPlayerCoverActivity) prevActivity).setPageSource(adSpaceName);
      }
    }
    if (!(activity instanceof LoadingActivity)) {
      lastPausedSpace = null;
    }
    muteSoundEffects(activity, false);
  }

  @Override
  public void onActivityResumed(Activity activity) {
    firstStart = false;
    try {
      updateActivityRefs(activity);
      if (activity.getClass().getName().contains("obrerel")) {
        obrerelActivityRef = new WeakReference<>(activity);
      }
      muteSoundEffects(activity, true);
    } catch (Exception e) {
    }
  }

  @Override
  public void onActivityStarted(Activity activity) {}

  @Override
  public void onActivityStopped(Activity activity) {}

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

  /**
   * firstStart is copied before being cleared, so a delayed handleStart still sees this start's
   * value. When prompt level 2 says no, the work waits 1000 ms.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onStart() {
    boolean firstStart = this.firstStart;
    if (!AppUtils2.shouldShowPromptLevel2()) {
      MusicApplication.getMainHandler()
          .postDelayed(
              new Runnable() {
                @Override
                public void run() {
                  handleStart(firstStart);
                }
              },
              1000L);
    } else {
      handleStart(firstStart);
    }
    this.firstStart = false;
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  public void onStop() {
    lastStopElapsed = SystemClock.elapsedRealtime();
    lastStopElapsedCopy = lastStopElapsed;
    String audioPerm = PermissionUtils.getStoragePermissionByType(712);
    String videoPerm = PermissionUtils.getStoragePermissionByType(713);
    Boolean audioShownFlag = PermissionRequester.shownRecords.get(audioPerm);
    if (audioShownFlag == null || !audioShownFlag) {
      boolean haveAudioPerm =
          PermissionUtils.hasPermission(MusicApplication.getInstance(), audioPerm);
      adShownFlags.put(audioPerm, haveAudioPerm);
    }
    Boolean videoShownFlag = PermissionRequester.shownRecords.get(videoPerm);
    if (videoShownFlag == null || !videoShownFlag) {
      boolean haveVideoPerm =
          PermissionUtils.hasPermission(MusicApplication.getInstance(), videoPerm);
      adShownFlags.put(videoPerm, haveVideoPerm);
    }
  }

  public boolean isAdShowing() {
    return this.adShowing;
  }

  /**
   * Clears both local flags and resets each ad manager's state.
   */
  public void releaseAdState() {
    skipNextResume = false;
    adShowing = false;
    AnchorAdController.getInstance().reset();
    RewardAdManager.getInstance().clearRewardState();
    AudioAdManager.getInstance().reset();
    RewardAdManager2.getInstance().resetState();
  }

  /**
   * Only replays music if the last pauseMusicForAd found a prepared player and paused it.
   */
  public void resumeMusicAfterAd() {
    PlayerController2 controller = PalmMusicPlayer.getInstance().getProxyPlayer();
    if (musicPausedForAd && controller != null) {
      controller.playSelected(false);
    }
  }

  /**
   * The flag records whether this call actually paused anything, so a player that was not prepared
   * is not resumed later.
   */
  public void pauseMusicForAd() {
    PlayerController2 controller = PalmMusicPlayer.getInstance().getProxyPlayer();
    musicPausedForAd = controller != null && controller.isPrepared();
    if (musicPausedForAd) {
      controller.pause();
    }
  }

  public void markSkipNextResume() {
    skipNextResume = true;
  }

  /**
   * Built lazily on the first getInstance through the holder class. If the application is not yet
   * available, the activity callbacks are skipped but the process observer is still added.
   */
  private AppAdUtils() {
    Application app = MusicApplication.getInstance();
    if (app != null) {
      app.registerActivityLifecycleCallbacks(this);
    }
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
  }
}
