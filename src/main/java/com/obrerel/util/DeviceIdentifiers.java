/*
 * Resolves and persists device identifiers for one process-wide instance: Android ID, a generated
 * device id, IMEI, IMSI, a device-code MD5 and a boot serial property. Each getter first checks
 * its in-memory field, then a preference, then a cache file. Only if the value is still empty or
 * equals "??_??" does it query the system. When that query fails, it builds a prefixed value
 * ("1_", "2_", "3_" or "4_") from getDeviceCodeMd5. Resolved values are written back to
 * preferences when they differ, and to their cache file when freshly resolved or when the file is
 * missing. init() needs an application context and warms the IMEI, IMSI and device id lookups
 * before setting the initialized flag.
 */
package com.obrerel.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.lib.util.Md5Utils;
import com.obrerel.storage.cache.CacheFiles;
import com.obrerel.storage.cache.ItemCache;

import app.core.AppFlags;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import prefs.PreferenceUtils;
import app.rx.Schedulers;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DeviceIdentifiers {

    /**
     * Set once by the static initializer and retried in init() via MusicApplication.getInstance().
     * getImei and getImsi dereference it inside their try blocks, so a null context just yields an
     * empty system value.
     */
    private static Context appContext;
    private String androidId;
    private String deviceId;
    private String imei;
    private String imsi;
    private String cachedExtraId;
    /**
     * Any IMEI in this list is rejected by getImei, which then falls back to the "1_" form.
     */
    private static List<String> fakeImeis;
    private String deviceCodeMd5;
    private String propertyId;
    /**
     * Volatile so other threads see the write; it becomes true only at the end of an init() call
     * that found a context.
     */
    private volatile static boolean initialized = false;

    static {
        fakeImeis = initFakeImeiList();
        appContext = MusicApplication.getAppContext();
    }

    private static List<String> initFakeImeiList() {

        List<String> fakeImeis = new ArrayList<>(7);

        fakeImeis.add("354648020000004");
        fakeImeis.add("353456789123456");
        fakeImeis.add("353918058373891");
        fakeImeis.add("867400020316612");
        fakeImeis.add("352273017386340");
        fakeImeis.add("123456789123456");
        fakeImeis.add("356705589123458");

        return fakeImeis;
    }


    /**
     * Writes only a non-empty value that differs from the preference read at the start of the
     * lookup, avoiding a redundant write when the value came from preferences.
     */
    private void cacheAndroidId(String androidIdPreference) {
        if (!TextUtils.isEmpty(androidId) && !androidId.equals(androidIdPreference)) {
            PreferenceUtils.putString("app_common_android_id", androidId);
        }
    }

    // Writes the id to its cache file on a background thread
    private static void cacheIdToFile(final String idWrapper, final String fileName, final String identifier) {
        if (!TextUtils.isEmpty(identifier)) {
            // Runs on Schedulers.io(), so the getter returns before the file exists. Exceptions
            // are swallowed, so a failed write leaves no file, and a later lookup that reaches the
            // file-exists check writes it again.
            Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                    try {
                        String path = ItemCache.buildPath(idWrapper, fileName);
                        CacheFiles.writeFileAsync(path, identifier);
                        emitter.onComplete();
                    } catch (Exception e) {
                    }
                }
            }).subscribeOn(Schedulers.io()).subscribe();
        }
    }

    private void saveImeiIfChanged(String imeiPreference) {
        if (!TextUtils.isEmpty(this.imei) && !this.imei.equals(imeiPreference)) {
            PreferenceUtils.putString("app_common_imei", this.imei);
        }
    }

    private void saveImsiIfChanged(String imsiPreference) {
        if (!TextUtils.isEmpty(this.imsi) && !this.imsi.equals(imsiPreference)) {
            PreferenceUtils.putString("app_common_imsi", this.imsi);
        }
    }

    private void savePropertyIdIfChanged(String propertyIdPreference) {
        if (!TextUtils.isEmpty(propertyId) && !propertyId.equals(propertyIdPreference)) {
            PreferenceUtils.putString("app_common_property_id", propertyId);
        }
    }

    /**
     * @return androidId
     */
    public String getAndroidId() {
        // Unsynchronized fast path; an empty field sends every call through the full lookup again.
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }

        // The file is read only when the preference is empty, so the preference always wins when
        // the two disagree.
        String androidIdPreference = PreferenceUtils.getString("app_common_android_id", "");
        if (TextUtils.isEmpty(androidIdPreference)) {
            //If preference not exist, try to get from file
            String androidIdFromPath = ItemCache.buildPath("android_id", "android_id");
            androidId = CacheFiles.readLineOrDefault(androidIdFromPath, true);
        } else {
            androidId = androidIdPreference;
        }

        // The literal "??_??" is treated the same as no value and triggers a fresh system read.
        if ("??_??".equals(androidId) || TextUtils.isEmpty(androidId)) {
            try {
                androidId = Settings.Secure.getString(MusicApplication.getInstance().getContentResolver(), "android_id");
            } catch (Exception e) {
                androidId = "";
            }

            //If androidId could not be read, fall back to 3_
            if (TextUtils.isEmpty(androidId)) {
                //Try md5
                String md5 = getDeviceCodeMd5();
                if (TextUtils.isEmpty(md5)) {
                    // Returns without storing a value, so androidId stays empty and the next call
                    // repeats the whole chain.
                    return "";
                }
                androidId = "3_" + md5;
            }

            // A freshly resolved value always goes to the file; a value already stored goes there
            // only if the file is missing, as the else branch checks.
            cacheAndroidId(androidIdPreference);
            cacheIdToFile("android_id", "android_id", androidId);
        } else {
            cacheAndroidId(androidIdPreference);
            String androidIdFromPath = ItemCache.buildPath("android_id", "android_id");
            File file = new File(androidIdFromPath);
            if (!file.exists()) {
                cacheIdToFile("android_id", "android_id", androidId);
            }
        }
        return androidId;
    }

    /**
     * @return deviceId
     */
    public String getDeviceId2() {
        // Resolution runs under the instance lock, which is shared with getImei and
        // getDeviceCodeMd5.
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        synchronized (this) {
            String deviceIdPreference = PreferenceUtils.getString("app_device_id", "");

            // PermissionUtils.getMissingPermissions stores its count of missing permissions in
            // this flag. While it is positive, the stored preference is returned as is, even when
            // empty, and nothing is read or generated.
            if (AppFlags.maxRetries > 0) {
                deviceId = deviceIdPreference;
                return deviceId;
            }

            String deviceIdFromPath = ItemCache.buildPath("device_id", "device_id");
            if (TextUtils.isEmpty(deviceIdPreference)) {
                //If preference not exist, try to get from file
                deviceId = CacheFiles.readLineOrDefault(deviceIdFromPath, true);
            } else {
                deviceId = deviceIdPreference;
            }

            // Unlike getImei, "??_??" here clears the id and returns "" instead of generating a
            // new one.
            if ("??_??".equals(deviceId)) {
                deviceId = "";
                return "";
            }

            if (TextUtils.isEmpty(deviceId)) {
                // A fresh UUID is hashed with MD5 and kept only if readCachedId manages to write
                // it to the file. If the write fails, deviceId stays "" and nothing is saved.
                String uuid = AppUtils.generateUuid();
                uuid = Md5Utils.md5(uuid);
                deviceId = readCachedId("device_id", "device_id", uuid);
            }

            if (!TextUtils.isEmpty(deviceId) && !deviceId.equals(deviceIdPreference)) {
                PreferenceUtils.putString("app_device_id", deviceId);
            }

            File file = new File(deviceIdFromPath);
            if (!file.exists() && !TextUtils.isEmpty(deviceId)) {
                cacheIdToFile("device_id", "device_id", deviceId);
            }
            return deviceId;
        }
    }

    // Writes the value to its cache file and returns it only when the write succeeded
    private static String readCachedId(final String fileType, final String fileName, String md5) {
        // Despite the name, this writes synchronously and reads nothing back. Empty input, or a
        // failed write, returns "" so the caller stores no value.
        if (!TextUtils.isEmpty(md5)) {
            String path = ItemCache.buildPath(fileType, fileName);
            boolean success = CacheFiles.writeFile(path, md5);
            if (success) {
                return md5;
            }
        }
        return "";
    }

    public String getCachedExtraId() {
        if (!TextUtils.isEmpty(cachedExtraId)) {
            return cachedExtraId;
        }
        // An empty preference is not remembered, so each call reads preferences again until a
        // value exists.
        cachedExtraId = PreferenceUtils.getString(PrefKeys.CACHED_EXTRA_ID, "");
        return cachedExtraId;
    }

    /**
     * Get the IMEI
     */
    @SuppressLint("MissingPermission")
    public String getImei() {
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        synchronized (this) {
            String imeiPreference = PreferenceUtils.getString("app_common_imei", "");
            // Same gate as getDeviceId2: while permissions are missing, only the stored preference
            // is returned.
            if (AppFlags.maxRetries > 0) {
                imei = imeiPreference;
                return imei;
            }

            if (TextUtils.isEmpty(imeiPreference)) {
                //If preference not exist, try to get from file
                String imeiFromPath = ItemCache.buildPath("im_un", "im_un");
                imei = CacheFiles.readLineOrDefault(imeiFromPath, true);
            } else {
                imei = imeiPreference;
            }

            if ("??_??".equals(imei) || TextUtils.isEmpty(imei)) {
                TelephonyManager tm = null;
                // The telephony IMEI is read only below API 29. On newer devices imei stays empty
                // or "??_??" and always takes the MD5 fallback.
                if (Build.VERSION.SDK_INT < 29) {
                    try {
                        tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                        imei = tm.getDeviceId();
                    } catch (Exception e) {
                    }
                }
                //If the IMEI could not be read or is a known fake one, fall back to 1_
                if (TextUtils.isEmpty(imei) || "??_??".equals(imei) || imei.indexOf("000000") == 0 || fakeImeis.contains(imei)) {
                    //Try md5
                    String md5 = getDeviceCodeMd5();
                    // Clears imei so a rejected or sentinel value is not left in the field.
                    if (TextUtils.isEmpty(md5)) {
                        imei = "";
                        return "";
                    }
                    imei = "1_" + md5;
                }

                saveImeiIfChanged(imeiPreference);
                cacheIdToFile("im_un", "im_un", imei);
            } else {
                saveImeiIfChanged(imeiPreference);
                String imeiFromPath = ItemCache.buildPath("im_un", "im_un");
                File file = new File(imeiFromPath);
                if (!file.exists()) {
                    cacheIdToFile("im_un", "im_un", imei);
                }
            }
        }
        return imei;
    }

    /**
     * Get the IMSI
     */
    @SuppressLint("MissingPermission")
    public String getImsi() {
        if (!TextUtils.isEmpty(imsi)) {
            return imsi;
        }
        // Unlike getImei, this returns "" while permissions are missing, without reading the
        // preference. It also takes no lock.
        if (AppFlags.maxRetries > 0) {
            return "";
        }
        String imsiPreference = PreferenceUtils.getString("app_common_imsi", "");

        String imsiFromPath = ItemCache.buildPath("im_si", "im_si");
        if (TextUtils.isEmpty(imsiPreference)) {
            //If preference not exist, try to get from file
            imsi = CacheFiles.readLineOrDefault(imsiFromPath, true);
        } else {
            imsi = imsiPreference;
        }

        if ("??_??".equals(imsi) || TextUtils.isEmpty(imsi)) {
            TelephonyManager tm = null;
            try {
                tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                // Any exception, including a null TelephonyManager, leaves imsi empty and sends it
                // to the "2_" fallback.
                imsi = tm.getSubscriberId();
            } catch (Exception e) {
                imsi = "";
            }
            //If imsi could not be read, fall back to 2_
            if (TextUtils.isEmpty(imsi)) {
                //Try md5
                String md5 = getDeviceCodeMd5();
                if (TextUtils.isEmpty(md5)) {
                    return "";
                }
                imsi = "2_" + md5;
            }

            saveImsiIfChanged(imsiPreference);
            cacheIdToFile("im_si", "im_si", imsi);
        } else {
            saveImsiIfChanged(imsiPreference);
            File file = new File(imsiFromPath);
            if (!file.exists()) {
                cacheIdToFile("im_si", "im_si", imsi);
            }
        }

        return imsi;
    }


    /**
     * Base value for every prefixed fallback. getImei calls it while already holding this lock;
     * Java monitors are reentrant, so that nested call does not block.
     */
    public String getDeviceCodeMd5() {
        if (!TextUtils.isEmpty(deviceCodeMd5)) {
            return deviceCodeMd5;
        }
        synchronized (this) {
            String deviceCodeMd5Preference = PreferenceUtils.getString("app_device_code_md5", "");
            String deviceCodeMd5FromPath = ItemCache.buildPath("md_dvc_cod", "md_dvc_cod");
            if (TextUtils.isEmpty(deviceCodeMd5Preference)) {
                //If preference not exist, try to get from file
                deviceCodeMd5 = CacheFiles.readLineOrDefault(deviceCodeMd5FromPath, true);
            } else {
                deviceCodeMd5 = deviceCodeMd5Preference;
            }
            // A "??_??" value makes this return "", and each dependent getter then returns "" too.
            if ("??_??".equals(deviceCodeMd5)) {
                deviceCodeMd5 = "";
                return "";
            }
            if (TextUtils.isEmpty(deviceCodeMd5)) {
                // Dashes are stripped before hashing, so the stored value is the 32-character MD5
                // hex digest of the UUID text.
                String uuid = AppUtils.generateUuidWithSuffix().replace("-", "");
                uuid = Md5Utils.md5(uuid);
                deviceCodeMd5 = readCachedId("md_dvc_cod", "md_dvc_cod", uuid);
            }

            if (!TextUtils.isEmpty(deviceCodeMd5) && !deviceCodeMd5.equals(deviceCodeMd5Preference)) {
                PreferenceUtils.putString("app_device_code_md5", deviceCodeMd5);
            }

            File file = new File(deviceCodeMd5FromPath);
            if (!file.exists() && !TextUtils.isEmpty(deviceCodeMd5)) {
                cacheIdToFile("md_dvc_cod", "md_dvc_cod", deviceCodeMd5);
            }
            return deviceCodeMd5;
        }
    }

    /**
     * Get propertyId
     *
     * @return propertyId
     */
    public String getPropertyId() {
        if (!TextUtils.isEmpty(propertyId)) {
            return propertyId;
        }
        String propertyIdPreference = PreferenceUtils.getString("app_common_property_id", "");

        if (TextUtils.isEmpty(propertyIdPreference)) {
            //If preference not exist, try to get from file
            String propertyIdFromPath = ItemCache.buildPath("property_id", "property_id");
            propertyId = CacheFiles.readLineOrDefault(propertyIdFromPath, true);
        } else {
            propertyId = propertyIdPreference;
        }

        if ("??_??".equals(propertyId) || TextUtils.isEmpty(propertyId)) {
            try {
                // Reflective call to the hidden static SystemProperties.get. The Class passed as
                // receiver is ignored for a static method, and any reflection failure leaves
                // propertyId empty.
                Class<?> clazz = Class.forName("android.os.SystemProperties");
                Method method = clazz.getMethod("get", String.class);
                propertyId = (String) method.invoke(clazz, "ro.boot.serialno");
            } catch (Exception ignored) {
                propertyId = "";
            }

            //If propertyId could not be read, fall back to 4_
            if (TextUtils.isEmpty(propertyId)) {
                //Try md5
                String md5 = getDeviceCodeMd5();
                if (TextUtils.isEmpty(md5)) {
                    return "";
                }
                // Example: a missing serial with MD5 "abc…" gives "4_abc…".
                propertyId = "4_" + md5;
            }

            savePropertyIdIfChanged(propertyIdPreference);
            cacheIdToFile("property_id", "property_id", propertyId);
        } else {
            savePropertyIdIfChanged(propertyIdPreference);
            String propertyIdFile = ItemCache.buildPath("property_id", "property_id");
            File file = new File(propertyIdFile);
            if (!file.exists()) {
                cacheIdToFile("property_id", "property_id", propertyId);
            }
        }
        return propertyId;
    }


    public void init() {
        if (appContext == null) {
            appContext = MusicApplication.getInstance();
        }

        // Without a context, init returns early and initialized stays false.
        if (null == appContext) {
            return;
        }

        getImei();
        getImsi();
        getDeviceId2();

        AdvertisingIdUtil.cacheAdvertisingId(appContext);
        AppUtils3.applyAutoLanguage();

        initialized = true;
    }

    /**
     * Holder idiom: class loading creates INSTANCE lazily and thread-safely on the first
     * getInstance call.
     */
    private static class SingletonHolder {
        private static final DeviceIdentifiers INSTANCE = new DeviceIdentifiers();
    }

    public static DeviceIdentifiers getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private DeviceIdentifiers() {
    }

}
