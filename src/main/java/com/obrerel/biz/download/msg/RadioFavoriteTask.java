/*
 * Handles MSG_RADIO_FAVORITE. An add calls addFavorite with the rcmdChannel value and records an
 * analytics favourite event only when the reply code is 0. A removal uses the batch or the single
 * endpoint depending on isBatch.
 */
package com.obrerel.biz.download.msg;

import app.net.ApiClient;
import analytics.AppEventTracker;
import com.obrerel.model.net.CommonCode;

import org.json.JSONObject;

import retrofit2.Response;

public class RadioFavoriteTask implements MessageTask {
    @Override
    public boolean handle(String msgId, String body) throws Exception {
        JSONObject data = new JSONObject(body);
        String strSourceType = data.getString("rcmdChannel");
        String itemID = data.getString("itemID");
        String itemType = data.getString("itemType");
        boolean isAdd = data.getBoolean("isAdd");
        // Read before the add/remove branch, so even an add payload must carry isBatch or parsing
        // throws.
        boolean isBatch = data.getBoolean("isBatch");
        if (isAdd) {
            Response<CommonCode> rsp = ApiClient.getUserApi().addFavorite(strSourceType, itemID, itemType).execute();
            CommonCode respCode = rsp.body();
            if (respCode.getCode() == 0) {
                AppEventTracker.reportFavourite();
            }
        } else {
            if (isBatch) {
                ApiClient.getUserApi().removeFavoriteBatch(itemID, itemType).execute();
            } else {
                ApiClient.getUserApi().removeFavorite(itemID, itemType).execute();
            }
        }
        return true;
    }
}
