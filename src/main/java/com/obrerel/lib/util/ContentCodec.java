package com.obrerel.lib.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes text fields (event data, track points, message bodies) as Base64 of their UTF-8 bytes,
 * and decodes them back.
 */
public class ContentCodec {

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return ByteArrayEncoder.encode(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String decode(String encoded) {
        if (TextUtils.isEmpty(encoded)) {
            return encoded;
        }
        return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
