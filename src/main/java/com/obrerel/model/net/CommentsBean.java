/*
 * Carries a comment listing: regular and hot Comment lists with their counts, one currentComment
 * and an itemDetail left as a raw Gson JsonObject.
 */
package com.obrerel.model.net;

import com.obrerel.model.Comment;
import com.google.gson.JsonObject;

import java.util.List;

public class CommentsBean {
    /**
     * commentCount and hotCommentsCount are stored apart from the lists, so they need not match
     * comments.size() or hotComments.size().
     */
    private int commentCount;
    private List<Comment> comments;
    /**
     * A single Comment kept apart from both lists. It stays null until set.
     */
    private Comment currentComment;
    private List<Comment> hotComments;
    private int hotCommentsCount;
    /**
     * Kept as an untyped Gson tree, so readers pick values by key and must check each one's
     * presence and type.
     */
    private JsonObject itemDetail;

    public int getCommentCount() {
        return commentCount;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public Comment getCurrentComment() {
        return currentComment;
    }

    public List<Comment> getHotComments() {
        return hotComments;
    }

    public int getHotCommentsCount() {
        return hotCommentsCount;
    }

    public JsonObject getItemDetail() {
        return itemDetail;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public void setCurrentComment(Comment currentComment) {
        this.currentComment = currentComment;
    }

    public void setHotComments(List<Comment> hotComments) {
        this.hotComments = hotComments;
    }

    public void setHotCommentsCount(int hotCommentsCount) {
        this.hotCommentsCount = hotCommentsCount;
    }

    public void setItemDetail(JsonObject itemDetail) {
        this.itemDetail = itemDetail;
    }
}
