/*
 * Static helpers shared across the app for network state, language and locale, storage folders,
 * package and channel info, store links and setting a ringtone. Most values are worked out once
 * into static fields and reused afterwards. Folders are created on first request under getRootDir,
 * and the version code, channel and language type are read once and then served from their fields.
 * Network state has two layers: networkAvailable is filled once by isNetworkConnected and
 * recomputed only by updateNetworkState, while networkType is a text label rewritten by
 * refreshNetworkType and read back by isWifi, isNetworkTypeUnknown and getCachedNetworkType.
 * Locale handling runs through loadLocaleConfig, applyLanguage and getLocaleCode, which share
 * languageType and languageCode.
 */
package com.obrerel.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.rx.Schedulers;
import com.obrerel.biz.download.msg.MessageDispatcher;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.lib.util.Logger;
import com.obrerel.storage.cache.StorageHelper;
import prefs.ConfigPreferences;
import prefs.PreferenceUtils;

import io.reactivex.Observable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Locale;

public class AppUtils3 {

    /**
     * Taken from the application when the class loads; refreshNetworkType falls back to the
     * application instance if this is null.
     */
    private static Context appContext = MusicApplication.getAppContext();

    /**
     * Starts true, but isNetworkConnected overwrites it with a real query on its first call, while
     * networkChecked is still false.
     */
    private static boolean networkAvailable = true;
    private static boolean networkChecked = false;

    /**
     * -1 means the version code has not been read yet; see getVersionCode.
     */
    private static int versionCode = -1;
    private static String languageType;
    private static float fontScale;
    private static int orientation;
    private static String externalCacheDir;
    /**
     * Holds one of "None", "WIFI", "2G", "3G", "4G", "5G" or "Other" once refreshNetworkType has
     * run, and null before that.
     */
    public static String networkType;
    private static String cacheDir = null;
    private static String channel;
    private static String imgDir = null;
    private static String updateDir = null;
    private static String downloadDir;

    private static String deviceModel = Build.MANUFACTURER + Build.MODEL;
    /**
     * country and languageCode are snapshots taken by loadLocaleConfig; applyLanguage also fills
     * languageCode when it is empty.
     */
    private static String country;
    private static String languageCode;
    private static String rootDir;
    public static int state = -1;
    public static int playModeCache;
    public static int navigationBarsType;


    /** True on a device that reports low RAM: the heavier images and effects stay off there. */
    public static boolean isPromptDisabled() {
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager also counts as low RAM.
        return am == null || am.isLowRamDevice();
    }

    /**
     * 是否是itel机器
     */
    public static boolean isItel() {
        // Manufacturer and model are joined and lowercased, so the match ignores case and can hit
        // either part.
        String model = (Build.MANUFACTURER + Build.MODEL).toLowerCase();
        return model.contains("itel");
    }

