/*
 * Builds a sized image URL by putting a size flag between the part before the only dot and the
 * extension, and raises the smaller webp sizes.
 */
package com.obrerel.util;

import android.text.TextUtils;

public class ImageUrlUtils {

    public static String resizeImageUrl(String url, String sizeFlag) {
        if (TextUtils.isEmpty(sizeFlag)) {
            return url;
        }
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // The URL must contain exactly one dot, so a full URL with a dotted domain returns an
        // empty string. Example: pic/abc.webp with _80_80. gives pic/abc_150_150.webp.
        String[] instr = url.split("\\.");
        if (instr.length != 2) {
            return "";
        }

        if ((TextUtils.equals(sizeFlag, "_80_80.") && TextUtils.equals(instr[1].toLowerCase(), "webp"))
                || (TextUtils.equals(sizeFlag, "_120_120.") && TextUtils.equals(instr[1].toLowerCase(), "webp"))) {
            sizeFlag = "_150_150.";
        } else if (TextUtils.equals(sizeFlag, "_200_200.") && TextUtils.equals(instr[1].toLowerCase(), "webp")) {
            sizeFlag = "_320_320.";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(instr[0]);
        sb.append(sizeFlag);
        sb.append(instr[1]);
        return sb.toString();
    }


}
