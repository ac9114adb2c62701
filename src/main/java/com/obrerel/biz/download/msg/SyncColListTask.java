/*
 * Handles MSG_INIT_LOAD_LOCAL_COLS by fetching one page of collections, with pageIndex and
 * pageSize taken from the message, and replacing the server entries in the local collection cache.
 * Nothing here queues the next page.
 */
package com.obrerel.biz.download.msg;

import app.net.ApiClient;
import com.obrerel.model.Col;
import com.obrerel.storage.cache.LocalColCache;
import com.obrerel.storage.cache.UserManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SyncColListTask implements MessageTask {
    @Override
    public boolean handle(String msgId, String json) throws Exception {
        Gson gson = new Gson();
        JsonObject obj = gson.fromJson(json, JsonObject.class);
        int pageIndex = obj.get("pageIndex").getAsInt();
        int pageSize = obj.get("pageSize").getAsInt();
        Call<JsonObject> call = ApiClient.getUserApi().getLocalCols(pageIndex, pageSize);

        Response<JsonObject> rsp = call.execute();
        JsonObject jobj = rsp.body();
        if (jobj.has("cols")) {
            // The uid is read when the task runs, not when the message was queued.
            String uid = UserManager.getInstance().getCurrentUid();
            List<Col> cols = gson.fromJson(jobj.get("cols").getAsJsonArray(), new TypeToken<List<Col>>() {
            }.getType());
            LocalColCache cache = UserManager.getInstance().getLocalColCache();
            if (cache != null) {
                cache.replaceServerCols(uid, cols);
            }
            // Fires only when the reply had a cols field; a reply without it changes nothing yet
            // still returns true.
            LiveEventBus.get("notification_publish_cols").post(null);
        }
        return true;
    }
}
