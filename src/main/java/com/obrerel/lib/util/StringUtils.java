/*
 * Static text and null checks plus joining; isEmpty treats null and zero-length text alike.
 */
package com.obrerel.lib.util;

import android.text.TextUtils;

/**
 * Empty and null checks, joining, and the url test.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !TextUtils.isEmpty(text);
    }

    public static boolean isNull(Object value) {
        return value == null;
    }

    public static boolean isNotNull(Object value) {
        return value != null;
    }

    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            // StringBuilder.append writes a null part as the text "null".
            sb.append(part);
        }
        return sb.toString();
    }

    public static boolean isUrl(String text) {
        return text != null && (text.startsWith("http://") || text.startsWith("https://"));
    }
}
