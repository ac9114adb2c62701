/*
 * Submits a recharge result and broadcasts the outcome on the "recharge.broadcast.action.finish"
 * event. The message body is decoded with ContentCodec, "trackPoint" is removed, and the rest is
 * re-encoded and posted to the recharge endpoint. A non-negative "remainCoin" updates the user's
 * coin balance and posts the body's channel. A code/desc reply posts "CANCEL" for code "0" and
 * "ERROR" otherwise, a ResultException posts "NET_ERROR" or "ERROR", and any other reply posts
 * "OTHER".
 */
package com.obrerel.biz.download.msg;

import com.obrerel.lib.util.ContentCodec;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.UserManager;
import com.google.gson.JsonObject;
import com.jeremyliao.liveeventbus.LiveEventBus;

import org.json.JSONObject;

import app.net.ApiClient;
import retrofit2.Response;

public class RechargeResultHandler implements MessageTask {
    @Override
    public boolean handle(String topic, String messageBody) throws Exception {
        String content = ContentCodec.decode(messageBody);
        // An undecodable body ends handling with true and posts no event.
        if (content == null) {
            return true;
        }
        JSONObject bodyObject = new JSONObject(content);

        String trackPointKey = "trackPoint";
        // The track point is taken out of the body so that it is not part of the payload sent to
        // the server.
        if (bodyObject.has(trackPointKey)) {
            String trackPoint = bodyObject.getString(trackPointKey);
            ContentCodec.encode(trackPoint);
            bodyObject.remove(trackPointKey);
            StringBuilder sdkTrackPointLog =
                    new StringBuilder(
                            new StringBuilder()
                                    .append("Recharge TrackPoint: ")
                                    .append(trackPoint)
                                    .toString());
        }
        // The channel defaults to "", and on success this exact string is posted as the event
        // value.
        String channel = bodyObject.has("channel") ? bodyObject.getString("channel") : "";

        JsonObject response;
        content = ContentCodec.encode(bodyObject.toString());
        int statusCode;
        try {
            // Only ResultException is caught here; any other exception from the call propagates
            // out of handle.
            Response<JsonObject> res = ApiClient.getUserApi().recharge(content, null).execute();
            response = res.body();
            statusCode = res.raw().code();
        } catch (ResultException e) {
            // Result code 2 is reported to listeners as "NET_ERROR", and every other code as
            // "ERROR".
            if (e.getCode() == 2) {
                LiveEventBus.get("recharge.broadcast.action.finish").post("NET_ERROR");
            } else {
                LiveEventBus.get("recharge.broadcast.action.finish").post("ERROR");
            }
            return true;
        }
        if (response != null && response.has("remainCoin")) {
            // String.valueOf on the JSON element gives its JSON text, so a numeric value such as
            // 120 becomes "120" and parses to 120.
            long userCoin = Long.valueOf(String.valueOf(response.get("remainCoin")));
            // A negative balance updates nothing and posts no event.
            if (userCoin >= 0) {
                UserManager.getInstance().setCoin(userCoin);
                LiveEventBus.get("recharge.broadcast.action.finish").post(channel);
            }
        } else if (response != null && response.has("code") && response.has("desc")) {
            String code = response.get("code").getAsString();
            String desc = response.get("desc").getAsString();

            // A reply with both "code" and "desc" but no balance is a non-success, and code "0" in
            // it means the user cancelled.
            if ("0".equals(code)) {
                LiveEventBus.get("recharge.broadcast.action.finish").post("CANCEL");
            } else {
                LiveEventBus.get("recharge.broadcast.action.finish").post("ERROR");
            }
            StringBuilder errorMsgLog =
                    new StringBuilder(
                            new StringBuilder()
                                    .append("error, code: ")
                                    .append(code)
                                    .append("---desc: ")
                                    .append(desc)
                                    .toString());
        } else {
            // A null body, or one with neither a balance nor a code/desc pair, is reported as
            // "OTHER".
            LiveEventBus.get("recharge.broadcast.action.finish").post("OTHER");
        }
        return true;
    }
}
