/*
 * Null or empty input is returned unchanged; any other string is gzipped into an in-memory buffer,
 * and only the finished buffer goes to ByteArrayEncoder.
 */
package com.obrerel.lib.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip-compresses the string and encodes the compressed bytes as a string.
 */
public class GzipUtil {

    public static String compress(String uncompressedStr) {
        if (uncompressedStr == null || uncompressedStr.length() == 0) {
            return uncompressedStr;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream gzipOutputStream = null;
        try {
            gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            // getBytes() with no argument uses the platform default charset, so the compressed
            // bytes depend on that setting.
            gzipOutputStream.write(uncompressedStr.getBytes());
        } catch (IOException e) {
        } finally {
            if (gzipOutputStream != null) {
                try {
                    // Closing writes the gzip trailer, so the close must happen before toByteArray
                    // is read below.
                    gzipOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return ByteArrayEncoder.encode(byteArrayOutputStream.toByteArray());
    }
    
}
