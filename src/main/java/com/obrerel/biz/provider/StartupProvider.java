/*
 * Hooks app initialization into process startup: the platform creates content providers and calls
 * attachInfo, then onCreate, before Application.onCreate, and onCreate runs AppInitializer's
 * initApp. The provider serves no data; query, getType and insert return null, and delete and
 * update return 0.
 */
package com.obrerel.biz.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import com.obrerel.lib.util.Logger;

import app.core.AppInitializer;

public class StartupProvider extends ContentProvider {
    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        Logger.log("revertStart","StartupProvider --> attachInfo");
    }
    @Override
    public boolean onCreate() {
        Logger.log("revertStart","StartupProvider --> onCreate");
        // This runs on the main thread during process start, so initApp's cost adds to startup;
        // returning true tells the platform the provider loaded.
        AppInitializer.getInstance().initApp();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
