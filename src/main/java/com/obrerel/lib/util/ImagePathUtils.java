package com.obrerel.lib.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Local image paths for sharing and loading.
 */
public class ImagePathUtils {

    /** A content URI of the app's FileProvider for a local file, or null when none can be made. */
    public static Uri getShareUri(String path, Context context) {
        if (TextUtils.isEmpty(path) || context == null) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try {
            return FileProvider.getUriForFile(context, FileProviderAuthorityUtil.getAuthority(context), file);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** What the image loader gets for a path: a Uri for a URI string, else the local file. */
    public static Object resolvePath(String path, Context context) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        if (path.startsWith("content:") || path.startsWith("file:")) {
            return Uri.parse(path);
        }
        return new File(path);
    }
}
