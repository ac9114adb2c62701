/*
 * Tracks one user's subscription items and counts the current one down. setUserId loads the
 * SubDetailInfo JSON from preferences, or migrates an older record format. It takes the first item
 * as current and the last item's end as expireTime. It then subtracts the time elapsed since the
 * saved "saveTime_remainTime_endTime" record and resumes the countdown. A background thread lowers
 * the current item's remaining time once per second, and advanceSubItem moves to the next item
 * when it reaches zero. Every state change goes through persistState, which rewrites both
 * preference entries and restarts or stops the countdown. Level changes are posted on the
 * "sub_status_change" bus. The static showExpiredDialog throttles and shows the expiry prompt.
 */
package com.obrerel.biz.sub;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.obrerel.biz.adc.util.AppAdUtils;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.User;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.guide.ControllerActivity;
import com.obrerel.ui.lock.LockActivity;
import com.obrerel.ui.lock.LockRecommendActivity;
import com.obrerel.util.NavigationUtils;
import com.obrerel.util.QualityPrefs;
import com.google.gson.Gson;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.ads.RewardAdManager2;
import app.net.HostConfig;
import app.image.ImageLoader;
import app.manager.ActivityStack;
import prefs.PreferenceUtils;
import app.evl.tracking.EvlTracker;

import java.text.SimpleDateFormat;
import java.util.List;

public class SubscriptionManager implements Subscription {
    /**
     * Static and shared by all instances through lastDialogTime. The minimum gap is 5 minutes when
     * the host environment is 0 and 2 minutes otherwise. For example, a previous dialog 3 minutes
     * ago blocks a new one in environment 0 but not in any other.
     */
    public static void showExpiredDialog(boolean is30MinSub, VIPGuideDialogFragment.DismissListener listener) {
        long currentTime = System.currentTimeMillis();
        long interval = currentTime - lastDialogTime;
        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        
        // Minimum interval between two dialogs depends on the host environment
        long showInterval = HostConfig.environment == 0
                ? 5 * 60 * 1000
                : 2 * 60 * 1000;
        
        // With lastDialogTime still 0, the interval is the whole current time, so the first call
        // is never throttled. A destroyed top activity also ends the call.
        if (interval > 0 && interval < showInterval
                || ImageLoader.isContextDestroyed(topActivity)) {
            return;
        }
        if (!(topActivity instanceof ControllerActivity)
                && !(topActivity instanceof LockActivity)
                && !(topActivity instanceof LockRecommendActivity)) {
            if (AppAdUtils.getInstance().isAdShowing()) {
                return;
            }
            
            FragmentManager supportFragmentManager = null;
            if (topActivity instanceof FragmentActivity) {
                supportFragmentManager = ((FragmentActivity) topActivity).getSupportFragmentManager();
            }
            // Non-fragment activities cannot host the dialog. An existing guide dialog under any
            // of these three tags also prevents a second one.
            if (supportFragmentManager == null
                    || supportFragmentManager.findFragmentByTag("vip_guide_dialog") != null
                    || supportFragmentManager.findFragmentByTag("sub_30_ok") != null
                    || supportFragmentManager.findFragmentByTag("vip_guide_main") != null
            ) {
                return;
            }

            // The time is stamped before the dialog is built, so the throttle applies even if
            // showing it fails.
            lastDialogTime = System.currentTimeMillis();

            String userName = null;
            User user = UserManager.getInstance().getUser();
            if (user != null && !TextUtils.isEmpty(user.getUserName())) {
                userName = user.getUserName();
            } else {
                // Falls back to a generic user label when there is no user or the name is empty.
                userName = MusicApplication.getInstance().getResources().getString(R.string.user);
            }
            
            VIPGuideDialogFragment dialog = VIPGuideDialogFragment
                    .newInstance(is30MinSub ? 8 : 12);

            String btnText = null;
            if (is30MinSub) {
                btnText = topActivity.getResources().getString(R.string.popupsub_wv_2);
                dialog.setPrimaryTitleRes(R.string.vip_guide_time_expired);
                String percent30 = topActivity.getResources().getString(R.string.popupvsub_t);
                // If formatting the title with the user name throws, the unformatted text is used
                // instead.
                try {
                    dialog.setTitle(String.format(percent30, userName));
                } catch (Exception e) {
                    dialog.setTitle(percent30);
                }
            } else {
                //need to subscribe
                btnText = topActivity.getString(R.string.renew_now);

                dialog.setTitleWithGravity(
                        topActivity.getString(R.string.vip_guide_subscription_expired_hint, userName),
                        Gravity.START
                        );
            }

            dialog.setMainButton(btnText,
                    new VIPGuideDialogFragment.ActionListener() {
                        @Override
                        public void onSelected(VIPGuideDialogFragment dialogFragment) {
                            // The first branch requests a rewarded ad; the other checks the
                            // subscription and opens the subscribe flow.
                            if (is30MinSub){
                                EvlTracker.getInstance().reportClick("POPUPSUBW_CLICK");
                                RewardAdManager2.getInstance().requestRewardedAd(topActivity, "lite-scene-guide-rewarded", null, -1);
                            } else {
                                NavigationUtils.checkSubscriptionAndOpen(topActivity, 0);
                            }
                        }
                    }).setDismissListener(listener);
            dialog.showFromActivity(topActivity);
            
            // An impression is reported only for the first dialog variant, and not checked against
            // whether it actually appeared.
            if (is30MinSub) EvlTracker.getInstance().reportImpress("POPUPSUBW_IMPRESS");
        }
    }

