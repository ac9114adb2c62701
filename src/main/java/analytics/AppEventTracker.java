/*
 * Turns app actions such as plays, downloads, sign-ups, ad views and revenue into analytics events
 * and hands them to ThirdPartyEventReporter. Most methods build a map from SDK key ("Firebase",
 * "Appsflyer", "Facebook") to the event name that SDK should receive, plus an optional map of
 * extra parameters. Only SDKs named in that map get the event. Simple actions pass one name that
 * is used for all three SDKs. The static AtomicInteger fields hold per-event daily counts that
 * reportCounted advances for the life of the process, and report points decide which counts are
 * actually sent.
 */
package analytics;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends various app events to AppsFlyer, Firebase and Facebook
 * through {@link ThirdPartyEventReporter}.
 */

public class AppEventTracker {

    /**
     * Per-event daily counters passed to ThirdPartyEventReporter.reportCounted. Each starts at 0,
     * which there means the count has to be reloaded from preferences. Each counter is paired with
     * a single event name, so its memory count and its stored count form one series.
     */
    private static AtomicInteger playBpSongCounter = new AtomicInteger(0);
    private static AtomicInteger nPlayBpSongCounter = new AtomicInteger(0);
    private static AtomicInteger ndPlayBpSongCounter = new AtomicInteger(0);
    private static AtomicInteger downloadBpSongCounter = new AtomicInteger(0);
    private static AtomicInteger impressAdCounter = new AtomicInteger(0);
    private static AtomicInteger clickAdCounter = new AtomicInteger(0);


    public static void reportClickAd() {
        // Sends click_ad1 and click_ad3 on the first and third click of the day. Later clicks hit
        // the last report point, 3, and return early until the next day.
        ThirdPartyEventReporter.reportCounted("click_ad", clickAdCounter, new int[]{1, 3});
    }

    public static void reportImpressAd() {
        // With report points 1, 5 and 9, only impress_ad1, impress_ad5 and impress_ad9 go out. The
        // 2nd to 4th and 6th to 8th impressions of the day are counted but not sent.
        ThirdPartyEventReporter.reportCounted("impress_ad", impressAdCounter, new int[]{1, 5, 9});
    }

    /**
     * The same itemType is the event name for all three SDKs.
     */
    public static void reportTotalAdsRevenue(String itemType, String revenue) {
        Map<String, String> stdEventMap = new HashMap<>();
        stdEventMap.put("Firebase", itemType);
        stdEventMap.put("Appsflyer", itemType);
        stdEventMap.put("Facebook", itemType);

        Map<String, Object> extParams = new HashMap<>();
        // Only this item type carries the revenue. Because revenue is a String, it reaches
        // Firebase and Facebook as a string parameter, not a double.
        if (TextUtils.equals("Total_Ads_Revenue_001", itemType)) {
            extParams.put("value", revenue);
        }

        ThirdPartyEventReporter.reportWithParams(stdEventMap, extParams);
    }

    public static void reportComment() {
        ThirdPartyEventReporter.report("comment");
    }

    public static void reportCreatePlaylist() {
        ThirdPartyEventReporter.report("create_playlist");
    }

    public static void reportNdownload(boolean isPaied) {
        // Unpaid downloads send nothing and do not advance the count. Paid ones report
        // ndownload_bpsong1, 4 and 9 on those counts of the day.
        if (isPaied) {
            ThirdPartyEventReporter.reportCounted("ndownload_bpsong", downloadBpSongCounter, new int[]{1, 4, 9});
        }
    }

