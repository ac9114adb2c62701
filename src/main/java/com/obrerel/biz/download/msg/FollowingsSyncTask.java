/*
 * Handles MSG_FOLLOWINGS by fetching the followings list and handing the raw JSON reply to the
 * following cache under the afid from the message. It then announces the update on the
 * follow_uids_update_by_login event channel.
 */
package com.obrerel.biz.download.msg;

import app.net.ApiClient;
import com.obrerel.storage.cache.FollowingCache;
import com.obrerel.storage.cache.UserManager;
import com.google.gson.JsonObject;
import com.jeremyliao.liveeventbus.LiveEventBus;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class FollowingsSyncTask implements MessageTask {
    @Override
    public boolean handle(String msgId, String body) throws Exception {
        JSONObject data = new JSONObject(body);
        String userId = data.getString("afid");
        Call<JsonObject> call = ApiClient.getUserApi().getFollowings();
        Response<JsonObject> rsp = call.execute();
        JsonObject jobj = rsp.body();
        FollowingCache cache = UserManager.getInstance().getFollowingCache();
        if (cache != null) {
            cache.onFollowingsReceived(userId, jobj);
        }
        // Posted even when the cache is null, so listeners are told to refresh regardless.
        LiveEventBus.get("follow_uids_update_by_login").post("follow_uids_update_by_login");
        return true;
    }
}
