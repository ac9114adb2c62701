/*
 * Handles MSG_FIN_DOWNLOAD by reporting a finished download to the user API with the five fields
 * from the JSON body plus a signature. The reply is ignored, and the message counts as done once
 * the call returns.
 */
package com.obrerel.biz.download.msg;

import app.net.ApiClient;
import com.obrerel.lib.util.Md5Utils;

import org.json.JSONObject;

import retrofit2.Call;

public class DownloadFinishTask implements MessageTask {

    @Override
    public boolean handle(String msgId, String body) throws Exception {
        JSONObject content = new JSONObject(body);
        String downloadID = content.getString("downloadID");
        String subGrade = content.getString("subGrade");
        String quality = content.getString("quality");
        String itemID = content.getString("itemID");
        String itemType = content.getString("itemType");
        // The signature is the MD5 of downloadID followed by a constant suffix, so only downloadID
        // changes it.
        String key = downloadID + "<DOWNLOAD_SIGN_SALT>";
        String sign = Md5Utils.md5(key);
        Call call = ApiClient.getUserApi().reportDownloadFinished(subGrade, downloadID, sign, quality,
                itemID, itemType);
        call.execute();
        return true;
    }
}