    public static void reportDownload(String payType, String downloadType, boolean autoDownload) {
        // Any pay type other than MUSIC, VIDEO or EPISODE returns without reporting.
        if(!payType.equals("MUSIC")
                && !payType.equals("VIDEO")
                && !payType.equals("EPISODE")) {
            return;
        }
        Map<String, String> stdEventMap = new HashMap<>();

        // MUSIC goes to AppsFlyer and Firebase, while podcasts and videos go to Firebase only,
        // because only keys present in this map are sent.
        if (TextUtils.equals(payType, "MUSIC")) {
            stdEventMap.put("Appsflyer", "download_music");
            stdEventMap.put("Firebase", "download_music");
        } else if (TextUtils.equals(payType, "EPISODE")) {
            stdEventMap.put("Firebase", "download_podcast");
        } else if (TextUtils.equals(payType, "VIDEO")) {
            stdEventMap.put("Firebase", "download_video");
        }

        Map<String, Object> extParams = new HashMap<>();
        if(!TextUtils.isEmpty(downloadType)) {
            extParams.put("quality", downloadType);
        }
        // Past the early return, payType is always one of the three names, so item_type is always
        // present.
        if(!TextUtils.isEmpty(payType)) {
            extParams.put("item_type", payType);
        }
        // is_sync is sent as the string t or f rather than as a boolean.
        if (autoDownload) {
            extParams.put("is_sync", "t");
        } else {
            extParams.put("is_sync", "f");
        }

        ThirdPartyEventReporter.reportWithParams(stdEventMap, extParams);
    }

    public static void reportFavourite() {
        ThirdPartyEventReporter.report("favourite");
    }

    /**
     * Delegates to the reporter's per-day check, which reads the in-memory time first and falls
     * back to preferences.
     */
    public static boolean wasReportedToday(String event) {
        return ThirdPartyEventReporter.wasReportedToday(event);
    }

    public static void reportLogin() {
        Map<String, String> stdEventMap = new HashMap<>();
        stdEventMap.put("Firebase", "login");
        stdEventMap.put("Appsflyer", "login");
        stdEventMap.put("Facebook", "CompleteLogin");
        ThirdPartyEventReporter.reportWithParams(stdEventMap);
    }

    public static void reportScreen(Activity activity) {
        Map<String, String> stdEventMap = new HashMap<>();
        // The Firebase event name carries the simple class name, for example
        // z_screen_MainActivity, while activity_name holds the fully qualified name. Only Firebase
        // receives this event.
        stdEventMap.put("Firebase", "z_screen_" + activity.getClass().getSimpleName());

        Map<String, Object> extParams = new HashMap<>();
        extParams.put("activity_name", activity.getClass().getName());

        ThirdPartyEventReporter.reportWithParams(stdEventMap, extParams);
    }

    public static void reportCost() {
        ThirdPartyEventReporter.report("cost");
    }

    public static void reportPlay(String seekPointPolicy, boolean isAd) {
        Map<String, String> stdEventMap = new HashMap<>();

        // lp plays send only the third-party play events. Any other policy sends the bp play
        // events and advances play_bpsong. Non-ad plays with policy p or op also advance
        // nplay_bpsong or ndplay_bpsong, and other policies advance neither.
        if (TextUtils.equals("lp", seekPointPolicy)) {
            stdEventMap.put("Firebase", "play_3rd_music30");
            stdEventMap.put("Appsflyer", "play_3rd_music30");
            stdEventMap.put("Facebook", "3rdSongPlay30");
            ThirdPartyEventReporter.reportWithParams(stdEventMap);
        } else {
            stdEventMap.put("Firebase", "play_bp_music30");
            stdEventMap.put("Appsflyer", "play_bp_music30");
            stdEventMap.put("Facebook", "BPSongPlay30");
            ThirdPartyEventReporter.reportWithParams(stdEventMap);

            ThirdPartyEventReporter.reportCounted("play_bpsong", playBpSongCounter, new int[]{1, 2, 7});
            if (!isAd) {
                if (TextUtils.equals("p", seekPointPolicy)) {
                    ThirdPartyEventReporter.reportCounted("nplay_bpsong", nPlayBpSongCounter, new int[]{1, 4, 8});
                } else if (TextUtils.equals("op", seekPointPolicy)) {
                    ThirdPartyEventReporter.reportCounted("ndplay_bpsong", ndPlayBpSongCounter, new int[]{1, 4, 9});
                }
            }
        }
    }

