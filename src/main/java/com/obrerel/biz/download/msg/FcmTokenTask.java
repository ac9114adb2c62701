/*
 * Handles MSG_BIND_FCM_TOKEN by sending the message body as-is to bindFcmToken. When the reply
 * carries code "0", it records in preferences that the token is synced.
 */
package com.obrerel.biz.download.msg;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import app.net.ApiClient;
import com.obrerel.util.DeviceIdentifiers;
import com.google.gson.JsonObject;

import prefs.PreferenceUtils;

import retrofit2.Call;
import retrofit2.Response;

public class FcmTokenTask implements MessageTask {
    @SuppressLint("LongLogTag")
    @Override
    public boolean handle(String msgId, String body) throws Exception {
        String imei = DeviceIdentifiers.getInstance().getImei();
        // Without a device IMEI the message is reported done, so the dispatcher discards it and no
        // bind is attempted for it later.
        if (TextUtils.isEmpty(imei)) {
            return true;
        }
        Call<JsonObject> call = ApiClient.getMessageApi().bindFcmToken(body);
        Response<JsonObject> rsp = call.execute();
        JsonObject jobj = rsp.body();
        // A reply lacking code or desc, or carrying any other code, still returns true; the
        // preference flag then keeps its previous value.
        if (jobj.has("code") && jobj.has("desc")) {
            String code = jobj.get("code").getAsString();
            String desc = jobj.get("desc").getAsString();
            if (code.equals("0")) {
                PreferenceUtils.putBoolean("p_key_fcm_token_is_sync", true);
            }
        }
        return true;
    }
}
