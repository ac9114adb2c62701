/*
 * Submits a subscription result and broadcasts a SubBean on the
 * "subscribe.broadcast.action.finish" event. The body is decoded, and "revenue" and "currency" are
 * removed before it is re-encoded and sent. The SubBean comes from a code/desc error reply, from
 * the whole reply mapped with Gson, or from a ResultException. The removed revenue and currency
 * are then copied back onto it.
 */
package com.obrerel.biz.download.msg;

import com.obrerel.lib.util.ContentCodec;
import com.obrerel.model.net.SubBean;
import com.obrerel.net.ResultException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jeremyliao.liveeventbus.LiveEventBus;

import org.json.JSONObject;

import app.net.ApiClient;

public class SubscribeResultHandler implements MessageTask {
  @Override
  public boolean handle(String txnId, String body) throws Exception {
    String content = ContentCodec.decode(body);
    if (content == null) {
      return true;
    }
    JSONObject bodyObject = new JSONObject(content);
    // JSONObject.remove returns the removed value, or null when the key was absent, so these hold
    // the original fields for later.
    Object rev = bodyObject.remove("revenue");
    Object cur = bodyObject.remove("currency");
    content = ContentCodec.encode(bodyObject.toString());
    SubBean subBean;
    try {
      JsonObject result =
          (JsonObject) ApiClient.getUserApi().submitSubscription(content, null).execute().body();
      // A reply carrying both "code" and "desc" is turned into an error bean. Otherwise the whole
      // reply is mapped with Gson, and a null reply leaves subBean null, which is still posted.
      if (result != null && result.has("code") && result.has("desc")) {
        String code = result.get("code").getAsString();
        String desc = result.get("desc").getAsString();
        subBean = new SubBean();
        subBean.setCode(code);
        subBean.setDesc(desc);
        StringBuilder errorMsgLog =
            new StringBuilder(
                new StringBuilder()
                    .append("error, code: ")
                    .append(code)
                    .append("---desc: ")
                    .append(desc)
                    .toString());
      } else {
        subBean = result != null ? new Gson().fromJson(result, SubBean.class) : null;
      }
    } catch (ResultException e) {
      subBean = new SubBean();
      subBean.setCode(Integer.toString(e.getCode()));
      // Code 2 gets a fixed network-error description in place of the exception's own.
      if (e.getCode() == 2) {
        subBean.setDesc("Network error. Please check your network connection!");
      } else {
        subBean.setDesc(e.getDesc());
      }
    }
    if (subBean != null) {
      // Only a Double is copied. org.json parses a decimal such as 4.99 as Double, while a whole
      // number such as 5 is parsed as an integer type and is dropped.
      if (rev instanceof Double) {
        subBean.setRevenue(((Double) rev));
      }
      if (cur instanceof String) {
        subBean.setCurrency(((String) cur));
      }
    }
    LiveEventBus.get("subscribe.broadcast.action.finish").post(subBean);
    return true;
  }
}
