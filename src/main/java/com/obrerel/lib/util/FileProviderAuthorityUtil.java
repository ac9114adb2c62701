package com.obrerel.lib.util;

import android.content.Context;

/**
 * The authority of the app's FileProvider: the package name plus ".fileprovider".
 */
public class FileProviderAuthorityUtil {

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }
}
