/*
 * Fetches the user's collected items from the server and passes the response to the favorite cache
 * for the current user, skipping that step when no user id is set.
 */
package com.obrerel.biz.download.msg;

import android.text.TextUtils;

import com.obrerel.storage.cache.FavoriteCache;
import com.obrerel.storage.cache.UserManager;
import com.google.gson.JsonObject;

import app.net.ApiClient;

public class FavoriteSyncHandler implements MessageTask {
    @Override
    public boolean handle(String fileId, String body) throws Exception {
        // The request runs before the user id check, so the server is called even when no user is
        // signed in; every path that returns gives true.
        JsonObject response = (JsonObject) ApiClient.getUserApi().getCollects(null).execute().body();
        String uid = UserManager.getInstance().getCurrentUid();
        if (TextUtils.isEmpty(uid)) {
            return true;
        }
        final FavoriteCache favoriteCache = UserManager.getInstance().getFavoriteCache();
        if (favoriteCache != null) {
            favoriteCache.applySync(uid, response);
        }
        return true;
    }
}
