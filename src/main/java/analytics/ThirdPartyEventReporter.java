/*
 * Delivers analytics events to the AppsFlyer, Firebase and Facebook SDKs and keeps per-event daily
 * state, so events can be limited to once a day or sent only at set counts. Each entry point
 * builds the common device and user parameters, merges them with any caller parameters and passes
 * everything to sendEvent. sendEvent posts the work to one lazily started background
 * HandlerThread, so events are delivered in call order. Daily state is a last-report time per
 * event name, kept in the lastReportTimes map and in preferences under the event name, plus a
 * count stored under the name with _counter appended.
 */
package analytics;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.appsflyer.AppsFlyerLib;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.util.DeviceIdentifiers;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.manager.ActivityStack;
import prefs.PreferenceUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reports events to AppsFlyer, Firebase and Facebook on a background thread.
 */
public class ThirdPartyEventReporter {

    private static String TAG = "ExternalSDKEventImpl";

    /**
     * SDK handles created on first use inside the posted task, so they are only touched on the
     * handler thread.
     */
    private static AppsFlyerLib appsFlyer;
    private static FirebaseAnalytics firebase;
    private static AppEventsLogger facebookLogger;

    /**
     * Created on the first sendEvent call and then reused. Its single thread runs posted events
     * one at a time, in order.
     */
    private static Handler handler;
    /**
     * Memory copy of the last report time per event name, created lazily. The first today-check
     * fills it from preferences so that later checks skip the read.
     */
    private static ConcurrentHashMap<String, Long> lastReportTimes;
    /**
     * Appended to an event name to form the preferences key for its daily count, for example
     * play_bpsong_counter.
     */
    private static String COUNTER_SUFFIX = "_counter";

    /**
     * stdEventMaps is varargs: callers pass either nothing or one map, and only the first map is
     * read.
     */
    private static void sendEvent(final String sdkEvent, final Map<String, Object> extParamsMap, final ReportCallback cb, final Map<String, String>... stdEventMaps) {

        if (handler == null) {
            HandlerThread thread = new HandlerThread("SDKEventImpl");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        handler.post(new Runnable() {

            @Override
            public void run() {

                // This runs later on the background thread, so the captured maps are read at that
                // time rather than at the call.
                Map<String, String> sdks = new HashMap<>();
                Bundle params = new Bundle();

                try {
                    // With a map, each key names an SDK and its value is that SDK's event name, so
                    // an empty map leaves sdks empty and nothing is sent. Without a map, sdkEvent
                    // is used for all three SDKs.
                    if (stdEventMaps != null && stdEventMaps.length > 0) {
                        Map<String, String> eventMap = stdEventMaps[0];
                        Iterator iterator = eventMap.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry entry = (Map.Entry) iterator.next();
                            sdks.put((String) entry.getKey(), "" + (String) entry.getValue());
                        }
                    } else {
                        sdks.put("Appsflyer", sdkEvent);
                        sdks.put("Firebase", sdkEvent);
                        sdks.put("Facebook", sdkEvent);
                    }

                    // Copies parameters into the Bundle by runtime type. Values of any other type,
                    // including null, stay out of the Bundle, though AppsFlyer still gets them in
                    // the raw map.
                    for (Map.Entry<String, Object> entry : extParamsMap.entrySet()) {
                        Object value = entry.getValue();
                        if (value instanceof String) {
                            params.putString(entry.getKey(), entry.getValue() + "");
                        } else if (value instanceof Double) {
                            params.putDouble(entry.getKey(), Double.parseDouble(entry.getValue() + ""));
                        } else if (value instanceof Integer) {
                            params.putInt(entry.getKey(), Integer.parseInt(entry.getValue() + ""));
                        } else if (value instanceof Float) {
                            params.putFloat(entry.getKey(), Float.parseFloat(entry.getValue() + ""));
                        } else if (value instanceof Boolean) {
                            params.putBoolean(entry.getKey(), Boolean.parseBoolean(entry.getValue() + ""));
                        } else if (value instanceof Long) {
                            params.putLong(entry.getKey(), Long.parseLong(entry.getValue() + ""));
                        } else if (value instanceof Short) {
                            params.putShort(entry.getKey(), Short.parseShort(entry.getValue() + ""));
                        } else if (value instanceof Byte) {
                            params.putByte(entry.getKey(), (Byte) entry.getValue());
                        }
                    }
                } catch (Exception e) {
                }


                // Each SDK has its own try block, so a failure in one still lets the others and
                // the callback run.
                try {
                    if (sdks.containsKey("Appsflyer")) {
                        if (appsFlyer == null) {
                            appsFlyer = AppsFlyerLib.getInstance();
                        }
                        // AppsFlyer receives the original parameter map, not the Bundle.
                        appsFlyer.logEvent(MusicApplication.getInstance().getApplicationContext(), sdks.get("Appsflyer"), extParamsMap);
                    }
                } catch (Exception e) {
                }


                try {
                    if (sdks.containsKey("Firebase")) {
                        if (firebase == null) {
                            // Firebase and Facebook are created from the current context held by
                            // ActivityStack, and both receive the typed Bundle.
                            firebase = FirebaseAnalytics.getInstance(ActivityStack.getInstance().getCurrentContext());
                        }
                        firebase.logEvent(sdks.get("Firebase"), params);
                    }
                } catch (Exception e) {
                }

                try {
                    if (sdks.containsKey("Facebook")) {
                        if (facebookLogger == null) {
                            facebookLogger = AppEventsLogger.newLogger(ActivityStack.getInstance().getCurrentContext());
                        }
                        facebookLogger.logEvent(sdks.get("Facebook"), params);
                    }
                } catch (Exception e) {
                }

                // The callback runs on the background thread after all three attempts, whether or
                // not they succeeded.
                if (cb != null) {
                    cb.onReported();
                }
            }

        });
    }

