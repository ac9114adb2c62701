/*
 * Puts downloads behind a rewarded ad. requestReward and requestRewardForItems use per-CP and
 * per-aggregator rank lists plus a global rank rule to decide whether the current request needs an
 * ad, and report the outcome through a RewardCallback. For music lists that lack CP data, the data
 * is first fetched from the server and written onto the items. When an ad is needed, a loading
 * dialog appears and the ad is requested through AdDisplayHelper with this singleton as listener;
 * failure, skip and timeout end in finishRewardFlow, which hands the single pending callback its
 * result. rewardRank counts requests until clearRewardState resets it.
 */
package app.ads;

import android.app.Activity;
import android.text.TextUtils;

import ads.AdResult;
import ads.waterfall.AdLoader2;
import app.image.ImageLoader;
import app.net.ErrorObserver;
import com.obrerel.biz.adc.AdCache;
import com.obrerel.biz.adc.AdcManager;
import com.obrerel.biz.adc.util.AppAdUtils;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.Item;
import com.obrerel.model.Music;
import com.obrerel.model.MusicCPInfo;
import com.obrerel.model.net.BaseBean;
import com.obrerel.net.ResultException;
import ui.ad.AdLoadingDialog;
import com.obrerel.util.ApiRequestHelper;
import com.obrerel.util.ToastUtils;
import com.galviza.obrerel.lite.R;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RewardAdManager implements AdDisplayHelper.AdShowListener {
  /**
   * Loading dialog shown while the ad loads; its skip action calls onAdLoadTimeout.
   */
  private AdLoadingDialog interstitialLoader;
  /**
   * In-flight loader set by onRequestStarted and cleared when a result or failure arrives.
   */
  private AdLoader2 currentAd;
  /**
   * Only one pending callback is kept: a new request replaces it, and finishRewardFlow takes and
   * clears it before notifying.
   */
  private RewardCallback pendingCallback;
  private boolean wasPlayingBeforeAd;
  private int rewardRank;

  /**
   * Raises the rank, then derives rankIsOk from the items. For each Music item the aggregator list
   * is checked first and then the CP list. An ID whose list contains the current rank sets false
   * and is added to handledKeys so repeats are skipped, while an ID whose list lacks the rank sets
   * true and ends the whole scan. Empty or unlisted IDs leave the value unchanged.
   */
  private <T extends Item> void showRewardAdIfNeeded(
      Activity activity, List<T> itemList, RewardCallback<T> callback, int size) {
    rewardRank++;
    String msg = "App reward ad rank = " + rewardRank;
    this.pendingCallback = callback;
    Boolean rankIsOk = null;

    if (itemList != null && itemList.size() > 0) {
      Map<String, List<Integer>> downloadRanks = AdcManager.getInstance().getDownloadRequestRanks();
      Map<String, List<Integer>> aggregatorRanks =
          AdcManager.getInstance().getAggregatorRequestRanks();
      boolean downloadDataAvailable = downloadRanks != null && !downloadRanks.isEmpty();
      boolean aggregatorDataAvailable = aggregatorRanks != null && !aggregatorRanks.isEmpty();

      if (downloadDataAvailable || aggregatorDataAvailable) {
        String id;
        Set<String> handledKeys = new HashSet<>();

        for (T item : itemList) {
          if (!(item instanceof Music)) {
            continue;
          }

          Music music = (Music) item;

          // 优先判断聚合商rank
          if (aggregatorDataAvailable) {
            id = music.getAggregator();
            if (!TextUtils.isEmpty(id)
                && !handledKeys.contains(id)
                && aggregatorRanks.containsKey(id)) {
              List<Integer> targetRanks = aggregatorRanks.get(id);
              if (targetRanks != null && targetRanks.contains(rewardRank)) {
                rankIsOk = false;

                handledKeys.add(id);
              } else {
                rankIsOk = true;
                break;
              }
            }
          }

          if (downloadDataAvailable) {
            id = music.getCpID();
            if (TextUtils.isEmpty(id) || handledKeys.contains(id) || !downloadRanks.containsKey(id))
              continue;

            List<Integer> targetRanks = downloadRanks.get(id);
            if (targetRanks != null && targetRanks.contains(rewardRank)) {
              rankIsOk = false;
              handledKeys.add(id);
            } else {
              rankIsOk = true;
              break;
            }
          }
        }
      }
    }

    // With no match (null), the global rule decides, and a false match on a multi-item request
    // (size > 1) also defers to it; otherwise rankIsOk is used as is. A true outcome loads the ad,
    // and false allows the download through finishRewardFlow(true). Example: at rank 2, one song
    // whose CP list is [2] yields false with size 1, so no ad is shown.
    if (rankIsOk == null
        ? !AdcManager.getInstance().isRankAllowed("lite-download-rewarded", rewardRank)
        : (size > 1 && !rankIsOk)
            ? !AdcManager.getInstance().isRankAllowed("lite-download-rewarded", rewardRank)
            : rankIsOk) {

      // When the activity is destroyed, nothing is requested and pendingCallback stays set until
      // the next finish or reset.
      if (!ImageLoader.isContextDestroyed(activity)) {
        wasPlayingBeforeAd = PalmMusicPlayer.getInstance().getProxyPlayer().isPlaying();
        loadRewardAd(activity);
      }
    } else {
      finishRewardFlow(true);
    }
  }

  /**
   * Dismisses the dialog, drops the pending callback without notifying it, and cancels any
   * in-flight loader.
   */
  private void resetState() {
    cancelLoading();
    pendingCallback = null;
    if (currentAd != null) {
      currentAd.cancel();
      currentAd = null;
    }
  }

  /**
   * Shows the loading dialog only when no ad is cached for the placement and the activity is
   * alive. An in-flight loader is reused if attach succeeds; otherwise a new request starts
   * through AdDisplayHelper.
   */
  private void loadRewardAd(Activity activity) {
    String placement = "lite-download-rewarded";
    boolean loadingNotExists =
        !AdCache.getInstance().hasCachedAd(placement) && !ImageLoader.isContextDestroyed(activity);
    if (loadingNotExists) {
      interstitialLoader =
          new AdLoadingDialog(activity).setSkipListener(() -> onAdLoadTimeout()); // 设置跳过监听
      interstitialLoader.show(placement);
    }
    if (currentAd == null || !currentAd.attach(this)) {
      wasPlayingBeforeAd = PalmMusicPlayer.getInstance().getProxyPlayer().isPlaying();
      AdDisplayHelper.showAdSpace(placement, this, -1);
    }
  }

  public static RewardAdManager getInstance() {
    return InstanceHolder.instance;
  }

  /**
   * Reached from the dialog's skip action: passes null to attach on any loader and allows the
   * download.
   */
  private void onAdLoadTimeout() {
    // 超时处理：直接放行
    if (currentAd != null) {
      currentAd.attach(null);
    }
    finishRewardFlow(true);
  }

  /**
   * Copies the CP ID and aggregator from the server map onto matching Music items, keyed by item
   * ID; empty lists or maps leave the items unchanged.
   */
  private <T extends Item> void applyCpInfo(
      List<T> list, HashMap<String, MusicCPInfo> cpInfoHashMap) {
    if (list != null && !list.isEmpty() && cpInfoHashMap != null && !cpInfoHashMap.isEmpty()) {
      for (T item : list) {
        MusicCPInfo musicCPInfo = cpInfoHashMap.get(item.getItemID());
        if (musicCPInfo != null && item instanceof Music) {
          ((Music) item).setCpID(musicCPInfo.getCpId());
          ((Music) item).setAggregator(musicCPInfo.getAggregator());
        }
      }
    }
  }

  @Override
  public void onRequestStarted(String spaceKey, AdLoader2 adLoader2) {
    currentAd = adLoader2;
  }

  /**
   * Applies the same ordered skip checks as the app-open path but uses isAppResumed for the
   * background check. When the ad can be shown, the dialog is dismissed first, and an adapter
   * exception goes to onAdFailed, which allows the download. When it is skipped, the ad is
   * released and -400 reported; the flow finishes with false only when no other fullscreen ad is
   * showing, otherwise the callback stays pending.
   */
  @Override
  public void onAdLoaded(AdResult result) {
    currentAd = null;
    Activity activity = AppAdUtils.getInstance().getCurrentActivity();
    boolean adShown = AppAdUtils.getInstance().isAdShowing();
    boolean adNotValid = (result == null || !result.isPreloaded());
    boolean appHidden = !AppAdUtils.getInstance().isAppResumed();
    String skipReason = "";
    if (adShown) {
      skipReason = "Another fullscreen ad is showing";
    } else if (adNotValid) {
      skipReason = "Ad response is invalid";
    } else if (appHidden) {
      skipReason = "App is in background now";
    } else if (activity == null) {
      skipReason = "Current activity is invalid";
    }

    boolean canShow = TextUtils.isEmpty(skipReason);
    if (canShow) {
      cancelLoading();
      try {
        result.getAdapter().showWithTag(activity, "lite-download-rewarded");
      } catch (Exception e) {
        onAdFailed();
      }
    } else {
      if (result != null) {
        result.release();
        if (result.getAdapter() != null) {
          result.getAdapter().reportError(-400, skipReason);
        }
      }
      if (!adShown) {
        finishRewardFlow(false);
      }
    }
  }

  @Override
  public void onAdFailed() {
    currentAd = null;
    finishRewardFlow(true);
  }

  /**
   * Reads the callback into a local and clears the field before notifying, so a new request
   * started from inside the callback keeps its own callback. A false result also posts a toast on
   * the main handler after 500 ms.
   */
  public void finishRewardFlow(boolean result) {
    if (currentAd != null) {
      currentAd.attach(null);
    }
    cancelLoading();
    RewardCallback callback = pendingCallback;
    pendingCallback = null;
    if (callback != null) {
      callback.notifyResult(result);
    }
    if (!result) {
      MusicApplication.getMainHandler()
          .postDelayed(
              new Runnable() {
                @Override
                public void run() {
                  ToastUtils.showToastResId(R.string.toast_tip_finish_ad_to_download);
                }
              },
              500);
    }
  }

  public void cancelLoading() {
    if (interstitialLoader != null) {
      interstitialLoader.dismiss();
      interstitialLoader = null;
    }
  }

  /**
   * Predicts the next request by checking rank rewardRank + 1 without changing the counter; a VIP
   * block returns true. Only the item's CP list is checked: a list containing the upcoming rank
   * gives true, a list lacking it gives false, and no list defers to the global rule.
   */
  public boolean isRewardRequired(Item item) {
    if (AdcManager.getInstance().isVipBlocked("lite-download-rewarded")) {
      return true;
    }
    int upcomingRank = rewardRank + 1;
    Boolean match = null;
    Map<String, List<Integer>> ranks =
        item != null ? AdcManager.getInstance().getDownloadRequestRanks() : null;

    // 检查item是否属于目标cpId
    if (ranks != null && !ranks.isEmpty()) {
      String id = item.getCpID();
      if (!TextUtils.isEmpty(id) && ranks.containsKey(id)) {
        List<Integer> targetRanks = ranks.get(id);
        match = targetRanks != null && targetRanks.contains(upcomingRank);
      }
    }
    return (match != null)
        ? match
        : AdcManager.getInstance().isRankAllowed("lite-download-rewarded", upcomingRank);
  }

  /**
   * Restarts the rank count at 0 and drops any pending flow without notifying it.
   */
  public void clearRewardState() {
    rewardRank = 0;
    resetState();
  }

  /**
   * Wraps a single item; a null item returns without answering the callback.
   */
  public <T extends Item> void requestReward(
      Activity activity, T item, RewardCallback<T> callback) {
    if (item == null) return;
    requestRewardForItems(
        activity, Collections.singletonList(item), item.getBeanType(), callback);
  }

  /**
   * A null or empty list returns with no answer, and VIP-blocked users are allowed at once.
   * Non-music bean types skip the item scan and use only the global rule.
   */
  public <T extends Item> void requestRewardForItems(
      Activity activity, List<T> list, String beanType, RewardCallback<T> callback) {

    if (list == null || list.isEmpty()) return;

    if (AdcManager.getInstance().isVipBlocked("lite-download-rewarded")) {
      if (callback != null) {
        callback.notifyResult(true);
      }
      return;
    }
    if (!"MUSIC".equals(beanType)) {
      showRewardAdIfNeeded(activity, null, callback, 0);
      return;
    }
    int size = list.size();
    StringBuilder builder = new StringBuilder();
    Map<String, List<Integer>> downloadRanks = AdcManager.getInstance().getDownloadRequestRanks();
    Map<String, List<Integer>> aggregatorRanks =
        AdcManager.getInstance().getAggregatorRequestRanks();

    // When aggregator ranks exist, items missing an aggregator are collected; otherwise, when
    // download ranks exist, items missing a CP ID are. Only the first 200 items are checked, and
    // each is cast to Music, so a non-Music item throws ClassCastException.
    boolean shouldFetchCpInfo = false;

    // 判断是否需要请求CP信息
    if (aggregatorRanks != null && !aggregatorRanks.isEmpty()) {
      // 优先检查聚合商
      for (int i = 0; i < size; i++) {
        Music music = (Music) list.get(i);
        if (i >= 200) break;
        if (TextUtils.isEmpty(music.getAggregator())) {
          shouldFetchCpInfo = true;
          builder.append(list.get(i).getItemID()).append(",");
        }
      }
    } else if (downloadRanks != null && !downloadRanks.isEmpty()) {
      // aggregatorRanks不可用时的兜底：检查下载rank
      for (int i = 0; i < size; i++) {
        if (i >= 200) {
          break;
        }
        Music e = (Music) list.get(i);
        if (TextUtils.isEmpty(e.getCpID())) {
          shouldFetchCpInfo = true;
          builder.append(list.get(i).getItemID()).append(",");
        }
      }
    }

    if (!shouldFetchCpInfo) {
      showRewardAdIfNeeded(activity, list, callback, size);
      return;
    }
    // Drops the trailing comma; for example, "a,b," becomes "a,b".
    if (builder.length() > 0) {
      builder.setLength(builder.length() - 1);
    }
    // Ties the request to a BaseActivity's disposables so it is disposed with that activity; for
    // any other activity it runs unattached.
    CompositeDisposable compositeDisposable =
        activity instanceof BaseActivity ? ((BaseActivity) activity).disposables : null;
    ApiRequestHelper.requestCpInfo(
        builder.toString(),
        new ErrorObserver<BaseBean<HashMap<String, MusicCPInfo>>>() {

          Disposable disposable;

          @Override
          public void onSubscribe(Disposable d) {
            super.onSubscribe(d);
            disposable = d;
            if (compositeDisposable != null) {
              compositeDisposable.add(d);
            }
          }

          // Removes the finished subscription from the activity's set, ignores the answer if the
          // activity is gone, and otherwise applies the CP data before deciding.
          @Override
          protected void onData(BaseBean<HashMap<String, MusicCPInfo>> baseBean) {
            if (compositeDisposable != null) {
              compositeDisposable.remove(disposable);
            }
            if (ImageLoader.isContextDestroyed(activity)) {
              return;
            }
            HashMap<String, MusicCPInfo> musicCPInfo = baseBean == null ? null : baseBean.getData();
            applyCpInfo(list, musicCPInfo);
            showRewardAdIfNeeded(activity, list, callback, size);
          }

          @Override
          protected void onFailure(ResultException e) {
            if (compositeDisposable != null) {
              compositeDisposable.remove(disposable);
            }
            if (ImageLoader.isContextDestroyed(activity)) {
              return;
            }
            showRewardAdIfNeeded(activity, null, callback, size);
          }
        });
  }

  /**
   * Dismisses the dialog only when it belongs to the destroyed activity.
   */
  public void onActivityDestroyed(Activity activity) {
    if (interstitialLoader != null && interstitialLoader.isForActivity(activity)) {
      cancelLoading();
    }
  }

  /**
   * Forwards the result to an AuthCallback, and a null listener makes notifyResult do nothing.
   * true is sent when no ad is required or when the ad fails or times out; false is sent when a
   * required ad could not be shown.
   */
  public static class RewardCallback<T extends Item> {
    private final AuthCallback listener;

    public RewardCallback(AuthCallback listener) {
      this.listener = listener;
    }

    public void notifyResult(boolean allow) {
      if (listener != null) {
        listener.onResult(allow);
      }
    }
  }

  private RewardAdManager() {}

  private static final class InstanceHolder {
    private static final RewardAdManager instance = new RewardAdManager();
  }
}
