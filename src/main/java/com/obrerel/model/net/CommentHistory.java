/*
 * Pairs a comment count with a list of Comment objects. The count is stored separately, and
 * nothing here ties it to the list's size.
 */
package com.obrerel.model.net;

import com.obrerel.model.Comment;

import java.util.List;

public class CommentHistory {
    private int commentCount;
    private List<Comment> historyComments;

    public int getCommentCount() {
        return commentCount;
    }

    public List<Comment> getHistoryComments() {
        return historyComments;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setHistoryComments(List<Comment> historyComments) {
        this.historyComments = historyComments;
    }
}
