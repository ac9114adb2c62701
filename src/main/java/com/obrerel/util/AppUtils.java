/*
 * Static helpers shared across the app: count-dependent string lookup, a process-wide tap
 * throttle, random identifiers, a session id, reflective field copying and two-digit padding. The
 * click throttle and the session id keep static state, so every caller in the process sees the
 * same values. The identifier helpers all start from a random UUID with its dashes removed, which
 * leaves 32 lowercase hex characters.
 */
package com.obrerel.util;

import android.content.Context;

import com.obrerel.common.base.MusicApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class AppUtils {

    /**
     * Time of the last click accepted by isRapidClick; it is not updated when a click is rejected.
     */
    private static long lastClickTime = 0;

    /**
     * Window in milliseconds within which a later click counts as rapid.
     */
    private static long clickIntervalMillis = 500;

    /**
     * Set once per process on the first getSessionId call, then reused.
     */
    private static String sessionId;

    /**
     * Uses res1 when trackNum is exactly 1; any other count, including 0, uses res2 with the
     * formatted count as its argument. For example, trackNum 3 gives getString(res2,
     * formatCount(3)). A null context falls back to the application instance.
     */
    public static String getLocalizedString(Context context, int trackNum, int res1, int res2) {
        if (context == null) {
            if (trackNum == 1) {
                return MusicApplication.getInstance().getString(res1);
            } else {
                String trackNumStr = FormatUtils.formatCount(trackNum);
                return MusicApplication.getInstance().getString(res2, trackNumStr);
            }
        }
        if (trackNum == 1) {
            return context.getString(res1);
        }
        String trackNumStr = FormatUtils.formatCount(trackNum);
        return context.getString(res2, trackNumStr);
    }

    /**
     * Returns true when less than 500 ms have passed since the last accepted click. Example: a
     * click at 1000 is accepted; one at 1300 is rapid and leaves the mark at 1000; one at 1600 is
     * 600 ms later, so it is accepted. A zero or negative gap, from the same millisecond or a
     * clock moved back, counts as not rapid.
     */
    public static boolean isRapidClick() {
        long curTime = System.currentTimeMillis();
        long temp = curTime - lastClickTime;
        if (0 < temp && temp < clickIntervalMillis) {
            return true;
        }

        lastClickTime = curTime;
        return false;
    }

    /**
     * Produces 32 hex characters, a dash, then 4 random characters, for 37 characters in total.
     */
    public static String generateUuidWithSuffix() {
        String uuid = UUID.randomUUID().toString().toLowerCase().replace("-", "");
        String suffix = randomSuffix();
        return uuid + "-" + suffix;
    }

    /**
     * Same as generateUuidWithSuffix but without the dash, so the result is 36 characters long.
     */
    public static String generateUuid() {
        String suffix = randomSuffix();
        return UUID.randomUUID().toString().toLowerCase().replace("-", "") + suffix;
    }

    /**
     * Builds a pool of 10 digits and 26 lowercase letters, so count ends at 36. It then draws 4
     * characters with replacement, using a new Random on each call.
     */
    private static String randomSuffix() {
        List<Character> characters = new ArrayList<>();
        int count = 0;
        for (int i = '0'; i <= '9'; i++) {
            count++;
            characters.add((char) i);
        }
        for (int i = 'a'; i <= 'z'; i++) {
            count++;
            characters.add((char) i);
        }
        Random random = new Random();
        StringBuilder suffix = new StringBuilder();
        int i = 0;
        while (i < 4) {
            char c = characters.get(random.nextInt(count));
            suffix.append(c);
            i++;
        }
        return suffix.toString();
    }

    /**
     * Double-checked locking creates the id only once. Appending the current millisecond time
     * makes each call's result differ unless two calls fall in the same millisecond.
     */
    public static String getSessionId() {
        if (sessionId == null) {
            synchronized (AppUtils.class) {
                if (sessionId == null) {
                    sessionId = UUID.randomUUID().toString().toLowerCase().replace("-", "");
                }
            }
        }

        return sessionId + System.currentTimeMillis();
    }

    /**
     * Copies only when dst's class is src's class or a subclass of it; otherwise dst is returned
     * unchanged. The walk covers src's class and each superclass below Object. It skips only final
     * fields, so static fields are written as well. Reflection failures propagate as exceptions.
     */
    public static <T> T copyFields(T dst, Object src) throws Exception {
        if (!src.getClass().isAssignableFrom(dst.getClass())) {
            return dst;
        }
        Class<?> tempClass = src.getClass();
        while (tempClass != null && tempClass != Object.class) {
            for (Field field : tempClass.getDeclaredFields()) {
                if (Modifier.isFinal(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                field.set(dst, field.get(src));
            }
            tempClass = tempClass.getSuperclass();
        }
        return dst;
    }

    /**
     * Adds a leading zero only for 0 to 9: 7 gives "07". Values of 10 and up stay as they are (12
     * gives "12"), and so do negatives (-3 gives "-3").
     */
    public static String padTwoDigits(int ts){
        return (ts >= 0 && ts < 10) ? ("0" + ts) : (ts + "");
    }

}
