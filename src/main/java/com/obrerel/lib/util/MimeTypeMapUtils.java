package com.obrerel.lib.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

/**
 * Which web requests name a media file by their extension: images, audio, video and fonts are
 * left to the WebView, the pages and scripts go through the app's HTTP client.
 */
public class MimeTypeMapUtils {

    public static boolean isMimeTypeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (TextUtils.isEmpty(extension)) {
            return false;
        }
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return mimeType != null && (mimeType.startsWith("image/") || mimeType.startsWith("audio/")
                || mimeType.startsWith("video/") || mimeType.startsWith("font/"));
    }
}
