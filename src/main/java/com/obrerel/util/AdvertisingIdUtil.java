package com.obrerel.util;

import android.content.Context;
import android.text.TextUtils;

import com.obrerel.common.base.MusicApplication;

import java.lang.reflect.Method;

import app.rx.Schedulers;
import prefs.PreferenceUtils;

/**
 * Caches the advertising id under PrefKeys.CACHED_EXTRA_ID, off the main thread. The id comes from
 * Google Play services' AdvertisingIdClient when that library is present; without it (or when
 * limit-ad-tracking is on) nothing is stored.
 */
public final class AdvertisingIdUtil {

    private AdvertisingIdUtil() {
    }

    public static void cacheAdvertisingIdFromApp() {
        cacheAdvertisingId(MusicApplication.getAppContext());
    }

    public static void cacheAdvertisingId(final Context context) {
        if (context == null) {
            return;
        }
        Schedulers.io().scheduleDirect(() -> {
            String id = readAdvertisingId(context);
            if (!TextUtils.isEmpty(id)) {
                PreferenceUtils.putString(PrefKeys.CACHED_EXTRA_ID, id);
            }
        });
    }

    private static String readAdvertisingId(Context context) {
        try {
            Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            Method limited = info.getClass().getMethod("isLimitAdTrackingEnabled");
            if (Boolean.TRUE.equals(limited.invoke(info))) {
                return null;
            }
            return (String) info.getClass().getMethod("getId").invoke(info);
        } catch (Throwable e) {
            return null;
        }
    }
}
