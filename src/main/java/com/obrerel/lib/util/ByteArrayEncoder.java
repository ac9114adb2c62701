package com.obrerel.lib.util;

import android.util.Base64;

/**
 * Encodes bytes as Base64 text (no line breaks) for request fields.
 */
public class ByteArrayEncoder {

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