    /**
     * Device and user parameters attached to every event.
     */
    private static Map<String, Object> buildCommonParams() {
        Map<String, Object> params = new HashMap<>();
        // ua joins manufacturer and model with no separator, and afid is added only for a
        // logged-in user.
        params.put("ua", android.os.Build.MANUFACTURER
                + android.os.Build.MODEL);
        params.put("imei", DeviceIdentifiers.getInstance().getImei());
        params.put("imsi", DeviceIdentifiers.getInstance().getImsi());
        params.put("deviceid", DeviceIdentifiers.getInstance().getDeviceId2());
        if (UserManager.getInstance().isLoggedIn()) {
            params.put("afid", UserManager.getInstance().getCurrentUid());
        }
        return params;
    }

    protected static void report(String eventName) {
        // Sends eventName unchanged to all three SDKs, with only the common parameters.
        sendEvent(eventName, buildCommonParams(), null);
    }

    /**
     * Only the first extra map is used. Common parameters are put into that caller-owned map, so
     * it is changed in place and a common key such as deviceid overwrites any caller value of the
     * same name.
     */
    protected static void reportWithParams(Map<String, String> stdEventMap, Map<String, Object>... extraParams) {
        Map<String, Object> params = null;
        if (extraParams != null && extraParams.length > 0) {
            params = extraParams[0];
        }
        Map<String, Object> commonParams = buildCommonParams();
        if(params != null) {
            params.putAll(commonParams);
        } else {
            params = commonParams;
        }

        sendEvent(null, params, null, stdEventMap);
    }

    /**
     * The day is checked and marked here, before the send runs on the background thread.
     */
    protected static void reportOncePerDay(final String eventName, Map<String, String> stdEventMap) {
        if (wasReportedToday(eventName)) {
            return;
        }
        markReportedNow(eventName);

        sendEvent(eventName, buildCommonParams(), new ReportCallback() {
            @Override
            public void onReported() {
                // After delivery, the time is stored again as the moment the send finished. This
                // leaves the day check unchanged unless the send crosses midnight.
                markReportedNow(eventName);
            }
        }, stdEventMap);

    }

    /**
     * Counts the event per day and reports it, with the count appended to its name,
     * when the count reaches one of the given report points.
     */
    protected static void reportCounted(final String eventName, AtomicInteger counter, int[] reportPoints) {
        // reportPoints should be ascending, since only its last entry is used as the stopping
        // point. The sent name gets the count appended, for example impress_ad5.
        String counterKey = eventName + COUNTER_SUFFIX;
        if (reportPoints == null) {
            reportPoints = new int[]{1};
        }
        // The first call of a day resets the count to 1 and marks the day. Later calls on the same
        // day continue the count.
        if (!wasReportedToday(eventName)) {
            counter.set(1);
            markReportedNow(eventName);
        } else {
            // A zero counter means this process has not set it yet, so the count is restored from
            // preferences, defaulting to 1.
            if (counter.get() == 0) {
                counter.set(PreferenceUtils.getInt(counterKey, 1));
            }
            // Compares the value before the increment with the last report point. With points {1,
            // 5, 9}, the tenth call of the day returns here: the counter still increments, but
            // nothing is stored or sent.
            if (counter.getAndIncrement() >= reportPoints[reportPoints.length - 1]) {
                return;
            }
        }

        // count is the value after this call, so the fifth call of the day gives 5. It is saved
        // each time, so a restart resumes from here.
        int count = counter.get();
        PreferenceUtils.putInt(counterKey, count);

        for (int i = 0; i < reportPoints.length; i++) {
            if (count == reportPoints[i]) {
                // The day is marked when the count starts. That mark is what makes later calls the
                // same day continue the count instead of restarting it.
                if (count == 1) {
                    sendEvent(eventName + count, buildCommonParams(), new ReportCallback() {
                        @Override
                        public void onReported() {
                            markReportedNow(eventName);
                        }
                    });
                } else {
                    sendEvent(eventName + count, buildCommonParams(), null);
                }
                break;
            }
        }
    }

    static boolean wasReportedToday(String eventName) {
        // Checks memory first, then preferences under the event name. A missing preference reads
        // as 0, which is not today, so the result is false.
        if (lastReportTimes != null && lastReportTimes.containsKey(eventName)
                && DateUtils.isToday(lastReportTimes.get(eventName))) {
            return true;
        }
        long lastReportTime = PreferenceUtils.getLong(eventName, 0L);
        if (DateUtils.isToday(lastReportTime)) {
            markReported(eventName, lastReportTime);
            return true;
        }
        return false;
    }

    private static void markReported(String eventName, long reportTime) {
        if (lastReportTimes == null) {
            lastReportTimes = new ConcurrentHashMap<>();
        }
        lastReportTimes.put(eventName, reportTime);
    }

    /**
     * Writes the current time to memory and to preferences. Any exception is swallowed, so callers
     * carry on.
     */
    static void markReportedNow(String eventName) {
        try {
            long now = System.currentTimeMillis();
            markReported(eventName, now);
            PreferenceUtils.putLong(eventName, now);
        } catch (Exception e) {
        }
    }

    /**
     * Called on the background thread after an event's send attempts.
     */
    public interface ReportCallback {

        void onReported();

    }

}
