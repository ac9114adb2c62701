/*
 * Decides whether and when to show an app-open ad for cold and warm starts, with one process-wide
 * instance created through a lazy holder class. A persisted per-environment open rank counts opens
 * within the current day. tryLoadColdStartAd and requestAd raise that rank and ask AdcManager
 * whether it is allowed before requesting the startup ad through AdDisplayHelper. Loaded results
 * are kept in currentAd, which showAd, getAutoCloseTime and getWarmStartSkipTime read and
 * clearCurrentAd releases. On a cold start, requestAd compares the measured init time with a
 * configured wait and either answers the callback at once or posts a main-thread timeout; on a
 * warm start it requests a fresh ad and passes it on with its warm-start delay.
 */
package app.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;

import ads.AdAdapter;
import ads.AdResult;
import ads.waterfall.AdLoader2;
import app.net.HostConfig;
import com.obrerel.biz.adc.AdGuideActivity;
import com.obrerel.biz.adc.AdcManager;
import com.obrerel.biz.adc.LoadingActivity;
import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.biz.adc.util.AppAdUtils;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.lib.util.ActivityLauncher;
import prefs.PreferenceUtils;

public class AppOpenAdManager implements AdDisplayHelper.AdShowListener {
  /**
   * Key prefixes for the persisted open rank and its last update time; HostConfig.environment is
   * appended to each, so every environment keeps its own counter.
   */
  private final String rankKeyPrefix = "rank_app_open_";
  private final String rankTimeKeyPrefix = "rank_app_open_time_";
  /**
   * Stays true until markInitDone or the first requestAd call clears it; while it is true,
   * requestAd takes the cold-start branch, which runs at most once because that branch clears the
   * flag.
   */
  private boolean coldStartPending = true;
  private long startTime;
  private long initDuration;
  /**
   * Tri-state read by the cold-start branch: null makes requestAd wait out the remaining time,
   * true hands currentAd to the callback, and false skips.
   */
  private Boolean coldStartFlag;
  private AdLoader2 adLoader;
  private AdResult currentAd;
  private Handler handler;
  private Runnable timeoutTask;
  /**
   * Opens counted so far today; loaded from preferences in the constructor, defaulting to 0.
   */
  private int openRank;

  private AppOpenAdManager() {
    openRank =
        PreferenceUtils.getInt(rankKeyPrefix + HostConfig.environment, 0);
  }

  public static AppOpenAdManager getInstance() {
    return InstanceHolder.instance;
  }

  /**
   * Increments the rank when it is 0 or when the last stored update was today; otherwise it
   * restarts at 1. It then stores both the rank and the current time. Example: rank 3 last updated
   * yesterday becomes 1, rank 3 updated earlier today becomes 4, and rank 0 becomes 1 whatever the
   * stored time.
   */
  private void updateOpenRank() {
    long lastTime =
        PreferenceUtils.getLong(rankTimeKeyPrefix + HostConfig.environment, 0);
    if (openRank == 0 || DateUtils.isToday(lastTime)) {
      openRank++;
    } else {
      openRank = 1;
    }
    PreferenceUtils.putInt(rankKeyPrefix + HostConfig.environment, openRank);
    PreferenceUtils.putLong(
        rankTimeKeyPrefix + HostConfig.environment, System.currentTimeMillis());
  }

  /**
   * Returns the first reason the current ad cannot be shown, or an empty string when it can;
   * showAd treats the empty string as permission. The checks run in order: another fullscreen ad
   * (ignored when the activity is a LoadingActivity), a missing or non-preloaded ad, the app in
   * background, and a null activity.
   */
  private String getSkipReason(Activity activity) {
    boolean adNotValid = currentAd == null || !currentAd.isPreloaded();
    boolean appHidden = !MusicApplication.getInstance().isInForeground();
    boolean adShown =
        AppAdUtils.getInstance().isAdShowing() && !(activity instanceof LoadingActivity);

    if (adShown) {
      return "Another fullscreen ad is showing";
    }

    if (adNotValid) {
      return "Ad response is invalid";
    }
    if (appHidden) {
      return "App is in background now";
    }
    if (activity == null) {
      return "Current activity is invalid";
    }
    return "";
  }

  @Override
  public void onRequestStarted(String spaceKey, AdLoader2 adLoader2) {}

  /**
   * Listener path used by tryLoadColdStartAd. It stores the result, drops it if its space or
   * placement is missing, and reports the fill. It then routes through LoadingActivity when a
   * positive warm-start delay is configured and an activity exists, or shows the ad immediately.
   */
  @Override
  public void onAdLoaded(AdResult result) {
    Activity activity = AppAdUtils.getInstance().getCurrentActivity();
    currentAd = result;
    AdSpace adSpace = currentAd.getSpace();
    AdPlacement placement = currentAd.getPlacement();
    if (adSpace == null || placement == null) {
      clearCurrentAd();
      return;
    }
    int warmStartSkipTime = getWarmStartSkipTime();

    AdEventReporter.reportClientFilled(adSpace, placement, currentAd.getAdapter());
    if (warmStartSkipTime > 0 && activity != null) {
      ActivityLauncher.startActivity(activity, LoadingActivity.class);
    } else {
      showAd(activity, false);
    }
    String msg =
        "App open ad show now, warmStartSkipTime="
            + warmStartSkipTime
            + "ms, adSource="
            + placement.getSource()
            + ", adFormat="
            + placement.getFormat();
  }

