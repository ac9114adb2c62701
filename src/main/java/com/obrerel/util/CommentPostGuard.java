/*
 * Decides whether the current user may post a comment. Users whose isCommentsLimit is "F" always
 * pass. Others are blocked for 10 seconds after their last post, and, for texts over 30
 * characters, for 10 minutes when the new text is more than 90 percent similar to the last one.
 * The last post time and content are stored in preferences per user ID, and the time is also
 * cached in the single shared instance. saveLastPost records a post so that later checks see it.
 */
package com.obrerel.util;

import android.text.TextUtils;

import com.obrerel.storage.cache.UserManager;
import com.galviza.obrerel.lite.R;

import prefs.PreferenceUtils;

/**
 * 评论发布频率控制 和 相似内容检测
 */
public class CommentPostGuard {

    /**
     * Cached copy of the stored post time; 0 means it has not been loaded yet, which makes
     * isRateLimited read it from preferences.
     */
    private  long lastPostTime = 0;

    /** Preference key of the user whose last post time is cached above. */
    private String lastPostTimeKey;

    /**
     * True when the elapsed time falls in [0, windowMillis). A last post time in the future gives
     * a negative difference and counts as outside the window.
     */
    private  boolean isWithinWindow(long lastPostTime, long windowMillis) {
        return System.currentTimeMillis() - lastPostTime >= 0
                && System.currentTimeMillis() - lastPostTime < windowMillis;
    }

    // 按当前用户构造唯一 key
    private String getLastPostContentKey() {
        return "last_post_content_" + UserManager.getInstance().getCurrentUid();
    }

    private String getLastPostTimeKey() {
        return "last_post_time_" + UserManager.getInstance().getCurrentUid();
    }

    /** 单例入口 */
    public static CommentPostGuard getInstance() {
        return InstanceHolder.INSTANCE;
    }

    // 静态内部类，延迟加载
    private static class InstanceHolder {
        public static final CommentPostGuard INSTANCE = new CommentPostGuard();
    }

    // 私有策略方法：限制1 ，限制评论频率（10秒内最短发送间隔）
    private boolean isRateLimited() {
        // Reloads when nothing is cached or the current user ID has changed, so one user's time
        // never limits another user.
        if (lastPostTime == 0 || !getLastPostTimeKey().equals(lastPostTimeKey)) {
            lastPostTimeKey = getLastPostTimeKey();
            lastPostTime = PreferenceUtils.getLong(lastPostTimeKey, 0L);
        }
        return isWithinWindow(lastPostTime, 10000L);
    }

    /**
     * 统一处理:出现任意限制则 Toast + 返回 false；全部通过返回 true
     * guard控制 Toast 只弹一次
     * 1) 限制1`isRateLimited` 2) 限制2`similarity`
     */
    public boolean checkCanPost(String content) {
        if (UserManager.getInstance().getUser() != null && "F".equals(UserManager.getInstance().getUser().getIsCommentsLimit())){
            return true ;
        }
        boolean blocked = false; // 一次性拦截标记
        // isRateLimited must run first, because it loads lastPostTime for the current user and the
        // similarity check below reads that value.
        if (isRateLimited()) {
            blocked = true;
            ToastUtils.showToastResId(R.string.many_time);
        }
        // Texts of 30 characters or fewer skip the similarity check entirely.
        if (!blocked && !TextUtils.isEmpty(content) && content.length() > 30) {
            if (isWithinWindow(lastPostTime, 600000L)) { // 判断10分钟内
                String lastPostContent = PreferenceUtils.getString(getLastPostContentKey(), "");
                if (!TextUtils.isEmpty(lastPostContent) && similarity(content, lastPostContent) > 90f) {// 相似度超过90%
                    blocked = true;
                    ToastUtils.showToastResId(R.string.same_content);
                }
            }
        }
        return !blocked; // blocked为真->false ,  通过全部检查>true
    }

    // 限制2  内容太相似（基于编辑距离的相似度百分比）
    private static float similarity(String s, String t) {
        // Computes the Levenshtein distance with a full table and turns it into a percentage of
        // the longer length; an empty string on either side gives 0. Example: "abc" against "abd"
        // has distance 1 and maxLen 3, giving (1 - 1/3) * 100, about 66.7.
        int len1 = s.length();
        int len2 = t.length();
        if (len1 == 0 || len2 == 0) return 0.0f;

        int[][] dp = new int[len1 + 1][len2 + 1];
        for (int i = 0; i <= len1; i++) dp[i][0] = i;
        for (int j = 0; j <= len2; j++) dp[0][j] = j;

        for (int i = 1; i <= len1; i++) {
            char c1 = s.charAt(i - 1);
            for (int j = 1; j <= len2; j++) {
                char c2 = t.charAt(j - 1);
                // 近似忽略大小写比较（字符相差32视为相同）
                int cost = (c1 == c2 || c1 == c2 + 32 || c1 + 32 == c2) ? 0 : 1;
                dp[i][j] = Math.min(
                        Math.min(dp[i - 1][j] + 1, dp[i][j - 1] + 1),
                        dp[i - 1][j - 1] + cost
                );
            }
        }
        int maxLen = Math.max(len1, len2);
        return (1.0f - (float) dp[len1][len2] / maxLen) * 100f;
    }


    /**
     * Writes the content and the current time under the current user's keys and updates the cached
     * time at once.
     */
    public void saveLastPost(String content) {
        PreferenceUtils.putString(getLastPostContentKey(), content);
        lastPostTime = System.currentTimeMillis();
        PreferenceUtils.putLong(getLastPostTimeKey(), lastPostTime);
    }
}
