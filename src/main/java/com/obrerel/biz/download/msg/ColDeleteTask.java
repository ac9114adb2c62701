/*
 * Handles MSG_DEL_COL by gzip-compressing the localColIDs text and sending it to deleteCols in one
 * blocking call. It returns true whatever the reply says, so the dispatcher drops the message once
 * the call returns.
 */
package com.obrerel.biz.download.msg;

import app.net.ApiClient;
import com.obrerel.lib.util.GzipUtil;

import org.json.JSONObject;

import retrofit2.Call;

public class ColDeleteTask implements MessageTask {
    @Override
    public boolean handle(String msgId, String body) throws Exception {
        JSONObject json = new JSONObject(body);
        String colIds = json.getString("localColIDs");
        Call call = ApiClient.getUserApi().deleteCols(GzipUtil.compress(colIds));
        call.execute();
        return true;
    }
}
