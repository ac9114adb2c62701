/*
 * Handles MSG_FAVORITE_SORT by passing the itemIDs and itemType strings unchanged to sortFavorites
 * in one blocking call. A missing key throws JSONException before any request is made.
 */
package com.obrerel.biz.download.msg;

import app.net.ApiClient;

import org.json.JSONObject;

import retrofit2.Call;

public class FavoriteSortTask implements MessageTask {
    @Override
    public boolean handle(String msgId, String body) throws Exception {
        JSONObject data = new JSONObject(body);
        String itemIDs = data.getString("itemIDs");
        String itemType = data.getString("itemType");
        Call call = ApiClient.getUserApi().sortFavorites(itemIDs, itemType);
        call.execute();
        return true;
    }
}