  @Override
  public void onAdFailed() {
    currentAd = null;
  }

  public void markInitDone() {
    coldStartPending = false;
  }

  /**
   * Measures the time since startTime; requestAd calls it once on the cold-start branch to compare
   * against the configured skip time.
   */
  public void recordInitDuration() {
    initDuration = System.currentTimeMillis() - startTime;
  }

  public AdResult getCurrentAd() {
    return currentAd;
  }

  /**
   * Reads the auto-close time from the adapter's placement. A negative value falls back to the
   * AdcManager setting for that placement ID, and a result of 0 or less becomes 5. It returns 0
   * only when there is no ad, adapter or placement. Example: placement -1 with an AdcManager value
   * of 0 gives 5.
   */
  public int getAutoCloseTime() {
    AdAdapter adapter = currentAd != null ? currentAd.getAdapter() : null;
    if (adapter != null) {
      AdPlacement placement = adapter.getPlacement();
      if (placement != null) {
        String placementID = placement.getPlacementID();
        int autoCloseTime = placement.getAutoCloseTime();
        if (autoCloseTime < 0) {
          autoCloseTime = AdcManager.getInstance().getAutoCloseTime(placementID);
        }
        return (autoCloseTime <= 0) ? 5 : autoCloseTime;
      }
    }
    return 0; // 如果无法获取广告信息，返回默认值0
  }

  // 开屏广告 热启动 延迟打开时间
  public int getWarmStartSkipTime() {
    // Same lookup as getAutoCloseTime but with no minimum: a negative placement value defers to
    // AdcManager, and that value is returned as is, even when it is zero or negative.
    AdAdapter adapter = currentAd != null ? currentAd.getAdapter() : null;
    if (adapter != null) {
      AdPlacement placement = adapter.getPlacement();
      if (placement != null) {
        String placementID = placement.getPlacementID();
        int warmStartSkipTime = placement.getWarmStartSkipTime();
        if (warmStartSkipTime < 0) {
          warmStartSkipTime = AdcManager.getInstance().getWarmStartSkipTime(placementID);
        }
        return warmStartSkipTime;
      }
    }
    return 0;
  }

  /**
   * Releases the adapter through AdcManager before dropping the reference; it is called before
   * each new startup request so an old ad is not carried over.
   */
  public void clearCurrentAd() {
    if (currentAd != null) {
      AdcManager.getInstance().releaseProcess(currentAd.getAdapter());
    }
    currentAd = null;
  }

  /**
   * Shows currentAd when getSkipReason allows it. The "BP" source and every format other than 2
   * and 11 open AdGuideActivity, while formats 2 and 11 are shown by the adapter itself, and an
   * adapter exception reports -400 and clears the ad. When the ad is skipped, it is released and
   * -400 is reported with the reason. finishAfter closes the given activity whatever the outcome.
   */
  public void showAd(Activity activity, boolean finishAfter) {
    String skipReason = getSkipReason(activity);
    if (TextUtils.isEmpty(skipReason)) {
      AdPlacement placement = currentAd.getPlacement();
      AdSpace adSpace = currentAd.getSpace();
      int format = placement.getFormat();
      if ("BP".equals(placement.getSource())) {
        ActivityLauncher.startActivity(activity, AdGuideActivity.class);
      } else {
        // 格式2和11由adapter直接展示
        if (format == 2 || format == 11) {
          try {
            currentAd.getAdapter().showWithTag(activity, adSpace.getSpaceName());
          } catch (Exception e) {
            currentAd.getAdapter().reportError(-400, skipReason);
            clearCurrentAd();
          }
        } else {
          ActivityLauncher.startActivity(activity, AdGuideActivity.class);
        }
      }
    } else if (currentAd != null) {
      currentAd.release();
      if (currentAd.getAdapter() != null) {
        currentAd.getAdapter().reportError(-400, skipReason);
      }
    }

    if (finishAfter && activity != null) {
      activity.finish();
    }
  }

  /**
   * Returns early when a fullscreen ad is showing, the placement is VIP-blocked, or
   * AdConflictGuard blocks type 1. Otherwise it raises the rank, clears the old ad, and requests
   * the startup ad with this instance as listener, but only when isRankAllowed returns false.
   */
  public void tryLoadColdStartAd() {
    if (AppAdUtils.getInstance().isAdShowing()) {
      return; // 正在展示全屏广告冲突
    }
    if (AdcManager.getInstance().isVipBlocked("lite-startup")) {
      return;
    }
    if (AdConflictGuard.getInstance().shouldBlock(1)) {
      return;
    }

    updateOpenRank();
    String msg = "App open ad rank = " + openRank;
    boolean skipped = AdcManager.getInstance().isRankAllowed("lite-startup", openRank);
    clearCurrentAd();
    if (!skipped) {
      AdDisplayHelper.showStartup(true, this, false);
    }
  }

