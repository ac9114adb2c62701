/*
 * Handles MSG_FOLLOW. A follow sends afid together with encoded event data carrying the session ID
 * and the follow source. An unfollow sends afid alone. Afterwards the local following cache is set
 * to match.
 */
package com.obrerel.biz.download.msg;

import android.text.TextUtils;

import app.net.ApiClient;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.lib.util.ContentCodec;
import com.obrerel.storage.cache.FollowingCache;
import com.obrerel.storage.cache.UserManager;

import org.json.JSONObject;

public class FollowTask implements MessageTask {
    @Override
    public boolean handle(String msgId, String body) throws Exception {
        JSONObject content = new JSONObject(body);
        String afid = content.getString("afid");
        boolean isFollowed = content.getBoolean("isFollowed");
        String followSource = null;
        if (content.has("followSource")) {
            followSource = content.getString("followSource");
        }
        if (isFollowed) {
            EvtData p = new EvtData();
            p.setActSessionId(MusicApplication.getInstance().getSessionId());
            // A missing or empty followSource is reported as "other".
            p.setFollowSource(TextUtils.isEmpty(followSource) ? "other" : followSource);
            String inCode = ContentCodec.encode(p.toJson());
            ApiClient.getUserApi().follow(afid, inCode).execute();
        } else {
            ApiClient.getUserApi().unfollow(afid).execute();
        }
        // Reached only after execute returned, because a thrown exception skips it, so the cache
        // changes only for requests that got a response; a null cache is skipped.
        FollowingCache cache = UserManager.getInstance().getFollowingCache();
        if (cache != null) {
            cache.setFollowing(afid, isFollowed);
        }
        return true;
    }
}
