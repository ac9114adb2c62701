/*
 * Turns each paid-impression callback from the Google Mobile Ads SDK into revenue reports, and
 * keeps a per-slot history of eCPM values in preferences. bindPaidEventListener attaches a
 * listener whose events go to reportImpressionRevenue. That method reports the single impression,
 * then feeds the rounded value into two preference-backed running totals: a small running sum that
 * is flushed at 0.01, and a daily total that is checked against five tiers. saveHistoryEcpm
 * appends timestamped entries that getHistoryEcpm later trims and turns into an average or a
 * maximum. Both history methods share ecpmHistoryCache.
 */
package app.ads;

import android.text.TextUtils;

import com.obrerel.biz.adc.AdcManager;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.model.net.TaichiThresholdCPA;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import ads3.AbstractAdHandler;
import analytics.AppEventTracker;
import prefs.PreferenceUtils;

public class AdRevenueTracker {

    /**
     * Keyed by ad space name; it holds the same JSONArray instance that both getHistoryEcpm and
     * saveHistoryEcpm trim and append to in place, for the life of the process.
     */
    private static final Map<String, JSONArray> ecpmHistoryCache = new HashMap<>();

    /**
     * 为支持的广告对象绑定收益回调
     */
    public static void bindPaidEventListener(Object ad, AbstractAdHandler handler) {
        // The listener captures handler, so every paid event from this ad is reported against that
        // handler's response id.
        OnPaidEventListener listener = new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                reportImpressionRevenue(handler, adValue);
            }
        };

        // The checks run in this order, and an object of any other type gets no listener.
        if (ad instanceof AppOpenAd) {
            ((AppOpenAd) ad).setOnPaidEventListener(listener);
        } else if (ad instanceof RewardedInterstitialAd) {
            ((RewardedInterstitialAd) ad).setOnPaidEventListener(listener);
        } else if (ad instanceof NativeAd) {
            ((NativeAd) ad).setOnPaidEventListener(listener);
        } else if (ad instanceof InterstitialAd) {
            ((InterstitialAd) ad).setOnPaidEventListener(listener);
        } else if (ad instanceof RewardedAd) {
            ((RewardedAd) ad).setOnPaidEventListener(listener);
        } else if (ad instanceof AdView) {
            ((AdView) ad).setOnPaidEventListener(listener);
        } else if (ad instanceof AdManagerAdView) {
            ((AdManagerAdView) ad).setOnPaidEventListener(listener);
        } else {
            new StringBuilder().append("onPaidEvent: type error").append(ad);
        }
    }

    private static void reportImpressionRevenue(AbstractAdHandler handler, AdValue adValue) {
        try {
            // The SDK reports micros, so 1234567 becomes 1.234567.
            double valueRevenue = adValue.getValueMicros() / (double) 1000000;
            BigDecimal bd = new BigDecimal(valueRevenue);
            // Rounds half-up to 7 places and drops trailing zeros, so 0.00150000 becomes "0.0015"
            // when printed plainly.
            bd = bd.setScale(7, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();

            String revenue = bd.toPlainString();
            AdEventReporter.reportImpressRevenue("AD_IMPRESS_REVENUE",
                    handler, revenue, adValue.getCurrencyCode(), String.valueOf(adValue.getPrecisionType()));

            String impressAdId = null;
            // With a null handler the impression id stays null and is passed on as null to both
            // totals.
            if (handler != null) {
                impressAdId = handler.getResponseId();
            }

            // Both totals are given the rounded value rather than the raw double.
            accumulateTotalRevenue(bd.doubleValue(), impressAdId);
            checkOneDayCpaThreshold(bd.doubleValue(), impressAdId);
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends one event to two reporters: the total-revenue tracker and the threshold reporter,
     * which also gets the threshold and the impression id.
     */
    private static void trackAdEvent(String key, String valueRevenue, String thresholdValue, String impressAdId) {
        AppEventTracker.reportTotalAdsRevenue(key, valueRevenue);
        AdEventReporter.reportThreshold(key, valueRevenue, thresholdValue, impressAdId);
    }


    public static void checkOneDayCpaThreshold(double revenue, String impressAdId) {
        double totalAdLtv = 0.0;
        // The first call of a new day records the timestamp and resets the day's total, the last
        // reported total and all five tier flags, so totalAdLtv starts from 0.
        if (!AppEventTracker.wasReportedToday("oneDayCPA")) {
            AppEventTracker.reportTimestamp("oneDayCPA");
            PreferenceUtils.remove("current_report_revenue");
            PreferenceUtils.remove("ad_oneday_Revenue");
            for (int i = 1; i <= 5; i++) {
                String sKey = "AdLTV_OneDay_Top$Percent".replace("$", String.valueOf(i * 10));
                PreferenceUtils.putBoolean(sKey, false);
            }
        } else {
            totalAdLtv = PreferenceUtils.getDouble("ad_oneday_Revenue", 0.0);
        }
        totalAdLtv += revenue;
        PreferenceUtils.putDouble("ad_oneday_Revenue", totalAdLtv);
        String thresholdJson = PreferenceUtils.getString("taichiThresholdCPA", "");
        // The day's total is stored before this check, so it keeps growing even when no thresholds
        // have been saved.
        if (TextUtils.isEmpty(thresholdJson)) return;
        TaichiThresholdCPA cpa = new Gson().fromJson(thresholdJson, TaichiThresholdCPA.class);
        // Index 0 holds the Top50 tier and index 4 the Top10 tier, which matches index = (5 - i) *
        // 10 below. A missing or unparsable value becomes 0.0, and a tier at 0.0 can never fire
        // because currentReportRevenue < 0 is false.
        double[] thresholds = {
                parseDoubleSafe(cpa.getAdLTVOneDayTop50Percent()),
                parseDoubleSafe(cpa.getAdLTVOneDayTop40Percent()),
                parseDoubleSafe(cpa.getAdLTVOneDayTop30Percent()),
                parseDoubleSafe(cpa.getAdLTVOneDayTop20Percent()),
                parseDoubleSafe(cpa.getAdLTVOneDayTop10Percent())
        };
        // This is read once before the loop and not refreshed, so one large impression can cross
        // several tiers in a single call. With tiers 0.1 and 0.2 and a total going from 0.05 to
        // 0.25, both Top50 and Top40 fire.
        double currentReportRevenue = PreferenceUtils.getDouble("current_report_revenue", 0.0);
        for (int i = 0; i < 5; i++) {
            int index = (5 - i) * 10;
            String sKey = "AdLTV_OneDay_Top$Percent".replace("$", String.valueOf(index));
            // A tier whose flag is already set today is never reported again until the daily
            // reset.
            if (PreferenceUtils.getBoolean(sKey, false)) {
                continue;
            }
            if (currentReportRevenue < thresholds[i] && totalAdLtv >= thresholds[i]) {
                BigDecimal bd2 = new BigDecimal(totalAdLtv);
                bd2 = bd2.setScale(7, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
                BigDecimal bb2 = new BigDecimal(thresholds[i]);
                bb2 = bb2.setScale(7, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
                trackAdEvent(sKey, bd2.toPlainString(), bb2.toPlainString(), impressAdId);
                PreferenceUtils.putDouble("current_report_revenue", totalAdLtv);
                PreferenceUtils.putBoolean(sKey, true);
            }
        }
    }

    /**
     * Adds each impression to a stored running sum and reports once it reaches 0.01. For example,
     * 0.004 followed by 0.007 gives 0.011, which is reported as "0.011", and then the key is
     * removed, so the next read starts again from 0.0.
     */
    private static void accumulateTotalRevenue(double revenue, String impressAdId) {
        double totalAdRevenue = PreferenceUtils.getDouble("adRevenue", 0.0);
        totalAdRevenue += revenue;
        if (totalAdRevenue >= 0.01) {
            BigDecimal bd = new BigDecimal(totalAdRevenue);
            bd = bd.setScale(7, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
            String valueRevenue = bd.toPlainString();
            String valueUSD = String.valueOf(0.01);
            trackAdEvent("Total_Ads_Revenue_001", valueRevenue, valueUSD, impressAdId);
            PreferenceUtils.remove("adRevenue");
        } else {
            PreferenceUtils.putDouble("adRevenue", totalAdRevenue);
        }
    }

    /**
     * Returns 0.05 in test mode. Otherwise it returns 0 when the slot has no history, or a value
     * from the entries of the last seven days.
     */
    public static float getHistoryEcpm(AdSpace adSpace) {
        if (AdcManager.isTestMode()) {
            return 0.05f;
        }
        JSONArray resultArray = null;
        float result = 0.0F;
        // On a cache miss the array is parsed from preferences. A parsed array is not put into the
        // cache here; only the new empty one is.
        resultArray = ecpmHistoryCache.get(adSpace.getSpaceName());
        if (resultArray == null) {
            String his = PreferenceUtils.getString("his_ecpm_" + adSpace.getSpaceName(), null);
            if (!TextUtils.isEmpty(his)) {
                try {
                    resultArray = new JSONArray(his);
                } catch (JSONException e) {
                }
            }
        }
        if (resultArray == null) {
            resultArray = new JSONArray();
            ecpmHistoryCache.put(adSpace.getSpaceName(), resultArray);
            return 0;
        } else {
            int ecpmCalculationCount = adSpace.getEcpmCalculationCount();
            int realSize = resultArray.length();
            // Drops the oldest entries until at most ecpmCalculationCount remain, then saves the
            // trimmed array.
            if (realSize > ecpmCalculationCount) {
                int abandonSize = realSize - ecpmCalculationCount;
                // 丢弃最早的记录
                for (int i = 0; i < abandonSize; i++) {
                    resultArray.remove(0);
                }
                PreferenceUtils.putString("his_ecpm_" + adSpace.getSpaceName(), resultArray.toString());
            }
        }
        if (resultArray.length() > 0) {
            try {
                float totalEcpm = 0.0F;
                float maxEcpm = 0.0F;
                int sizeRevenueInValidPeriod = 0;
                for (int i = 0; i < resultArray.length(); i++) {
                    String content = resultArray.getString(i);
                    // Each entry has the form "millis_revenue", as written by saveHistoryEcpm.
                    String[] arrays = content.split("_");
                    long randomTime = Long.parseLong(arrays[0]);
                    float revenue = Float.parseFloat(arrays[1]);
                    // Only entries younger than seven days count toward the sum, the maximum and
                    // the count.
                    if (System.currentTimeMillis() - randomTime < 7 * 24 * 60 * 60 * 1000L) {
                        sizeRevenueInValidPeriod++;
                        totalEcpm += revenue;
                        maxEcpm = Math.max(maxEcpm, revenue);
                    }
                }
                if (totalEcpm > 0.0F && sizeRevenueInValidPeriod > 0) {
                    // The space setting chooses the mean of the recent entries or their maximum,
                    // and the result is multiplied by 1000. For example, entries 0.002 and 0.004
                    // give 3.0 as a mean, or 4.0 as a maximum.
                    result = adSpace.isEcpmAverageMethod() ? totalEcpm / sizeRevenueInValidPeriod : maxEcpm;
                    result *= 1000;
                }
            } catch (Exception e) {
            }
        }
        new StringBuilder().append("getHistoryEcpm-->adSpaceName = ").append(adSpace.getSpaceName()).append(", resultArray = ").append(resultArray).append(", result history ecpm = ").append(result);

        // Any positive result below 0.01 is raised to 0.01. Zero stays zero.
        return result > 0f && result < 0.01d ? 0.01f : result;
    }

    /**
     * Turns null or unparsable text into 0.0 instead of throwing.
     */
    private static double parseDoubleSafe(String val) {
        try {
            return Double.parseDouble(val);
        } catch (Exception ignored) {
            return 0.0;
        }
    }

    /**
     * A null argument stores null under the key, and checkOneDayCpaThreshold then returns early
     * because the string is empty.
     */
    public static void saveThresholdCpa(TaichiThresholdCPA taichiThresholdCPA) {
        if (taichiThresholdCPA == null) {
            PreferenceUtils.putString("taichiThresholdCPA", null);
        } else {
            PreferenceUtils.putString("taichiThresholdCPA", new Gson().toJson(taichiThresholdCPA));
        }
    }

    public static void saveHistoryEcpm(AdSpace adSpace, String revenue) {
        int ecpmCalculationCount = adSpace.getEcpmCalculationCount();
        // Nothing is recorded when history is disabled for the space or when the keep count is
        // zero or negative.
        if (!adSpace.isHistoryEcpmEnable() || ecpmCalculationCount <= 0) {
            return;
        }
        try {
            // A revenue of zero or less is not stored. A string that fails to parse is caught here
            // and falls through to be stored.
            if (Float.parseFloat(revenue) <= 0.0F) {
                new StringBuilder().append("Save history ecpm failed, adSpaceName = ").append(adSpace.getSpaceName()).append(", revenue = ").append(revenue);
                return;
            }
        } catch (Exception e) {
        }
        JSONArray resultArray = null;
        resultArray = ecpmHistoryCache.get(adSpace.getSpaceName());
        if (resultArray == null) {
            String his = PreferenceUtils.getString("his_ecpm_" + adSpace.getSpaceName(), null);
            if (!TextUtils.isEmpty(his)) {
                try {
                    resultArray = new JSONArray(his);
                } catch (JSONException e) {
                }
            }
        }
        if (resultArray == null) {
            resultArray = new JSONArray();
            ecpmHistoryCache.put(adSpace.getSpaceName(), resultArray);
        }
        int realSize = resultArray.length();
        // Trims so that the array holds ecpmCalculationCount - 1 entries before the append. For
        // example, with a count of 3 and 5 stored entries, abandonSize is 2 and the loop removes 3
        // entries, so 3 remain after the new one is added.
        if (realSize > 0 && realSize >= ecpmCalculationCount) {
            if (realSize == ecpmCalculationCount) {
                resultArray.remove(0);
            } else {
                int abandonSize = realSize - ecpmCalculationCount;
                // 丢弃最早的记录，为新记录腾出位置
                for (int i = 0; i <= abandonSize; i++) {
                    resultArray.remove(0);
                }
            }
        }
        try {
            // The entry is stamped with the current time, and this timestamp is what the seven-day
            // window in getHistoryEcpm is measured against.
            resultArray.put(System.currentTimeMillis() + "_" + revenue);
            PreferenceUtils.putString("his_ecpm_" + adSpace.getSpaceName(), resultArray.toString());
        } catch (Exception e) {
        }
        new StringBuilder().append("Save history ecpm success, adSpaceName = ").append(adSpace.getSpaceName()).append(", resultArray = ").append(resultArray);
    }
}