  /**
   * A conflict-guard block also clears coldStartPending, so later calls take the warm path.
   */
  public void requestAd(AdReadyCallback callback) {
    if (AdConflictGuard.getInstance().shouldBlock(1)) {
      coldStartPending = false;
      callback.onAdSkipped();
      return;
    }
    updateOpenRank();
    String msg;
    // A true answer from isRankAllowed ends the request with onAdSkipped.
    boolean skipped = AdcManager.getInstance().isRankAllowed("lite-startup", openRank);
    if (skipped) {
      msg = "开屏广告 request rank now = " + openRank + "，rank不满足，不触发";
      callback.onAdSkipped();
      return;
    }

    if (coldStartPending) {
      coldStartPending = false;
      getInstance().recordInitDuration();
      String msg2 = "3-->" + System.currentTimeMillis();
      timeoutTask = null;
      // 冷启动 展示广告前等待时间
      long coldStartSkipTime = AdcManager.getInstance().getColdStartSkipTime() * 1000L;
      boolean loaded = coldStartFlag != null && coldStartFlag;

      msg =
          "App初始化完毕，open ad request rank = "
              + openRank
              + ", App InitTime = "
              + initDuration
              + "ms，coldStartSkipTime = "
              + coldStartSkipTime
              + "ms";
      // Init already took at least the skip time, so the loader is passed null through attach and
      // coldStartFlag decides at once. Example: an init of 3500 ms against a skip time of 3000 ms
      // lands here.
      if (initDuration >= coldStartSkipTime) {
        if (adLoader != null) {
          adLoader.attach(null);
        }
        msg = "InitTime时间长，" + (loaded ? "广告拉取成功开始展示" : "广告仍没拉取到，进入Music首页");
        if (loaded) {
          callback.onAdReady(currentAd, 0, true);
        } else {
          callback.onAdSkipped();
        }
      } else {
        if (coldStartFlag == null) {
          // Remaining wait; for example, a skip time of 3000 ms and an init of 1200 ms give 1800
          // ms before the timeout task skips.
          long waitTime = coldStartSkipTime - initDuration;
          msg =
              "coldStartSkipTime时间长，开屏广告仍在拉取中，等待"
                  + waitTime
                  + "ms, 等等看是否能拉取到广告";
          // 等待拉取广告
          handler = new Handler(Looper.getMainLooper());
          timeoutTask =
              new Runnable() {
                @Override
                public void run() {
                  if (adLoader != null) {
                    adLoader.attach(null);
                  }
                  timeoutTask = null;
                  callback.onAdSkipped();
                }
              };
          handler.postDelayed(timeoutTask, waitTime);
        } else if (coldStartFlag) {
          callback.onAdReady(currentAd, 0, true);
        } else {
          callback.onAdSkipped();
        }
      }
    } else {
      // Warm start: discards the previous ad and requests a new one with an inline listener that
      // forwards results to the callback instead of showing them.
      clearCurrentAd();
      msg = "App open ad rank = " + openRank;
      AdDisplayHelper.showStartup(
          true,
          new AdDisplayHelper.AdShowListener() {
            @Override
            public void onAdFailed() {
              currentAd = null;
              callback.onAdSkipped();
            }

            @Override
            public void onRequestStarted(String spaceKey, AdLoader2 adLoader2) {
              // A null loader means no request was started, so the callback is told to skip
              // immediately.
              if (adLoader2 == null) {
                currentAd = null;
                callback.onAdSkipped();
              }
            }

            @Override
            public void onAdLoaded(AdResult result) {
              currentAd = result;
              AdSpace adSpace = currentAd.getSpace();
              AdPlacement placement = currentAd.getPlacement();
              if (adSpace == null || placement == null) {
                clearCurrentAd();
                callback.onAdSkipped();
                return;
              }
              int warmStartSkipTime = getWarmStartSkipTime();

              String msg =
                  "App热启动，开屏广告获取成功开始展示，warmStartSkipTime="
                      + warmStartSkipTime
                      + "ms, adSource="
                      + placement.getSource()
                      + ", adFormat="
                      + placement.getFormat();
              // Passes the warm-start delay as showTime and false for fromColdStart; cold-start
              // answers pass 0 and true.
              callback.onAdReady(currentAd, warmStartSkipTime, false);
            }
          },
          false);
    }
  }

  /**
   * Holder idiom: the instance is created on the first getInstance call, and class initialization
   * makes that creation thread-safe.
   */
  private static final class InstanceHolder {
    private static final AppOpenAdManager instance = new AppOpenAdManager();
  }

  public interface AdReadyCallback {
    void onAdReady(AdResult adResult, long showTime, boolean fromColdStart);

    void onAdSkipped();
  }
}
