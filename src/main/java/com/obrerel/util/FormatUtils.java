/*
 * Formatting helpers for counts, byte sizes, durations and dates, plus fill-in of a
 * "{$targetNumber}" placeholder and lookups from play-mode numbers to drawable and string
 * resources. Compact counts use a sorted suffix table filled by the static block: formatCount
 * delegates to formatCompactNumber, which falls back to formatWithGrouping below 10,000. The
 * locale for month-day and date-time strings comes from getLocale, which tries the given context,
 * then the top activity, then the application's base context. The class also holds public static
 * mutable fields that other classes set and read.
 */
package com.obrerel.util;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import app.manager.ActivityStack;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.playlist.CategoryTag;
import com.obrerel.model.playlist.MultipleTag;
import com.galviza.obrerel.lite.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class FormatUtils {

    /**
     * Holds 28 index entries: "ALL" first, then A–Z, then "#".
     */
    public static final String[] INDEX_LETTERS = {"ALL", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    public static int SIZE_256 = 256;
    public static int SIZE_512 = 512;
    public static int SIZE_1024 = 1024;
    public static final int DEFAULT_MUSIC_CACHE_SIZE = 256;
    public static String googleAdId = "GoogleAdId";
    public static List<MultipleTag> multipleTags;
    public static List<CategoryTag> categoryTags;
    /**
     * Keys are powers of 1000 from 10^3 to 10^18. floorEntry picks the largest key that is not
     * above the value.
     */
    private static final NavigableMap<Long, String> SUFFIX_MAP = new TreeMap<>();

    /**
     * Global flags that other classes read and write; nothing in this class changes them.
     */
    public static boolean isLoading = false;

    public static boolean isSearchMode;

    static {
        SUFFIX_MAP.put(1_000L, "k");
        SUFFIX_MAP.put(1_000_000L, "m");
        SUFFIX_MAP.put(1_000_000_000L, "b");
        SUFFIX_MAP.put(1_000_000_000_000L, "t");
        SUFFIX_MAP.put(1_000_000_000_000_000L, "p");
        SUFFIX_MAP.put(1_000_000_000_000_000_000L, "e");
    }

    public static String formatCompactNumber(long value) {
        //Long.MIN_VALUE == -Long.MIN_VALUE so we need an adjustment here
        if (value == Long.MIN_VALUE) return formatCompactNumber(Long.MIN_VALUE + 1);

        if (value < 0) return "-" + formatCompactNumber(-value);

        // Values below 10,000 get group separators instead of a suffix: 9999 gives "9,999".
        if (value < 10000) return formatWithGrouping(value);

        Map.Entry<Long, String> e = SUFFIX_MAP.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        // Integer division keeps one decimal digit and truncates. Example: 12,999 uses key 1000,
        // and 12,999 / 100 gives 129, so the output is "12.9k", not "13k". Another: 1,500,000
        // gives 15, which prints as "1.5m".
        double truncated = value / (divideBy / 10);

        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);

        // The default locale's NumberFormat sets the decimal separator, so output may read "12,3k"
        // in some locales.
        NumberFormat numberFormat = NumberFormat.getInstance();

        return (hasDecimal ? (truncated / 10d) : numberFormat.format(truncated / 10d)) +
                suffix;
    }

    public static String formatMonthDay(Context context, long time) {
        // Month and day are two digits each, separated by a dot. Returns "" if formatting throws.
        SimpleDateFormat sf = new SimpleDateFormat("MM.dd", getLocale(context));
        Date date = new Date(time);
        try {
            return sf.format(date);
        } catch (Exception e) {
            return "";
        }
    }

    public static String formatDateTime(long time, ContentResolver cv) {
        String timeFormat = Settings.System.getString(cv, Settings.System.TIME_12_24);
        SimpleDateFormat sf;
        // Only an exact "24" system setting selects 24-hour time. An unset or null setting gives
        // 12-hour time with an AM/PM marker.
        if (!TextUtils.isEmpty(timeFormat) && timeFormat.equals("24")) {
            sf = new SimpleDateFormat("yyyy-MM-dd HH:mm", getLocale(null));
        } else {
            sf = new SimpleDateFormat("yyyy-MM-dd hh:mm aa", getLocale(null));
        }
        return sf.format(time);
    }

    /**
     * On Android N and later, uses the first entry of the configuration's locale list; earlier
     * versions use the single deprecated locale field.
     */
    public static Locale getLocale(Context context) {

        if (context == null) {
            context = ActivityStack.getInstance().getTopActivity();
        }
        if (context == null) {
            context = MusicApplication.getInstance().getBaseContext();
        }
        Locale locale;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        return locale;
    }

    public static String formatCount(long count) {
        return formatCompactNumber(count);
    }

    /**
     * Modes 1, 2 and 3 map to random, order and single. Any other value, including 0, maps to
     * loop. When isPlayAll is false, the not_enable variant of each icon is used.
     */
    public static int getPlayModeLockIcon(int mode, boolean isPlayAll) {
        int resid;
        if (isPlayAll) {
            switch (mode) {
                case 1:
                    resid = R.drawable.icon_lock_random;
                    break;
                case 2:
                    resid = R.drawable.icon_lock_order;
                    break;
                case 3:
                    resid = R.drawable.icon_lock_single;
                    break;
                default:
                    resid = R.drawable.icon_lock_loop;
                    break;
            }
        } else {
            switch (mode) {
                case 1:
                    resid = R.drawable.icon_lock_random_not_enable;
                    break;
                case 2:
                    resid = R.drawable.icon_lock_order_not_enable;
                    break;
                case 3:
                    resid = R.drawable.icon_lock_single_not_enable;
                    break;
                default:
                    resid = R.drawable.icon_lock_loop_not_enable;
                    break;
            }
        }

        return resid;
    }

    /**
     * Uses the same mode mapping as getPlayModeLockIcon, with widget drawables.
     */
    public static int getPlayModeWidgetIcon(int mode, boolean isPlayAll) {
        int resid;
        if (isPlayAll) {
            switch (mode) {
                case 1:
                    resid = R.drawable.icon_widget_random;
                    break;
                case 2:
                    resid = R.drawable.icon_widget_order;
                    break;
                case 3:
                    resid = R.drawable.icon_widget_single;
                    break;
                default:
                    resid = R.drawable.icon_widget_loop;
                    break;
            }
        } else {
            switch (mode) {
                case 1:
                    resid = R.drawable.icon_widget_random_not_enable;
                    break;
                case 2:
                    resid = R.drawable.icon_widget_order_not_enable;
                    break;
                case 3:
                    resid = R.drawable.icon_widget_single_not_enable;
                    break;
                default:
                    resid = R.drawable.icon_widget_loop_not_enable;
                    break;
            }
        }

        return resid;
    }

    public static int getPlayModeStringRes(int mode) {
        // Maps 0 to loop, 1 to shuffle and 3 to single. Every other value, including 2, maps to
        // order.
        switch (mode) {
            case 1:
                return R.string.play_mode_shuffle;
            case 0:
                return R.string.play_mode_loop;
            case 3:
                return R.string.play_mode_single;
            default:
                return R.string.play_mode_order;
        }

    }

    /**
     * Anything below 1 MiB is shown in K, even tiny sizes (512 gives "0.5K"); below 1 GiB uses M,
     * otherwise G. The size is rounded half-up to two decimals and printed as a double, so
     * trailing zeros drop: 1536 gives "1.5K".
     */
    public static String formatSizeShort(long number) {
        int unit = 1024;
        String nuit;
        double size;
        if (number < unit * unit) {
            size = number / (double) unit;
            nuit = "K";
        } else if (number < unit * unit * unit) {
            size = number / (double) (unit * unit);
            nuit = "M";
        } else {
            size = number / (double) (unit * unit * unit);
            nuit = "G";
        }
        return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP)
                .doubleValue() + nuit;
    }

    /**
     * Uses the same bands as formatSizeShort, but BigDecimal.toString keeps both decimals and adds
     * a spaced unit: 1536 gives "1.50 KB".
     */
    public static String formatSizeWithUnit(long number) {
        String nuit;
        double size;
        if (number < 1024 * 1024) {
            size = number / 1024.0;
            nuit = " KB";
        } else if (number < 1024 * 1024 * 1024) {
            size = number / (1024.0 * 1024.0);
            nuit = " MB";
        } else {
            size = number / (1024.0 * 1024.0 * 1024.0);
            nuit = " GB";
        }
        return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP)
                .toString() + nuit;
    }

    /**
     * The ContentResolver is not used. The output is always English "yyyy-MM-dd" in the default
     * time zone.
     */
    public static String formatDate(long time, ContentResolver cv) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        return format.format(time);
    }

    public static String formatDateWithPattern(long time, ContentResolver cv, String pattern) {

        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        return format.format(time);
    }

    /**
     * Returns the target unchanged when it or the replacement is empty. Otherwise it replaces
     * every literal occurrence of rawString.
     */
    public static String replaceIfNotEmpty(String rawString, String replacement, String targetString) {
        if (TextUtils.isEmpty(targetString) || TextUtils.isEmpty(replacement)) return targetString;

        return targetString.replace(rawString, replacement);
    }

    /**
     * 返回格式 00:00
     */
    public static String formatDuration(long second) {
        // Minutes are not padded and seconds are padded to two digits, with no hours field.
        // Examples: 65 gives "1:05" and 3725 gives "62:05".
        String str = "";
        str += (second / 60) + ":";
        second %= 60;
        str += second < 10 ? ("0" + second) : second;
        return str;
    }

    /**
     * Any count other than 1, including 0 and negatives, uses manyTarget with compact formatting,
     * so 12,345 becomes "12.3k". Exactly 1 uses singleTarget.
     */
    public static String formatTargetNumber(int number, String singleTarget, String manyTarget) {
        if (number != 1) {
            return FormatUtils.replaceIfNotEmpty("{$targetNumber}", FormatUtils.formatCount(number), manyTarget);
        } else {
            return FormatUtils.replaceIfNotEmpty("{$targetNumber}", String.valueOf(number), singleTarget);
        }
    }

    /**
     * Uses the same plural choice as formatTargetNumber, but inserts the raw number without
     * compact formatting.
     */
    public static String formatPluralTarget(long number, String oneTarget, String manyTarget) {

        if (number != 1) {
            return FormatUtils.replaceIfNotEmpty("{$targetNumber}", number + "", manyTarget);
        } else {
            return FormatUtils.replaceIfNotEmpty("{$targetNumber}", number + "", oneTarget);
        }
    }

    public static String formatWithGrouping(long number) {
        // Group separators follow the default locale; 0 gives "0".
        DecimalFormat formatter = new DecimalFormat("#,###");
        return formatter.format(number);
    }
}