    /**
     * Last time any expiry dialog was attempted, in epoch ms. 0 means never in this process.
     */
    private static long lastDialogTime = 0L;

    /**
     * Formats expireTime as yyyy-MM-dd in getExpiryMessage.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public SubscriptionManager(String userId) {
        setUserId(userId);
    }

    /**
     * The countdown record is stored under this key plus "_" plus the user id.
     */
    private final String spKey = "key_sp_sub_record";//key_sp_sub_record_userId
    private String userId;

    /**
     * The head of the item list; a null value means no active subscription for the level and
     * countdown logic.
     */
    private SubItem currentSubItem;
    /**
     * Shared with CountdownThread: the loop runs only while this is false, so setting it true
     * stops the thread at its next check.
     */
    private boolean paused;
    private final Gson gson = new Gson();
    private CountdownThread countdownThread;

    private SubDetailInfo subDetailInfo;
    /**
     * End time of the last item, used for expiry messages.
     */
    private long expireTime;
    /**
     * recordStartTime is when the record was last saved. recordEndTime is the current item's end
     * time, a hard limit on restored remaining time.
     */
    private long recordStartTime;
    private long recordEndTime;

    /**
     * Preferences are read only when no info is held yet. If none is found, the older cache format
     * is migrated instead. A paused current item keeps its stored state without a countdown.
     */
    public void setUserId(String userId) {
        this.userId = userId;
        if (subDetailInfo == null) {
            String subInfoStr = PreferenceUtils.getString("key_sp_sub_info_" + userId, null);
            if (!TextUtils.isEmpty(subInfoStr)) {
                subDetailInfo = gson.fromJson(subInfoStr, SubDetailInfo.class);
            }
        }
        if (subDetailInfo == null) {
            restoreFromOldCache(userId);
            return;
        }
        List<SubItem> subItems = subDetailInfo.getSubItems();
        if (subItems == null || subItems.isEmpty()) return;
        currentSubItem = subItems.get(0);
        if (subItems.size() > 1) {
            expireTime = subItems.get(subItems.size() - 1).getEndTime();
        } else {
            expireTime = currentSubItem.getEndTime();
        }
        if (isPaused()) {
            return;
        }
        // Example: the record "1000_600000_5000000" read at now 61000 gives a gap of 60000,
        // leaving 540000 ms. Since now is before 5000000, that time is set and the countdown
        // resumes. Otherwise the item is treated as expired.
        String spContent = PreferenceUtils.getString(spKey + "_" + userId, null);
        if (!TextUtils.isEmpty(spContent)) {
            String[] spArr = spContent.split("_");
            long now = System.currentTimeMillis();
            recordStartTime = Long.parseLong(spArr[0]);
            long subRemainTime = Long.parseLong(spArr[1]);
            recordEndTime = Long.parseLong(spArr[2]);
            long gapTime = Math.max(0, now - recordStartTime);
            subRemainTime -= gapTime;
            if (now <= recordEndTime && subRemainTime > 0) {
                currentSubItem.setRemainTime(subRemainTime);
                startCountdown();
            } else {
                //The current subscription has expired, switch to the next
                advanceSubItem(subItems, true);
            }
        }
    }

