/*
 * Static helpers for an Android music app. They cover process and locale checks, click throttling,
 * colour parsing and tinting, unit conversion, PendingIntent creation across API levels, and
 * launching other packages, settings screens and outbound links. The only mutable field,
 * lastClickTime, is shared by every caller of the click-throttle methods. Screen metrics, density
 * and fallback contexts come from the MusicApplication singleton, so those helpers need the
 * application instance to exist. Many methods catch exceptions and return a default such as false,
 * -1, "" or a fixed colour instead of throwing.
 */
package com.obrerel.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.image.ImageLoader;
import app.manager.ActivityStack;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.Playlist;
import com.obrerel.biz.sub.AdSubGuideManager;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.lib.util.Logger;
import com.obrerel.model.Item;
import com.obrerel.model.MusicFile;
import com.obrerel.model.podcast.Episode;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.galviza.obrerel.lite.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils2 {

    /**
     * Epoch millis of the last click accepted by isClickTooFrequent. One value is shared across
     * the app, so an accepted click on one view also throttles clicks on any other. It starts at
     * 0, so the first call always passes.
     */
    public static long lastClickTime = 0;

    /**
     * Returns true only when a process with exactly this name reports foreground (100) or visible
     * (200) importance. Service, background and cached states count as not running.
     */
    public static boolean isProcessRunning(String processName, Context activity) {

        boolean isRunning = false;

        ActivityManager activityManager = (ActivityManager) activity
                .getSystemService(Activity.ACTIVITY_SERVICE);
        /*
         * android.app.ActivityManager.getRunningAppProcesses()
         * 方法中各字段的值为 IMPORTANCE_FOREGROUND = 100; 前台进程，所有的Activity都是处于 onResume()
         * ，这个表示用户正在使用此应用程序。 IMPORTANCE_VISIBLE = 200;
         * 可见进程，实在 onPause()和onResume()之间，用户无法操作Activity但是还能看见Activity
         * IMPORTANCE_SERVICE = 300 表示服务进程正在运行。 IMPORTANCE_BACKGROUND = 400
         * 表示后台进程，用户已经不能看到程序的任何界面。 IMPORTANCE_EMPTY = 500
         * 程序进入退出状态，使用这个进程作为缓存以便快速重启。
         */
        List<ActivityManager.RunningAppProcessInfo> ap = activityManager.getRunningAppProcesses();
        // The system may return no process list. In that case the answer falls back to whether the
        // app's own activity stack has a top activity.
        if (ap != null) {
            for (ActivityManager.RunningAppProcessInfo run : ap) {
                if (run.processName.equals(processName)) {
                    if (run.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            || run.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                        isRunning = true;
                    }
                }
            }
        } else {
            isRunning = ActivityStack.getInstance().getTopActivity() != null;
        }

        return isRunning;
    }

    public static <T> boolean isListEmpty(List<T> data) {
        if (data == null || data.size() == 0) return true;
        return false;
    }

    /**
     * An explicit in-app language setting takes priority. An empty value or "auto" means follow
     * the system language and country instead. Values are lower-cased before comparison, so a
     * system language of "EN" matches "en".
     */
    public static boolean isEnglishLocale() {
        String languageSet = AppUtils3.getLanguageType();

        if (TextUtils.isEmpty(languageSet) || "auto".equals(languageSet)) {
            String language = AppUtils3.getLanguage2();
            if (!TextUtils.isEmpty(language)) {
                language = language.toLowerCase();
            }
            String country = AppUtils3.getCountry2();
            if (!TextUtils.isEmpty(country)) {
                country = country.toLowerCase();
            }

            return TextUtils.equals(language, "en")
                    || TextUtils.equals(country, "en")
                    || TextUtils.equals(language, "en_US")
                    || TextUtils.equals(country, "en_US");
        } else {
            if (!TextUtils.isEmpty(languageSet)) {
                languageSet = languageSet.toLowerCase();
            }
            return TextUtils.equals(languageSet, "en")
                    || TextUtils.equals(languageSet, "en_US");
        }
    }

    /**
     * True only if the package is installed and at least one activity resolves for MAIN plus
     * LAUNCHER in that package. Any exception from the package lookup returns false.
     */
    public static boolean isAppLaunchable(String pkgName, Context context) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager()
                    .getPackageInfo(pkgName, 0);
            if (packageInfo == null) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        // 通过获取的PackageInfo获取Intent
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageInfo.packageName);

        // 通过getPackageManager()的queryIntentActivities方法遍历
        List<ResolveInfo> resolveInfoList = context.getPackageManager()
                .queryIntentActivities(intent, 0);
        if (resolveInfoList == null || resolveInfoList.size() == 0) {
            return false;
        }

        // The first resolved activity is enough to count the app as launchable.
        ResolveInfo resolveInfo = resolveInfoList.iterator().next();
        return resolveInfo != null;
    }

    /**
     * Uses a fixed 700 ms window on the shared lastClickTime.
     */
    public static boolean isQuickClick() {
        return isClickTooFrequent(700);
    }

    /**
     * A rejected click does not update lastClickTime, so repeated taps are measured against the
     * last accepted one. Example with a 700 ms window: a click accepted at 1000, then a call at
     * 1500 gives a gap of 500, which returns true. A call at 1800 gives 800, which returns false
     * and stores 1800. A gap of zero or less, as when the clock moves back, is treated as allowed.
     */
    public static boolean isClickTooFrequent(int timeMillis) {
        long currentTime = System.currentTimeMillis();
        long lastClickDiffTime = currentTime - lastClickTime;
        if (lastClickDiffTime > 0 && lastClickDiffTime < timeMillis) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * Requires a device performance level above 2, where shouldShowPromptLevel1 needs only above
     * 1. Both return false whenever prompts are disabled.
     */
    public static boolean shouldShowPromptLevel2() {
        if (AppUtils3.isPromptDisabled()) {
            return false;
        } else {
            return PerformanceLevel.getDeviceLevel() > 2;
        }
    }

    /**
     * The 600 threshold is compared in dp, not raw pixels, using the width in the current
     * orientation.
     */
    public static boolean isTablet() {
        // Example: 1080 px wide at density 2.625 is about 411 dp, which is below 600, so the
        // device is not a tablet.
        DisplayMetrics dm = MusicApplication.getInstance().getResources().getDisplayMetrics();
        // Logs the raw pixel width on every call.
        Logger.log("utils_widthPixels", dm.widthPixels + "");
        return dm.widthPixels / dm.density >= 600;
    }

    /**
     * Computes a weighted brightness from 0 to 1 and ignores alpha. Pure white gives 1.0 and
     * counts as light; pure red gives 0.299 and counts as dark.
     */
    public static boolean isLightColor(int color) {
        // 计算颜色的亮度（ITU-R BT.601系数）
        double luminance = (0.299 * Color.red(color) +
                0.587 * Color.green(color) +
                0.114 * Color.blue(color)) / 255;

        // The expression 1 - luminance < 0.5 is the same as luminance > 0.5, so exactly 0.5 counts
        // as dark.
        return 1 - luminance < 0.5; // 亮度大于0.5，认为颜色是浅色的
    }


    public static boolean shouldShowPromptLevel1() {
        if (AppUtils3.isPromptDisabled()) {
            return false;
        } else {
            return PerformanceLevel.getDeviceLevel() > 1;
        }
    }

    /**
     * Prefers the top activity's configuration. When ImageLoader reports that context destroyed,
     * it uses the application context instead.
     */
    public static boolean isRtlLayout() {
        ContextWrapper topActivity = ActivityStack.getInstance().getTopActivity();
        Context ctx = ImageLoader.isContextDestroyed(topActivity) ? MusicApplication.getInstance() : topActivity;
        return isRtl(ctx);
    }

    /**
     * Any exception, including one from a null context, leaves the result false, which means
     * left-to-right.
     */
    public static boolean isRtl(Context context) {
        boolean isRTL = false;
        try {
            isRTL = context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        } catch (Exception e) {
        }

        return isRTL;
    }

    /**
     * Does nothing; it serves as the result callback for showNotificationDialog.
     */
    private static void ignoreResult(boolean ignore) {
        //func for ignore result
    }

    public static void openMarket(Context context, String packageName) {
        try {
            if (null != context && !TextUtils.isEmpty(packageName)) {
                Uri uri = Uri.parse("market://details?id=" + packageName);
                Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                goMarket.setPackage("com.android.vending");
                goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(goMarket);
            }
        } catch (Exception e) {
            // Failures of the web fallback are ignored.
            try {
                Intent goWeb = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
                goWeb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(goWeb);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Divides by scaledDensity, which includes the user's font scale, and adds 0.5 before
     * truncating. Example: 44 px at a scaledDensity of 3.0 gives 14.67 + 0.5, which becomes 15.
     */
    public static int pxToSp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * Strips trailing newlines, then carriage returns, then tabs, each in its own loop, and leaves
     * spaces alone. Null or empty input returns "". Example: "a\t\n" loses the newline and then
     * the tab, giving "a".
     */
    public static String trimTrailingWhitespace(String input) {
        if (input == null || input.equals("")) return "";
        while (input.endsWith("\n")) {
            input = input.substring(0, input.length() - 1);
        }
        while (input.endsWith("\r")) {
            input = input.substring(0, input.length() - 1);
        }
        while (input.endsWith("\t")) {
            input = input.substring(0, input.length() - 1);
        }
        return input;
    }

    /**
     * @description 去除包括空格、回车、换行、制表符等空格
     */
    public static String removeWhitespace(String str) {
        if (str != null) {
            // \s already covers tab, CR and LF, and \s* also matches empty gaps, which are
            // replaced with nothing. The result is the input with every whitespace character
            // removed.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            return m.replaceAll("");
        }
        return "";
    }

    /**
     * Does nothing if the application instance is not yet available.
     */
    public static void setApplicationFlag(boolean flag) {
        if (MusicApplication.getInstance() != null) {
            MusicApplication.getInstance().setReady(flag);
        }
    }

    /**
     * Changes gravity only for right-to-left layouts; left-to-right views keep their existing
     * gravity.
     */
    public static void setGravityForRtl(TextView textView) {
        if (textView == null) return;

        if (!isRtl(textView.getContext())) return;

        textView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
    }

    public static void showNotificationDialog(Activity activity, boolean simple) {
        NotificationDialogManager.ShowCallback callback = AppUtils2::ignoreResult;
        showNotificationDialogWithCallback(activity, simple, callback);
    }

    /**
     * Reads the saved strategy from the manager on each call and lets the manager decide whether
     * the dialog is shown.
     */
    public static void showNotificationDialogWithCallback(Activity activity, boolean simple, NotificationDialogManager.ShowCallback callback) {
        NotificationDialogManager.getInstance().showIfEligible(activity, simple,
                NotificationDialogManager.getInstance().getSavedStrategy(), callback);
    }

    /**
     * Produces two uppercase hex digits per byte. The & 0xFF mask stops negative bytes from
     * sign-extending. Example: {0x0A, (byte) 0xFF} gives "0AFF". An empty array gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        String temp;
        for (byte oneByte : bytes) {
            temp = Integer.toHexString(oneByte & 0xFF);
            if (temp.length() == 1) {
                // 不足两位时补0
                result.append(0);
            }
            result.append(temp);
        }
        return result.toString().toUpperCase();
    }

    public static double bytesToMegabytes(long bytes) {
        // Uses binary megabytes: 1,048,576 bytes gives 1.0.
        return (double) bytes / 1024.0d / 1024.0d;
    }

    public static int dpToPx(float dp) {
        // Adds 0.5 before truncating to round positive values. Example: 10 dp at density 2.75 is
        // 27.5 + 0.5, which gives 28.
        return (int) (dp * getDensity() + 0.5f);
    }

    public static PendingIntent getActivityPendingIntent(Context context, int requestCode,
                                                         Intent intent, int flags) {
        // On Android 12 and later, the caller's flags are ignored and UPDATE_CURRENT plus
        // IMMUTABLE is used. Older versions pass the flags through unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getActivity(
                    context,
                    requestCode,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getActivity(context, requestCode, intent, flags);
        }
    }

    public static PendingIntent getServicePendingIntent(Context context, int requestCode,
                                                        Intent intent, int flags) {
        // On Android 12 and later, the caller's flags are replaced by IMMUTABLE alone, without
        // UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getService(
                    context,
                    requestCode,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getService(context, requestCode, intent, flags);
        }
    }

    public static PendingIntent getBroadcastPendingIntent(Context context, int requestCode,
                                                          Intent intent, int flags) {
        // On Android 12 and later, requestCode is forced to 0. Broadcast intents that differ only
        // in request code then resolve to the same PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getBroadcast(
                    context,
                    0, /* requestCode */
                    intent, /* intent */
                    PendingIntent.FLAG_IMMUTABLE);
        }
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }

    /**
     * Returns 32 hex characters. As a side effect, it records the current time as the application
     * launch time on every call.
     */
    public static String generateUuid() {
        String uuid = UUID.randomUUID().toString().replace("-", "");
        MusicApplication.getInstance().setLaunchTime(System.currentTimeMillis());
        return uuid;
    }

    /**
     * Returns -1 for a null context or a failed lookup. It reads the legacy int versionCode field.
     */
    public static int getVersionCode(Context context) {
        if (context == null) return -1;
        PackageManager manager = context.getPackageManager();
        int versionCode;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            versionCode = -1;
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        if (context == null) return "";
        PackageManager manager = context.getPackageManager();
        String versionName;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            versionName = "";
        }
        return versionName;
    }

    /**
     * Expects decimal "r,g,b". Empty input, or input that does not split into exactly three parts,
     * returns the color_00DDEA resource. Parts are not trimmed. If a part fails to parse, the
     * components parsed so far are kept and the rest stay 0, so "10, 20, 30" gives rgb(10,0,0).
     */
    public static int parseRgbColor(String rgb) {
        int red = 0, green = 0, blue = 0;
        try {
            if (TextUtils.isEmpty(rgb)) {
                return ContextCompat.getColor(MusicApplication.getInstance(), R.color.color_00DDEA);
            }
            String[] split = rgb.split(",");
            if (split == null || split.length != 3)
                return ContextCompat.getColor(MusicApplication.getInstance(), R.color.color_00DDEA);

            red = Integer.parseInt(split[0]);
            green = Integer.parseInt(split[1]);
            blue = Integer.parseInt(split[2]);
        } catch (Exception e) {
        }
        return Color.rgb(red, green, blue);
    }


    /**
     * Clamps alpha to 0..1, scales it to 0..255 with truncation, and puts it in the top byte.
     * Example: 0.5 gives 127 (0x7F).
     */
    public static int applyAlpha(float alpha, int baseColor) {
        int alphaBytes = Math.min(255, Math.max(0, (int) (alpha * 255)));
        // Masking clears the base colour's own alpha, so the addition acts like a bitwise OR.
        return (baseColor & 0xFFFFFF) + (alphaBytes << 24);
    }

    /**
     * A music file yields its reference column and an episode yields its show's ID. Any other
     * item, no selection or no playlist yields null.
     */
    public static String getCurrentTrackReferenceId() {
        Playlist playlist = PalmMusicPlayer.getInstance().getPlaylist();
        Item item = playlist != null ? playlist.getSelectedTrack() : null;

        if (item instanceof MusicFile) {
            return ((MusicFile) item).getRefrenceCol();
        } else if (item instanceof Episode) {
            return ((Episode) item).getBeShow().getShowID();
        }

        return null;
    }

    public static String getCurrentItemId() {
        Playlist playlist = PalmMusicPlayer.getInstance().getPlaylist();
        Item item = playlist != null ? playlist.getSelectedTrack() : null;
        if (item == null) {
            return null;
        }
        return item.getItemID();
    }

    public static float getDensity() {
        return MusicApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Reads an array of {"key": ..., "value": ...} objects. Entries that lack either field, or
     * hold JSON null in it, are skipped, and a later duplicate key overwrites an earlier one. A
     * non-object element makes getAsJsonObject throw, and that exception reaches the caller. A
     * null array gives an empty map.
     */
    public static Map<String, String> jsonArrayToMap(JsonArray jsonArray) throws Exception {
        Map<String, String> resultMap = new HashMap<>();

        if (jsonArray == null) {
            return resultMap;
        }

        for (JsonElement element : jsonArray) {
            JsonObject jsonObject = element.getAsJsonObject();
            if (jsonObject != null) {
                String key = jsonObject.has("key") && !jsonObject.get("key").isJsonNull() ?
                        jsonObject.get("key").getAsString() : null;
                String value = jsonObject.has("value") && !jsonObject.get("value").isJsonNull() ?
                        jsonObject.get("value").getAsString() : null;

                if (key != null && value != null) {
                    resultMap.put(key, value);
                }
            }
        }

        return resultMap;
    }

    public static String getHexValue() {
        return "c4:83:e0:62:3e:79:33:69:1e:48:87:24:ec:6d:55:54:35:d8:e9:e8:79:c3:65:c3:a3:f5:5c:83:7e:a6:36:5d:55:2c:ac:02:06:c2:da:e0:aa:85";
    }

    public static int getScreenHeight() {
        return MusicApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return MusicApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Maps the hue of an "r,g,b" string onto eight fixed palette colours by hue band. Empty,
     * malformed or unparsable input returns #504EFF. Example: "255,128,0" has a hue of about 30.1,
     * which falls in the 14–45 band and gives #FF6827.
     */
    public static String getThemeColorForRgb(String rgb) {
        String colorCode = "#504EFF";
        if (TextUtils.isEmpty(rgb)) {
            return colorCode;
        }
        try {
            String[] split = rgb.split(",");
            if (split == null || split.length != 3) {
                return colorCode;
            }
            int color = Color.rgb(Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2]));
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            if (hsv[0] >= 14 && hsv[0] < 45) {//橘黄色
                colorCode = "#FF6827";
            } else if (hsv[0] >= 45 && hsv[0] < 114) {//黄绿色
                colorCode = "#9ABB14";
            } else if (hsv[0] >= 114 && hsv[0] < 175) {//青绿色
                colorCode = "#20B174";
            } else if (hsv[0] >= 175 && hsv[0] < 205) {//天蓝色
                colorCode = "#66CDEE";
            } else if (hsv[0] >= 205 && hsv[0] < 247) {//靛蓝色
                colorCode = "#504EFF";
            } else if (hsv[0] >= 247 && hsv[0] < 290) {//紫色
                colorCode = "#613FCC";
            } else if (hsv[0] >= 290 && hsv[0] < 350) {//玫红色
                colorCode = "#FF36A9";
            } else if ((hsv[0] >= 350 && hsv[0] <= 360) || (hsv[0] >= 0 && hsv[0] < 14)) {//红色
                colorCode = "#CC2729";
            }
        } catch (Exception e) {
        }
        return colorCode;
    }

    /**
     * Rotates the hue by 35 degrees, keeps the saturation and lowers the brightness by 0.1 when it
     * is above 0.1. Empty input, or input not in three parts, returns rgb(0,221,234).
     */
    public static int getHueShiftedColor(String rgb) {
        int defaultColor = Color.rgb(0, 221, 234);
        int red = 0, green = 0, blue = 0;

        if (TextUtils.isEmpty(rgb)) {
            return defaultColor; // 默认颜色
        }

        try {
            String[] split = rgb.split(",");
            if (split == null || split.length != 3) {
                return defaultColor; // 如果 RGB 格式不正确，返回默认颜色
            }

            // 解析 RGB 值
            red = Integer.parseInt(split[0]);
            green = Integer.parseInt(split[1]);
            blue = Integer.parseInt(split[2]);
            int color = Color.rgb(red, green, blue);
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            // The modulo wraps the result around: a hue of 340 becomes 375 % 360, which is 15.
            float hue = (float) ((hsv[0] + 35.0) % 360.0); // 增加 35 度，确保 hue 在 0-360 范围内

            float saturation = hsv[1]; // 饱和度保持不变
            float value = hsv[2]; // 明度

            // 明度大于 0.1 时降低 0.1
            if (value > 0.1) {
                value = (float) (value - 0.1); // 稍微降低明度，避免纯白
            }

            // 将调整后的 HSV 转换为 RGB
            return Color.HSVToColor(new float[]{hue, saturation, value});

        } catch (Exception e) {
            // A parse failure returns the unrotated components parsed so far, with 0 for the rest:
            // "200,x,10" gives rgb(200,0,0).
            return Color.rgb(red, green, blue); // 如果解析失败，返回已解析的颜色值
        }
    }


    public static String getUserAgent(Context context) {
        StringBuilder sb = new StringBuilder();
        // The leading space lets the result be appended to an existing agent string. The format is
        // " <app token>/<versionName> NetType/<network type>".
        sb.append(" ");
        sb.append("SampleMusic/");
        sb.append(AppUtils2.getVersionName(context));
        sb.append(" ");
        sb.append("NetType/");
        sb.append(AppUtils3.getNetworkType2());
        return sb.toString();
    }

    /**
     * Opens this app's details page in system settings. If that throws, it opens the general
     * settings screen; an exception from that second start reaches the caller.
     */
    public static void openAppSettings(final Activity activity) {
        Intent intent = new Intent();
        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
        } catch (Exception e) {
            activity.startActivity(new Intent("android.settings.SETTINGS"));
        }
    }


    /**
     * Starts the first launcher activity of an installed package through an explicit component. It
     * returns silently when the package is missing or has no launcher activity. Only
     * NameNotFoundException is caught, so failures from startActivity propagate.
     */
    public static void launchApp(String packageName, Context context) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    packageName, 0);

        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        if (packageInfo == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageInfo.packageName);

        List<ResolveInfo> resolveinfoList = context
                .getPackageManager()
                .queryIntentActivities(intent,
                        0);
        // 没有可启动的 Activity 时直接返回
        if (resolveinfoList == null || resolveinfoList.isEmpty()) {
            return;
        }
        ResolveInfo resolveinfo = resolveinfoList.iterator().next();

        if (resolveinfo != null) {
            String pkgName = resolveinfo.activityInfo.packageName;
            String className = resolveinfo.activityInfo.name;

            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(pkgName, className);

            intent.setComponent(cn);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * The context is only null-checked. The actual call asks AdSubGuideManager to run
     * showGuideIfNeeded with false.
     */
    public static void disableSubscriptionPrompt(Context context) {
        if (context == null) return;

        AdSubGuideManager.getInstance().showGuideIfNeeded(false);
    }

    public static void openDeepLink(Context context, String url) {
        if (context == null) return;
        if (TextUtils.isEmpty(url)) return;
        try {
            if (url.startsWith("intent://")) {
                // 解析 Intent URL
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Clearing the component and selector and adding BROWSABLE makes resolution go
                // through normal intent matching, not through a component named inside the URL.
                intent.setComponent(null);
                intent.setSelector(null);
                // 启动外部应用
                context.startActivity(intent);
            } else if (url.startsWith("android-app://")) {
                // 解析 Intent URL
                Intent intent = Intent.parseUri(url, Intent.URI_ANDROID_APP_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setComponent(null);
                intent.setSelector(null);
                // 启动外部应用
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

}
