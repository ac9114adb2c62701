/*
 * Handles MSG_COMMENT_LIKE by reading commentID and isLike from the JSON body and making one
 * blocking like or unlike request. The reply is not inspected, and the result is true whenever the
 * call returns.
 */
package com.obrerel.biz.download.msg;

import app.net.ApiClient;

import org.json.JSONObject;

public class CommentLikeTask implements MessageTask {
    @Override
    public boolean handle(String msgId, String body) throws Exception {
        JSONObject obj = new JSONObject(body);
        String commentId = obj.getString("commentID");
        boolean isLike = obj.getBoolean("isLike");
        if (isLike) {
            ApiClient.getUserApi().likeComment(commentId).execute();
        } else {
            ApiClient.getUserApi().unlikeComment(commentId).execute();
        }
        return true;
    }
}