    /**
     * Older format "start_remain" with an optional "_end". For example, start 0, remain 100000,
     * read at 40000 leaves 60000, so it still counts as active. It is not active if the stated end
     * has passed or nothing is left.
     */
    private void restoreFromOldCache(String userId) {
        String spContent = PreferenceUtils.getString("USER_SUB_RECORD_" + userId, null);
        if (!TextUtils.isEmpty(spContent)) {
            String[] arr = spContent.split("_");
            long now = System.currentTimeMillis();
            long startTime = Long.parseLong(arr[0]);
            long remainTime = Long.parseLong(arr[1]);
            boolean isVip = remainTime > 0;
            long endTime = 0;
            if (arr.length > 2) {
                endTime = Long.parseLong(arr[2]);
                if (now > endTime) {
                    isVip = false;
                }
            }

            remainTime -= Math.max(0, (now - startTime));
            isVip &= remainTime > 0;
            if (isVip) {
                subDetailInfo = SubDetailInfo.fromOldCacheOfSP(userId, 1, remainTime, endTime);
                if (subDetailInfo != null) {
                    List<SubItem> subItems = subDetailInfo.getSubItems();
                    if (subItems != null && subItems.size() > 0) {
                        currentSubItem = subItems.get(0);
                        expireTime = currentSubItem.getEndTime();
                        startCountdown();
                        //replace sub cache with new
                        String resultString = gson.toJson(subDetailInfo);
                        PreferenceUtils.putString("key_sp_sub_info_" + userId, resultString);
                    }
                }
            }
            //delete old cache
            PreferenceUtils.remove("USER_SUB_RECORD_" + userId);
            PreferenceUtils.remove("USER_SUB_INFO_" + userId);
            PreferenceUtils.remove("USER_SUB_RECORD_TYPE_" + userId);
            PreferenceUtils.remove("USER_SUB_RECORD_IS_TRIAL_" + userId);
        }
    }

