/*
 * Decides whether to show a subscription guide dialog after an interstitial ad closes or after a
 * close button is tapped. It keeps a count of each event per formatted date in preferences, and
 * caches a remote guide config as JSON. showGuideIfNeeded is the entry point: it first records the
 * event, then asks the matching rule whether to show the dialog. In test mode the rule fires only
 * on the first event of the date; otherwise the config decides. On the close-button path, the
 * subscribe scene opens whenever the dialog is not shown.
 */
package com.obrerel.biz.sub;

import android.app.Activity;
import android.text.TextUtils;

import com.obrerel.biz.adc.AdcManager;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.util.TimeUtils;
import com.obrerel.model.net.SubEntryGuideConfig;
import com.obrerel.ui.guide.ControllerActivity;
import com.obrerel.ui.mall.control.WebManager;
import com.google.gson.Gson;
import com.galviza.obrerel.lite.R;

import app.net.HostConfig;
import app.manager.ActivityStack;
import prefs.PreferenceUtils;
import app.evl.tracking.EvlTracker;

public class AdSubGuideManager {

    /**
     * The key fields declared below are already assigned when this body runs, because field
     * initializers run before the constructor body. A missing date string means the first record
     * call will reset its counter to 1.
     */
    private AdSubGuideManager() {
        interShowTimes = PreferenceUtils.getInt(interShowTimesKey, 0);
        btnCloseTimes = PreferenceUtils.getInt(btnCloseTimesKey, 0);
        interShowDate = PreferenceUtils.getString(interShowDateKey, null);
        btnCloseDate = PreferenceUtils.getString(btnCloseDateKey, null);
        String configStr = PreferenceUtils.getString(configKey, null);
        if (!TextUtils.isEmpty(configStr)) {
            try {
                // A malformed cached config is dropped. It leaves config null, so outside test
                // mode neither rule will show the dialog.
                config = new Gson().fromJson(configStr, SubEntryGuideConfig.class);
            } catch (Exception e) {
                //ignore
            }
        }
    }

    /**
     * Holder idiom: the single instance, and so the preference reads in the constructor, happen on
     * the first getInstance call, under the JVM's class-initialization locking.
     */
    private static class InstanceHolder {
        private static final AdSubGuideManager instance = new AdSubGuideManager();
    }

    public static AdSubGuideManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * A non-empty configured link is appended to the web base URL. Without config or a link, a
     * fixed SubCenter path with the noAds scene is used instead.
     */
    private String getSubEntryUrl() {
        if (config != null) {
            String link = config.getLink();
            if (!TextUtils.isEmpty(link)) {
                return HostConfig.webBaseUrl + link;
            }
        }
        return HostConfig.webBaseUrl
                + "/SubCenter/?version=265&bp_bgc=000000&bp_wvt=1&bp_noc=2" +
                "&subSceneType=noAds";//no ads subscribe scene as default;
    }

    /**
     * A null config is ignored so the cached one survives. The stored JSON is what the constructor
     * parses on the next start.
     */
    public void setConfig(SubEntryGuideConfig config) {
        if (config == null) return;
        this.config = config;
        PreferenceUtils.putString(configKey, new Gson().toJson(config));
    }

    private final String configKey = "sub_entry_guide_config";

    private final String interShowTimesKey = "inter_show_times";
    private final String btnCloseTimesKey = "btn_close_times";

    private int interShowTimes;
    private int btnCloseTimes;

    private SubEntryGuideConfig config;

    private final String interShowDateKey = "inter_show_date";
    private final String btnCloseDateKey = "btn_close_date";
    private String interShowDate;
    private String btnCloseDate;

    /**
     * Counts interstitial closes per date. If the stored date matches today, for example a count
     * of 2 becomes 3. A new date restarts the count at 1 and stores that date. The count is
     * persisted on every call.
     */
    private void recordInterShow() {
        String now = TimeUtils.formatDate(System.currentTimeMillis());
        if (TextUtils.equals(interShowDate, now)) {
            interShowTimes++;
        } else {
            interShowTimes = 1;
            interShowDate = now;
            PreferenceUtils.putString(interShowDateKey, interShowDate);
        }
        PreferenceUtils.putInt(interShowTimesKey, interShowTimes);
    }

    private void recordBtnClose() {
        String now = TimeUtils.formatDate(System.currentTimeMillis());
        if (TextUtils.equals(btnCloseDate, now)) {
            btnCloseTimes++;
        } else {
            btnCloseTimes = 1;
            btnCloseDate = now;
            PreferenceUtils.putString(btnCloseDateKey, btnCloseDate);
        }
        PreferenceUtils.putInt(btnCloseTimesKey, btnCloseTimes);
    }

    /**
     * true means an interstitial ad closed; false means a close button was tapped. Nothing is
     * recorded while ControllerActivity is on top or the app is in the background.
     */
    public void showGuideIfNeeded(boolean intersAd) {
        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        if (topActivity instanceof ControllerActivity) {
            return;
        }
        if (!MusicApplication.getInstance().isInForeground()) {
            return;
        }
        if (intersAd) {
            recordInterShow();
            // On this path a dialog that fails to show leads to nothing else, unlike the
            // close-button path below.
            if (shouldShowOnInterAdClosed()) {
                showGuideDialog(topActivity);
            }
        } else {
            recordBtnClose();
            if (shouldShowOnBtnClose()) {
                if (!showGuideDialog(topActivity)) {
                    SubscriptionManager2.openSubscribeScene(topActivity, 13);
                }
            } else {
                SubscriptionManager2.openSubscribeScene(topActivity, 13);
            }
        }
    }

    /**
     * In test mode only the first event of the date qualifies, for example count 1 shows and count
     * 2 does not.
     */
    private boolean shouldShowOnInterAdClosed() {
        if (AdcManager.isTestMode()) {
            return interShowTimes == 1;
        }
        return config != null && config.showTipDialogWhenIntersAdClosed(interShowTimes);
    }

    private boolean shouldShowOnBtnClose() {
        if (AdcManager.isTestMode()) {
            return btnCloseTimes == 1;
        }
        return config != null && config.shouldTipDialogWhenBtnCloseClicked(btnCloseTimes);
    }

    /**
     * Returns whether showFromActivity reported the dialog as shown, and reports an impression
     * only in that case. The target URL is built at click time, so a config set while the dialog
     * is open is still used.
     */
    private boolean showGuideDialog(Activity activity) {
        boolean shown = VIPGuideDialogFragment.newInstance(21)
                .setTitle(activity.getResources().getString(R.string.subguidetitle))
                .setMainButton(activity.getResources().getString(R.string.subguidecta), new VIPGuideDialogFragment.ActionListener() {
                    @Override
                    public void onSelected(VIPGuideDialogFragment dialogFragment) {
                        String subEntryUrl = getSubEntryUrl();
                        WebManager.goToWebViewWithHtmlJS(activity, subEntryUrl);
                        EvlTracker.getInstance().reportClick("ADSUBGUIDE_CLICK");
                    }
                }).showFromActivity(activity);
        if (shown) {
            EvlTracker.getInstance().reportImpress("ADSUBGUIDE_IMPRESS");
        }
        return shown;
    }
}
