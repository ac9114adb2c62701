/*
 * Declares one callback method that receives a Comment to report.
 */
package com.obrerel.kit.function;

import com.obrerel.model.Comment;

public interface CommentReportListener {
    void onReport(Comment comment);
}