    /**
     * With one or no items left, the subscription ends: a qualifying user gets the expiry dialog
     * and both references are cleared. Otherwise the first entry is removed from the passed list
     * and the next becomes current. Either way the state is persisted and the new level is posted.
     */
    private void advanceSubItem(List<SubItem> subItems, boolean showDialog) {
        if (subItems == null || subItems.size() <= 1) {
            if (is30MinSub()) {
                if (showDialog) {
                    MusicApplication.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showExpiredDialog(true, null);
                        }
                    }, 2000);
                } else {
                    showExpiredDialog(true, null);
                }
            }
            subDetailInfo = null;
            currentSubItem = null;
        } else {
            subItems.remove(0);
            currentSubItem = subItems.get(0);
        }
        persistState(userId);
        LiveEventBus.get("sub_status_change").post(getVipLevel());
    }

    /**
     * Stops the countdown loop and saves the current remaining-time record.
     */
    public synchronized void clearSubInfo() {
        paused = true;
        PreferenceUtils.remove("key_sp_sub_info_");
        saveRecord();
    }

    public int getSubGrade() {
        // A paused item reports grade 0, just like having no item.
        return currentSubItem != null && !currentSubItem.isPaused() ? currentSubItem.getSubGrade() : 0;
    }

    public int getSubTrialStatus() {
        return subDetailInfo != null ? subDetailInfo.getCurSubIsTrial() : 0;
    }

    public long getRemainTime() {
        return currentSubItem != null ? currentSubItem.getRemainTime() : 0;
    }

    public int getSubType() {
        return subDetailInfo != null ? subDetailInfo.getCurSubType() : 0;
    }

    /**
     * Maps grade 200 to level 1 and grade 100 to level 2. Any other grade, a paused item or no
     * item gives 0.
     */
    public int getVipLevel() {
        if (currentSubItem != null && !currentSubItem.isPaused()) {
            if (currentSubItem.getSubGrade() == 200) {
                return 1;
            } else if (currentSubItem.getSubGrade() == 100) {
                return 2;
            }
        }
        return 0;
    }

    public SubDetailInfo getSubDetailInfo() {
        return subDetailInfo;
    }

    /**
     * Returns null for a destroyed activity or the first dialog variant. If the user is no longer
     * VIP and expireTime passed less than 7 days ago (604,800,000 ms), it returns the expired
     * text. For example, 2 days ago returns it and 8 days ago falls through. An active level
     * returns the expiry date as yyyy-MM-dd.
     */
    public String getExpiryMessage(Activity activity) {
        if (ImageLoader.isContextDestroyed(activity)) {
            return null;
        }
        if (is30MinSub()) return null;
        //still not vip
        if (getVipLevel() == 0 && expireTime > 0) {
            long dis = System.currentTimeMillis() - expireTime;
            if (dis > 0 && dis < 1000 * 60 * 60 * 24 * 7) {
                return activity.getResources().getString(R.string.your_subscription_has_expired);
            }
        }
        if (currentSubItem != null && expireTime > 0 && getVipLevel() != 0) {
            return activity.getResources().getString(R.string.your_subscription_will_expire_on)
                    + " " + dateFormat.format(expireTime) + ".";
        }
        return null;
    }

    public String getUserId() {
        return this.userId;
    }

    // Record format: saveTime_remainTime_endTime
    private void saveRecord() {
        recordStartTime = System.currentTimeMillis();
        if (this.currentSubItem != null) {
            String sb = recordStartTime + "_" +
                    currentSubItem.getRemainTime() + "_" +
                    recordEndTime;
            PreferenceUtils.putString(spKey + "_" + userId, sb);
        }
    }

    public boolean is30MinSub() {
        return this.currentSubItem != null && this.currentSubItem.is30MinSub();
    }

    public boolean isAutoRenewing2() {
        return subDetailInfo != null &&
                subDetailInfo.getGpSub() != null &&
                this.subDetailInfo.getGpSub().isAutoRenewing();
    }

    public boolean isPaused() {
        return this.currentSubItem != null && currentSubItem.isPaused();
    }

    /**
     * Sums remaining milliseconds over all items against 3 days, 259,200,000 ms, computed in long.
     * For example, items with 2 days and 1.5 days left pass.
     */
    public boolean hasEnoughRemaining() {
        long days = 0;
        if (subDetailInfo != null){
            List<SubItem> subItems = subDetailInfo.getSubItems();
            if (subItems != null && subItems.size() > 0){
                for (SubItem subItem : subItems) {
                    days += subItem.getRemainTime();
                }
            }
        }
        return days >= 3L * 24 * 60 * 60 * 1000;
    }

    public void update(SubDetailInfo subDetailInfo, String userId) {
        updateSubInfo(subDetailInfo, userId, false);
    }

    //updateEnforcedly，是否强制通知刷新Ui
    public void updateSubInfo(SubDetailInfo subDetailInfo, String userId, boolean updateEnforcedly) {
        boolean changed = true;
        this.subDetailInfo = subDetailInfo;
        if (subDetailInfo == null || subDetailInfo.getSubItems() == null || subDetailInfo.getSubItems().size() <= 0) {
            boolean hasSub = currentSubItem != null;
            if (is30MinSub()) {
                showExpiredDialog(true, null);
            }
            currentSubItem = null;
            changed = hasSub;
        } else {
            SubItem subItem = subDetailInfo.getSubItems().get(0);
            if (currentSubItem != null && currentSubItem.getSubGrade() == subItem.getSubGrade() &&
                    currentSubItem.getSubType() == subItem.getSubType() &&
                    currentSubItem.isPaused() == subItem.isPaused()) {
                changed = false;
            }
            currentSubItem = subItem;
        }
        persistState(userId);
        if (changed || updateEnforcedly) {
            LiveEventBus.get("sub_status_change").post(getVipLevel());
        }
    }

    /**
     * No info or item means no countdown: the thread reference and times are cleared. Otherwise, a
     * paused item writes zero VIP, type and trial values into the info before it is saved, and an
     * active item writes its own. The info is then written or removed, the record saved, and
     * either the audio downgraded or the countdown (re)started.
     */
    private void persistState(String userId) {
        if (subDetailInfo == null || currentSubItem == null) {
            paused = true;
            countdownThread = null;
            recordEndTime = 0;
            expireTime = 0;
        } else {
            List<SubItem> subItems = subDetailInfo.getSubItems();
            if (subItems != null && subItems.size() > 0) {
                expireTime = subItems.get(subItems.size() - 1).getEndTime();
            }
            recordEndTime = currentSubItem.getEndTime();
            if (currentSubItem.isPaused()) {
                subDetailInfo.setIsVip(0);
                subDetailInfo.setCurSubType(0);
                subDetailInfo.setCurSubIsTrial(0);
            } else {
                subDetailInfo.setIsVip(getVipLevel());
                subDetailInfo.setCurSubType(currentSubItem.getSubType());
                subDetailInfo.setCurSubIsTrial(currentSubItem.getIsTrial());
            }
        }
        if (subDetailInfo == null) {
            PreferenceUtils.remove("key_sp_sub_info_" + userId);
        } else {
            String resultString = gson.toJson(subDetailInfo);
            PreferenceUtils.putString("key_sp_sub_info_" + userId, resultString);
        }
        saveRecord();
        if (currentSubItem == null) {
            resetAudioLevel();
        } else {
            startCountdown();
        }
    }

    /**
     * The first item variant always gets the audio downgrade and counts down whenever it is not
     * paused. Other items count only when between 0 and 24 hours remain: 5 hours left starts the
     * thread, 3 days left stops it.
     */
    private void startCountdown() {
        if (is30MinSub()) {
            resetAudioLevel();
        }

        boolean shouldCountdown;
        if (is30MinSub()) {
            shouldCountdown = !isPaused();
        } else {
            shouldCountdown = currentSubItem != null &&
                    currentSubItem.getRemainTime() > 0 &&
                    currentSubItem.getRemainTime() < 24 * 60 * 60 * 1000;
        }
        if (shouldCountdown) {
            paused = false;
            // A thread is started only if none is referenced. Clearing the reference when stopping
            // lets a later start create a fresh thread while the old loop exits on paused.
            if (countdownThread == null) {
                countdownThread = new CountdownThread();
                countdownThread.start();
            }
        } else {
            paused = true;
            countdownThread = null;
        }
    }

    /**
     * Ticks about once a second: it lowers the remaining time by 1000, forwards the value to
     * SubCountdownManager, and advances at zero without the dialog delay. Exceptions are swallowed
     * so the loop keeps running.
     */
    class CountdownThread extends Thread {

        @Override
        public void run() {
            while (!paused) {
                try {
                    Thread.sleep(1000);
                    if (!paused) {
                        if (currentSubItem != null) {
                            long time = currentSubItem.getRemainTime() - 1000;
                            currentSubItem.setRemainTime(time);

                            SubCountdownManager.getInstance().update(time);

                            Object extra = time + "";
                        }
                        if (currentSubItem == null || currentSubItem.getRemainTime() <= 0) {
                            advanceSubItem(subDetailInfo != null ? subDetailInfo.getSubItems() : null, false);
                        }
                    }
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Drops both the audio level, which defaults to "md" when unset, and the music quality from
     * "hd" to "md". Other values are left unchanged.
     */
    private void resetAudioLevel() {
        if ("hd".equals(QualityPrefs.getString("audioLevel", "md"))) {
            QualityPrefs.setAudioLevel("md");
        }
        if ("hd".equals(QualityPrefs.getMusicQuality())) {
            QualityPrefs.setMusicQuality("md");
        }
    }
}
