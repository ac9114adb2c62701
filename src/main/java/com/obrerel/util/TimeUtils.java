/*
 * Converts millisecond timestamps to display strings and parses fixed-width duration text. Month
 * names are always English. The shared formatter and the String.format calls use the default time
 * zone, while isSameDay compares dates in GMT.
 */
package com.obrerel.util;

import android.text.TextUtils;

import com.obrerel.model.ColDetail;
import com.obrerel.model.podcast.Episode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeUtils {

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH);
    /**
     * Each field needs exactly two digits, so "1:02:03" or "100:00:00" do not match.
     */
    private static Pattern timePattern = Pattern.compile("(\\d{2}):(\\d{2}):(\\d{2})");

    /**
     * Any text that does not match throws IllegalArgumentException. Example: "01:02:03" gives
     * 3600000 + 120000 + 3000 = 3723000.
     */
    public static long parseDurationMillis(String duration) {
        Matcher matcher = timePattern.matcher(duration);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Invalid format " + duration);
        }
        return Long.parseLong(Objects.requireNonNull(matcher.group(1))) * 3600000L
                + Long.parseLong(Objects.requireNonNull(matcher.group(2))) * 60000L
                + Long.parseLong(Objects.requireNonNull(matcher.group(3))) * 1000L;
    }

    /**
     * Joins the abbreviated English month, the zero-padded two-digit day and the four-digit year
     * as "month day, year".
     */
    public static String formatDate(long time) {
        Date date = new Date();
        date.setTime(time);
        String year = String.format("%tY", date);
        String month = String.format(Locale.ENGLISH, "%tb", date);
        String day = String.format("%td", date);
        return month + " " + day + ", " + year;
    }

    public static String formatTargetText(String text, ColDetail coldetail) {
        return FormatUtils.replaceIfNotEmpty("{$targetName}", formatAvailableTime(coldetail), text);
    }

    /**
     * Uses the same parts as formatDate, but ordered day, month, year, with a trailing separator
     * dot.
     */
    public static String formatPubDate(Episode entity) {
        Date date = new Date();
        date.setTime(entity.getPubDate());
        String year = String.format("%tY", date);
        String month = String.format(Locale.ENGLISH, "%tb", date);
        String day = String.format("%td", date);
        return day + " " + month + " " + year + " ·";
    }

    /**
     * The stored time goes through Long.valueOf and is printed with the shared "MMMM d, yyyy"
     * pattern, which gives the full English month name.
     */
    public static String formatAvailableTime(ColDetail coldetail) {
        long availableTime = Long.valueOf(coldetail.getAvailableTime());
        return dateFormat.format(new Date(availableTime));
    }

    /**
     * Formats both the current time and ts as year-month-day in GMT and compares the strings, so
     * the result follows the GMT calendar day, not the device's local day.
     */
    public static boolean isSameDay(long ts) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        sdf2.setTimeZone(TimeZone.getTimeZone("GMT"));

        String content = sdf.format(System.currentTimeMillis());
        String contentMarket = sdf2.format(ts);
        return TextUtils.equals(content, contentMarket);

    }
}
