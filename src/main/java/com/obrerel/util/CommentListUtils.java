/*
 * Prepares comment data for display: it flags emoji codes in comments and their quoted comments,
 * and drops comment groups from other page indexes. Both methods change the given list or its
 * items in place and return that same list.
 */
package com.obrerel.util;

import android.text.TextUtils;

import com.obrerel.biz.emoj.EmojiUtils;
import com.obrerel.model.Comment;
import com.obrerel.model.VideoDetailGroup;

import java.util.Iterator;
import java.util.List;

public class CommentListUtils {


    /**
     * When the quoted comment has text, both flags are set. Otherwise only the comment's own flag
     * is set, and only when its trimmed text is non-empty, so a blank comment keeps its earlier
     * flag.
     */
    public static List<Comment> markCommentEmoji(List<Comment> comments) {
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).getBeComment() == null ||
                    (comments.get(i).getBeComment() != null && TextUtils.isEmpty(comments.get(i).getBeComment().getComment()))) {
                if (!TextUtils.isEmpty(comments.get(i).getComment().trim())) {
                    comments.get(i).setIsCommentEmoji(EmojiUtils.containsEmojiCode(comments.get(i).getComment().trim()));
                }
            } else {
                comments.get(i).setIsCommentEmoji(EmojiUtils.containsEmojiCode(comments.get(i).getComment().trim()));

                comments.get(i).getBeComment().setIsBeCommentEmoji(EmojiUtils.containsEmojiCode(
                        comments.get(i).getBeComment().getComment().trim()));
            }
        }
        return comments;
    }

    /**
     * Removes entries through the iterator so the list can shrink during the loop. Example: with
     * vipFlag 1, a "group_comments" group on page 0 is removed, one on page 1 stays, and groups
     * with any other value are kept.
     */
    public static List<VideoDetailGroup> removeOtherGroupComments(List<VideoDetailGroup> data,
                                                                  int vipFlag) {
        Iterator<VideoDetailGroup> it = data.iterator();
        while (it.hasNext()) {
            VideoDetailGroup videoDetailGroup = it.next();
            if("group_comments".equals(videoDetailGroup.getValue()) && videoDetailGroup.getPageIndex() != vipFlag){
                it.remove();
            }
        }
        return data;
    }
}