    @SuppressLint("MissingPermission")
    private static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)
                appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        if (android.os.Build.VERSION.SDK_INT < 28) {
            try {
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo == null || !networkInfo.isAvailable()) {
                    return false;
                }
                return true;
            } catch (Exception e) {
            }
            return false;
        }
        try {
            Network nw = cm.getActiveNetwork();
            if (nw == null) return false;
            NetworkCapabilities actNw = cm.getNetworkCapabilities(nw);
            if (actNw != null) {
                if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                        || actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Queries the system only on the first call. Later calls return the stored value until
     * updateNetworkState recomputes it, so a connection that changes in between is not seen here.
     */
    public static boolean isNetworkConnected() {
        if (!networkChecked) {
            networkAvailable = isNetworkAvailable();
            networkChecked = true;
        }

        return networkAvailable;
    }

    public static boolean isNetworkTypeUnknown() {
        // A null or empty label, as before the first refresh, also counts as unknown.
        return TextUtils.isEmpty(networkType) || TextUtils.equals(networkType, "None") || TextUtils.equals(networkType, "Other");
    }

    public static boolean isAndroidChannel() {
        String ch = getChannel();
        // Reads the channel through getChannel, so the first call also loads and caches it.
        return "Android".equals(ch) || "and_lite_pr".equals(ch) || "and_hwstore".equals(ch);
    }

    /**
     * 是否网络较差
     *
     * @return 弱网
     */
    public static boolean isSlowNetwork() {
        // Refreshes networkType first, which also changes what isWifi and getCachedNetworkType
        // return afterwards. "4G", "5G", "WIFI" and "Other" are not slow.
        getNetworkType2();
        return TextUtils.equals(networkType, "2G") || TextUtils.equals(networkType, "3G") || TextUtils.equals(networkType, "None");
    }

    /**
     * 当前是否是Wifi
     */
    public static boolean isWifi() {
        // Reads the stored label without refreshing it, so the answer reflects the last
        // refreshNetworkType call and is false before any.
        return TextUtils.equals(networkType, "WIFI");
    }


    /**
     * Opens the store's web page for the package. FLAG_ACTIVITY_NEW_TASK is needed because the
     * start comes from the application context, not an activity. A failure to start, for example
     * when nothing can handle the link, is swallowed.
     */
    public static void openPlayStoreWeb(String packageName) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + packageName);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        } catch (Exception e) {
        }

    }


    /**
     * Does nothing if the file is missing. Otherwise it finds the file's MediaStore row by a
     * case-insensitive DATA path match, or inserts a new row. From API 30 a new row is filled with
     * the file's bytes. It then sets that row as the default ringtone and marks it as one. Runs
     * off the main thread through setAsRingtone.
     */
    private static void saveAsRingtone(String path, Context context, String s) throws Exception {
        //设置系统来电铃声 
        File file = new File(path);
        if (!file.exists())
            return;

        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String ringPath = file.getAbsolutePath();
        //声音文件对应的数据库字段
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA};
        Cursor cursor = resolver.query(uri, columns, null, null, null);
        // -1 means no row matched; it decides below between inserting a new row and reusing the
        // existing one.
        long musicRingtoneId = -1;
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Scans audio rows in query order and stops at the first whose path matches.
            do {
                String nowPath = cursor.getString(1);
                if (ringPath.equalsIgnoreCase(nowPath)) {
                    musicRingtoneId = cursor.getLong(0);
                    break;
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        Logger.log("dev musicRingtoneId = " + musicRingtoneId);

        Uri newUri;
        if (musicRingtoneId == -1) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
            // The title is the file name without its extension (the whole name if it has none);
            // "song.mp3" gives title "song" and display name "ringtone##song".
            int extension = file.getName().lastIndexOf('.');
            String title = extension > 0 ? file.getName().substring(0, extension) : file.getName();
            values.put(MediaStore.Audio.Media.TITLE, title);
            values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/x-mpeg");
            values.put(MediaStore.Audio.Media.IS_RINGTONE, "1");//设置RINGTONE可用
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, "0");
            values.put(MediaStore.Audio.Media.IS_ALARM, "0");
            values.put(MediaStore.Audio.Media.IS_MUSIC, "1");
            values.put(MediaStore.Audio.Media.DISPLAY_NAME, "ringtone" + "##" + title);
            //保存新声音
            Uri mUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            newUri = context.getApplicationContext().getContentResolver().insert(mUri, values);
        } else {
            newUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, musicRingtoneId);
        }

        Logger.log("dev newUri = " + newUri);

        // From API 30 the file's bytes are copied into a newly inserted MediaStore entry in 8 KiB
        // chunks; a reused entry already holds them.
        if (android.os.Build.VERSION.SDK_INT >= 30 && newUri != null && musicRingtoneId == -1) {
            OutputStream fos = null;
            FileInputStream fileInputStream = null;

            try {
                fos = context.getApplicationContext().getContentResolver().openOutputStream(newUri);
                fileInputStream = new FileInputStream(file);
                int readNum;
                byte[] buf = new byte[8 * 1024];
                while ((readNum = fileInputStream.read(buf)) > 0) {
                    fos.write(buf, 0, readNum);
                }
                fileInputStream.close();
                fos.close();
            } finally {
                try {
                    if (fileInputStream != null) fileInputStream.close();
                    if (fos != null) fos.close();
                } catch (Exception ignore) {

                }
            }
        }

        // Each setter and the update below are wrapped on their own, so a failure in one does not
        // skip the others.
        try {
            RingtoneManager.setActualDefaultRingtoneUri(context,
                    RingtoneManager.TYPE_RINGTONE, newUri);
        } catch (Exception ignore) {

        }

        try {
            RingtoneManager.setActualDefaultRingtoneUri(context,
                    32, newUri);
        } catch (Exception ignore) {

        }

        // Marks the row as a ringtone again. This also covers a reused row, which the insert
        // branch never flagged.
        try {
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, "1");
            if (newUri != null) {
                resolver.update(newUri, values, null, null);
            }
        } catch (Exception ignore) {

        }

    }


    public static void openMarket(String packageName, String pkg) {
        try {
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(pkg)) {
                intent.setPackage(pkg);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        } catch (Exception e) {
        }

    }

    /**
     * Reads the whole stream as UTF-8 and returns null for null input or any read error. readLine
     * strips line ends, so "a\nb" comes back as "ab". Closing the reader also closes the stream
     * that was passed in.
     */
    public static String readStreamAsString(InputStream in) {
        String s = null;
        if (in == null) {
            return s;
        }
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        try {
            inputStreamReader = new InputStreamReader(in, "utf-8");
            reader = new BufferedReader(inputStreamReader);
            StringBuilder builder = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
            inputStreamReader.close();
            s = builder.toString();
        } catch (Exception e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                }
            }
        }
        return s;
    }

    /**
     * Each of the nine listed characters becomes a space, so "a/b:c" gives "a b c". Null or empty
     * input is returned unchanged.
     */
    private static String sanitizeFileName(String fileName) {
        if (TextUtils.isEmpty(fileName)) return fileName;
        return fileName.replace('\\', ' ')
                .replace('/', ' ')
                .replace(':', ' ')
                .replace('*', ' ')
                .replace('?', ' ')
                .replace('"', ' ')
                .replace('<', ' ')
                .replace('>', ' ')
                .replace('|', ' ');
    }

    /**
     * "auto" means follow the device language. Entries with an underscore are language_country
     * pairs that applyLanguage splits into a two-part Locale.
     */
    public static final String[] LANGUAGE_CODES = new String[]{"auto", "en", "fr", "sw", "ha", "am", "om", "ar",
            "pt_PT", "ti", "hi", "tr", "ru", "my", "th", "es", "ur", "in",
            "pt_BR", "bg_BG", "cs_CZ", "de_DE", "el_GR", "es_ES", "hu_HU",
            "it_IT", "nl_NL", "pl_PL", "ro_RO", "sk_SK", "sl_SI", "sv_SE",
            "kk", "uk", "fil", "zh", "vi", "la"};

    public static void applyAutoLanguage() {
        // Calling loadLocaleConfig first refreshes languageCode and country from the current
        // default locale before a stored "auto" is applied.
        Configuration config = loadLocaleConfig();
        String languageType = getLanguageType();
        if ("auto".equals(languageType)) {
            applyLanguage(appContext, config, languageType);
        }
    }

    public static void savePlayMode(int playModeType) {
        // Stored as an int under the "palmmusic" group; getPlayMode reads it back with a default
        // of 0.
        ConfigPreferences.getInstance().putInt("palmmusic", "preferences_key_playmode", playModeType);
    }

    /**
     * 如果 newLanguage 为空，则采用当前用户语言设置
     */
    public static void applyLanguage(Context context, Configuration config, String newLanguage) {
        // Kept from the first call or from loadLocaleConfig, so the config's locale is used only
        // while no code has been recorded.
        if (TextUtils.isEmpty(languageCode)) {
            languageCode = config.locale.getLanguage();
        }

        // languageType records the argument exactly as given, before the empty-value fallback
        // below.
        languageType = newLanguage;
        if (TextUtils.isEmpty(newLanguage)) {
            newLanguage = languageCode;
        }
        PreferenceUtils.putString("language_type", newLanguage);

        try {
            Locale locale;
            Locale layoutLocale;
            String language = "en";
            String area = "US";
            // "pt_BR" splits into Locale("pt", "BR"). A value with nothing after the underscore,
            // such as "pt_", has no second part, so indexing throws and the catch skips the rest.
            if (newLanguage.contains("_")) {
                String[] s3 = newLanguage.split("_");
                language = s3[0];
                area = s3[1];
                locale = new Locale(language, area);
            } else {
                locale = new Locale(newLanguage);
            }
            // The process default locale and the shared resources configuration are both replaced.
            // "auto" itself goes through as a literal Locale("auto").
            Locale.setDefault(locale);
            config.locale = locale;

            context.getResources().updateConfiguration(config,
                    context.getResources().getDisplayMetrics());

            // For "auto" the layout direction follows the recorded device language in
            // languageCode, so "ar" there gives right-to-left layout.
            if ("auto".equals(newLanguage)) {
                layoutLocale = new Locale(languageCode);
            } else {
                if (newLanguage.contains("_")) {
                    layoutLocale = new Locale(language, area);
                } else {
                    layoutLocale = new Locale(newLanguage);
                }
            }

            context.getResources().getConfiguration().setLayoutDirection(layoutLocale);
        } catch (Exception ex) {
        }

    }


    /**
     * Recomputes availability directly, skipping the once-only check in isNetworkConnected, and
     * wakes the message dispatcher only when a network is present.
     */
    public static void updateNetworkState() {
        networkAvailable = isNetworkAvailable();
        if (networkAvailable) MessageDispatcher.getInstance().wakeUp();
    }


    public static void setAsRingtone(String path, Context context) {
        // The single placeholder item only serves to run saveAsRingtone on the io scheduler, so
        // the caller returns at once.
        Observable.just("").observeOn(Schedulers.io()).doOnNext(s ->
                AppUtils3.saveAsRingtone(path, context, s)).subscribe();
    }


    /**
     * Tries each source in order and stops at the first that decides the label: the cached
     * availability, the active network info, the Wi-Fi state, the mobile subtype and its name, and
     * then TelephonyManager's network type. Anything unmatched, or any exception, leaves "Other".
     */
    public static void refreshNetworkType() {
        // Uses the cached availability, so "None" can persist until updateNetworkState runs.
        if (!isNetworkConnected()) {
            networkType = "None";
            return;
        }

        if (appContext == null)
            appContext = MusicApplication.getInstance();
        try {
            ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isAvailable()) {
                networkType = "None";
                return;
            }

            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (wifi != null) {
                NetworkInfo.State state = wifi.getState();
                // A Wi-Fi link that is still connecting already counts as "WIFI".
                if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                    networkType = "WIFI";
                    return;
                }
            }


            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobile != null) {
                NetworkInfo.State state = mobile.getState();
                String subName = mobile.getSubtypeName();
                if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                    // The subtype comes from the active network info, not from the mobile entry
                    // whose state was just checked.
                    switch (info.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_GSM:
                            networkType = "2G";
                            return;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_IWLAN:
                            networkType = "3G";
                            return;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            networkType = "4G";
                            return;
                        case TelephonyManager.NETWORK_TYPE_NR:
                            networkType = "5G";
                            return;
                        default:
                            // Names are matched ignoring case; for example, an unlisted subtype
                            // named "WCDMA" gives "3G". With no match, control falls through to
                            // the TelephonyManager check below.
                            if (subName.equalsIgnoreCase("TD-SCDMA") || subName.equalsIgnoreCase("WCDMA") || subName.equalsIgnoreCase("CDMA2000")) {
                                networkType = "3G";
                                return;
                            }
                    }
                }
            }

            // Also reached when the mobile entry is missing or not connecting. This check lists
            // TD_SCDMA by its constant, while the check above knows it only by name.
            TelephonyManager manager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            int type = manager.getNetworkType();
            if (type == TelephonyManager.NETWORK_TYPE_GSM
                    || type == TelephonyManager.NETWORK_TYPE_GPRS
                    || type == TelephonyManager.NETWORK_TYPE_CDMA
                    || type == TelephonyManager.NETWORK_TYPE_EDGE
                    || type == TelephonyManager.NETWORK_TYPE_1xRTT
                    || type == TelephonyManager.NETWORK_TYPE_IDEN) {
                networkType = "2G";
                return;
            } else if (type == TelephonyManager.NETWORK_TYPE_TD_SCDMA
                    || type == TelephonyManager.NETWORK_TYPE_EVDO_A
                    || type == TelephonyManager.NETWORK_TYPE_UMTS
                    || type == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || type == TelephonyManager.NETWORK_TYPE_HSDPA
                    || type == TelephonyManager.NETWORK_TYPE_HSUPA
                    || type == TelephonyManager.NETWORK_TYPE_HSPA
                    || type == TelephonyManager.NETWORK_TYPE_EVDO_B
                    || type == TelephonyManager.NETWORK_TYPE_EHRPD
                    || type == TelephonyManager.NETWORK_TYPE_HSPAP) {
                networkType = "3G";
                return;
            } else if (type == TelephonyManager.NETWORK_TYPE_LTE) {
                networkType = "4G";
                return;
            } else if (type == TelephonyManager.NETWORK_TYPE_NR) {
                networkType = "5G";
                return;
            }
        } catch (Exception e) {
        }
        // Reached on any exception or when no type above matched.
        networkType = "Other";
    }


    /**
     * Read once and cached. A missing package caches 1, so the lookup is not retried.
     */
    public static int getVersionCode() {
        if (versionCode != -1) {
            return versionCode;
        }
        PackageManager manager = appContext.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(appContext.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = 1;
        }
        return versionCode;
    }

    /**
     * Only a non-empty value is cached. A preference that is read as empty is therefore read again
     * on every call, and a failed read leaves the field as it was.
     */
    public static String getLanguageType() {
        if (!TextUtils.isEmpty(languageType)) {
            return languageType;
        }
        try {
            languageType = PreferenceUtils.getString("language_type", "auto");
        } catch (Exception e) {
        }
        return languageType;
    }

    /**
     * Shares the languageType field with getLanguageType, so whichever runs first fills the value
     * both return.
     */
    public static String getLanguageTypeFrom(Context context) {
        if (!TextUtils.isEmpty(languageType)) {
            return languageType;
        }
        try {
            languageType = PreferenceUtils.getStringFrom(context, "language_type", "auto");
        } catch (Exception e) {
        }
        return languageType;
    }


    /**
     * Falls back to the internal cache folder when external storage gives no folder; the path is
     * fixed after the first call.
     */
    public static String getExternalCacheDir() {
        if (externalCacheDir == null) {
            File file = appContext.getExternalCacheDir();
            if (file == null) {
                file = appContext.getCacheDir();
            }
            externalCacheDir = file.getAbsolutePath();
        }
        return externalCacheDir;
    }


    /**
     * On first use this renames a "cache" folder under the root to "ca". renameTo reports failure
     * by returning false, which is ignored, and an empty "ca" is then created. mkdir makes only
     * the last level; getRootDir has already tried to create the root.
     */
    public static String getCacheDir() {
        if (TextUtils.isEmpty(cacheDir)) {
            String path = getRootDir() + File.separator + "cache";
            File old = new File(path);
            File dir = new File(getRootDir() + File.separator + "ca");
            if (old.exists()) {
                try {
                    old.renameTo(dir);
                } catch (Exception e) {

                }
            }
            if (!dir.isDirectory()) {
                dir.mkdir();
            }
            cacheDir = dir.getAbsolutePath();
        }
        return cacheDir;
    }

    public static String getCacheFile(String url) {
        // The url is appended unchanged, unlike getLrcPath, which sanitizes it first.
        return getCacheDir() + File.separator + url;
    }

    public static String getLrcPath(String url) {
        url = sanitizeFileName(url);
        // The "lrc" subfolder is not created here.
        return getDownloadDir() + File.separator + "lrc" + File.separator + url;
    }

    /**
     * Reads the BP_CHANNEL meta-data. Any failure, including an absent meta-data bundle, gives
     * "and_lite_gp". A missing key yields null, which is not cached, so the lookup runs again next
     * time.
     */
    public static String getChannel() {
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }

        try {
            Bundle metaData = MusicApplication.getInstance().getPackageManager().getApplicationInfo(MusicApplication.getInstance().getPackageName(), PackageManager.GET_META_DATA).metaData;
            channel = metaData.getString("BP_CHANNEL");
        } catch (Exception e) {
            channel = "and_lite_gp";
        }
        return channel;
    }


    /**
     * Returns the live resources Configuration, which applyLanguage then changes in place.
     */
    private static Configuration loadLocaleConfig() {
        Configuration config = appContext.getResources().getConfiguration();
        fontScale = config.fontScale;
        orientation = config.orientation;
        languageCode = Locale.getDefault().getLanguage();
        country = Locale.getDefault().getCountry();
        return config;
    }


    public static String getDownloadDir() {
        // Created under getRootDir on first call; the absolute path is cached even if mkdir
        // failed.
        if (TextUtils.isEmpty(downloadDir)) {
            String path = getRootDir() + File.separator + "download";
            File dir = new File(path);
            if (!dir.isDirectory()) {
                dir.mkdir();
            }
            downloadDir = dir.getAbsolutePath();
        }
        return downloadDir;
    }

    /* 获取语言code */
    public static String getLocaleCode() {
        // An explicit language type is returned as stored. For "auto" or empty, the current
        // resources locale is used, and when its language is the literal "auto" that applyLanguage
        // can set, the first system locale is read instead. The country is then appended, so "en"
        // and "US" give "en_US". "in" becomes "id" only when no country was appended, because
        // "in_ID" does not equal "in".
        String type = getLanguageTypeFrom(MusicApplication.getInstance());
        if (TextUtils.isEmpty(type) || "auto".equals(type)) {
            String language;
            Locale locale = MusicApplication.getInstance().getResources().getConfiguration().locale;
            language = locale.getLanguage();
            if ("auto".equals(language)) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        && Resources.getSystem().getConfiguration().getLocales().size() > 0) {
                    locale = Resources.getSystem().getConfiguration().getLocales().get(0);
                } else {
                    locale = Resources.getSystem().getConfiguration().locale;
                }
                language = locale.getLanguage();
            }
            String area = locale.getCountry(); // 获取国家
            if (!TextUtils.isEmpty(area))
                language = language + "_" + area;

            return TextUtils.equals(language, "in") ? "id" : language;
        }
        return TextUtils.equals(type, "in") ? "id" : type;
    }

    public static String getImgDir() {
        // Same create-once pattern as getDownloadDir, under "img".
        if (TextUtils.isEmpty(imgDir)) {
            String path = getRootDir() + File.separator + "img";
            File dir = new File(path);
            if (!dir.isDirectory()) {
                dir.mkdir();
            }
            imgDir = dir.getAbsolutePath();
        }
        return imgDir;
    }

    public static String getCountry2() {
        // Null until loadLocaleConfig has run.
        return country;
    }

    public static String getRootDir() {
        // Creates one folder level under StorageHelper's storage path and caches its absolute
        // path, whether or not creation succeeded.
        if (TextUtils.isEmpty(rootDir)) {
            String path = StorageHelper.getStoragePath() + File.separator + "Tune Box";
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdir();
            }
            rootDir = dir.getAbsolutePath();
        }

        return rootDir;
    }

    public static String getAppVersionName() {
        // Null when the package info cannot be read.
        String appVersionName = null;
        try {
            PackageManager packageManager = appContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(appContext.getPackageName(),
                    0);
            if (packageInfo != null) {
                appVersionName = packageInfo.versionName;
            }
        } catch (Exception exception) {
        }
        return appVersionName;

    }

    public static String getNetworkType2() {
        // Unlike getCachedNetworkType, this re-detects the network first.
        refreshNetworkType();
        return networkType;
    }

    public static int getPlayMode() {
        return ConfigPreferences.getInstance().getInt("palmmusic", "preferences_key_playmode", 0);
    }

    public static String getLanguage2() {
        return languageCode;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }


    /**
     * Returns the last detected label without refreshing it; null before any detection.
     */
    public static String getCachedNetworkType() {
        return networkType;
    }

    public static String getUpdateDir() {
        if (TextUtils.isEmpty(updateDir)) {
            String path = getRootDir() + File.separator + "update";
            File dir = new File(path);
            if (!dir.isDirectory()) {
                dir.mkdir();
            }
            updateDir = dir.getAbsolutePath();
        }

        return updateDir;
    }


    public static String getUpdateApkPath(int version) {
        // The version goes before the .apk extension, so version 57 gives a file name ending in
        // "_57.apk" inside the update folder.
        return getUpdateDir() + "/TuneBox_" + version + ".apk";
    }


    /**
     * Tries the market link with the caller's context. If that throws, it falls back to the store
     * web page opened from the application context. A null context or empty package name does
     * nothing.
     */
    public static void openAppInStore(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            openPlayStoreWeb(packageName);
        }
    }


    public static boolean isAndroidBuild() {
        // Same answer as isAndroidChannel.
        return isAndroidChannel();
    }


    /**
     * uri is looked up as a package name. The result is true only when the package is found and
     * declares at least one activity, so an installed package with no activities gives false.
     */
    public static boolean isAppInstalled(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            PackageInfo packageInfo =
                    pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            ActivityInfo[] activityInfos = packageInfo.activities;
            if (activityInfos != null && activityInfos.length > 0) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
}