    public static void reportPlayStart(String playType, String downloadType, String payType) {

        Map<String, String> stdEventMap = new HashMap<>();

        // If payType matches none of the three names, the event map stays empty and no SDK
        // receives anything, though the parameters are still built.
        if (TextUtils.equals(payType, "EPISODE")) {
            stdEventMap.put("Firebase", "play_podcast");
        } else if (TextUtils.equals(payType, "MUSIC")) {
            stdEventMap.put("Firebase", "play_music");
        } else if (TextUtils.equals(payType, "VIDEO")) {
            stdEventMap.put("Firebase", "play_video");
        }

        Map<String, Object> extParams = new HashMap<>();
        if(!TextUtils.isEmpty(playType)) {
            extParams.put("play_type", playType);
        }
        if(!TextUtils.isEmpty(downloadType)) {
            extParams.put("quality", downloadType);
        }

        ThirdPartyEventReporter.reportWithParams(stdEventMap, extParams);
    }

    public static void reportSignUp(String method) {
        Map<String, String> stdEventMap = new HashMap<>();
        stdEventMap.put("Firebase", "sign_up");
        stdEventMap.put("Appsflyer", "reg");
        stdEventMap.put("Facebook", "fb_mobile_complete_registration");

        Map<String, Object> extParams = new HashMap<>();
        // Unrecognised methods are reported as Unknown. The label goes under both the Facebook and
        // the Firebase parameter keys, and the AppsFlyer event is named reg.
        String firebaseReg = "Unknown";
        if (TextUtils.equals(method, "byPhone")) {
            firebaseReg = "Phone number";
        } else if (TextUtils.equals(method, "byGO")) {
            firebaseReg = "Google";
        } else if (TextUtils.equals(method, "byFK")) {
            firebaseReg = "Facebook";
        } else if (TextUtils.equals(method, "byTW")) {
            firebaseReg = "Twitter";
        }
        extParams.put("fb_registration_method", firebaseReg);
        extParams.put("sign_up_method", firebaseReg);

        ThirdPartyEventReporter.reportWithParams(stdEventMap, extParams);
    }

    public static void reportTimestamp(final String key) {
        // Only records the current time for key, in memory and in preferences, so
        // wasReportedToday(key) returns true for the rest of the day. Nothing is sent.
        ThirdPartyEventReporter.markReportedNow(key);
    }


    public static void reportSearch() {
        ThirdPartyEventReporter.report("search");
    }

    public static void reportShare() {
        ThirdPartyEventReporter.report("share");
    }

    public static void reportAct() {
        Map<String, String> stdEventMap = new HashMap<>();
        stdEventMap.put("Firebase", "act");
        stdEventMap.put("Appsflyer", "act");
        stdEventMap.put("Facebook", "UserAct");
        // act is sent at most once per calendar day. Because the time is stored in preferences,
        // that limit also holds across restarts.
        ThirdPartyEventReporter.reportOncePerDay("act", stdEventMap);
    }

    public static void reportAfRevenue(String eventName, double revenue, String currencyUnit) {
        Map<String, String> stdEventMap = new HashMap<>();
        // Goes to AppsFlyer only, which receives the Double revenue as-is in its raw parameter
        // map.
        stdEventMap.put("Appsflyer", eventName);

        Map<String, Object> extParams = new HashMap<>();
        extParams.put("af_revenue", revenue);
        extParams.put("af_currency", currencyUnit);

        ThirdPartyEventReporter.reportWithParams(stdEventMap, extParams);
    }

    public static void reportRevenue(String eventName, double revenue, String currencyUnit) {
        Map<String, String> stdEventMap = new HashMap<>();
        // Firebase-only counterpart using the value and currency keys. The Double ends up in the
        // Bundle through putDouble.
        stdEventMap.put("Firebase", eventName);

        Map<String, Object> extParams = new HashMap<>();
        extParams.put("value", revenue);
        extParams.put("currency", currencyUnit);

        ThirdPartyEventReporter.reportWithParams(stdEventMap, extParams);
    }

}
