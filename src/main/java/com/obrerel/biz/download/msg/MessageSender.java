/*
 * Static entry points that turn user actions into queued dispatcher messages, each building a JSON
 * body and choosing how the dispatcher keys it. JSON errors are swallowed, so a failed build
 * queues nothing and tells the caller nothing.
 */
package com.obrerel.biz.download.msg;

import com.obrerel.model.Col;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MessageSender {
    public static void sendCommentLike(String uid, String commentID, boolean isLike) {
        try {
            JSONObject value = new JSONObject();
            value.put("commentID", commentID);
            value.put("isLike", isLike);
            // The comment ID is the flag and isLike the value, so a like, unlike, like sequence on
            // one comment collapses back to the first pending like.
            MessageDispatcher.getInstance().enqueueFlagged(uid, "MSG_COMMENT_LIKE", value.toString(), commentID, isLike);
        } catch (Exception ex) {
        }
    }

    public static void sendColsDeleted(String uid, List<Col> colList) {
        List<String> colIDs = new ArrayList<>();
        for (Col col : colList) {
            colIDs.add(col.getLocalColID());
        }
        try {
            JSONObject value = new JSONObject();
            // The ID list travels as a JSON array string nested inside the body; ColDeleteTask
            // reads it back as text and compresses it.
            value.put("localColIDs", new Gson().toJson(colIDs));
            MessageDispatcher.getInstance().enqueue(uid, "MSG_DEL_COL", value.toString());
        } catch (Exception err) {
        }
    }

    public static void sendFollow(String uid, String afID, String followSource, boolean isFollow) {
        try {
            JSONObject value = new JSONObject();
            value.put("downloadID", afID);
            value.put("afid", afID);
            value.put("isFollowed", isFollow);
            value.put("followSource", followSource);
            MessageDispatcher.getInstance().enqueueFlagged(uid, "MSG_FOLLOW", value.toString(), afID, isFollow);
        } catch (Exception err) {
        }
    }

    public static void sendColSync(String uid, String localColID) {
        try {
            JSONObject value = new JSONObject();
            value.put("localColID", localColID);
            MessageDispatcher.getInstance().enqueueKeyed(uid, "MSG_SYNC_COL", value.toString(), localColID);
        } catch (Exception err) {
        }
    }
}
