/*
 * Decides with integer codes whether a video may play offline from its DownloadCacheManager copy,
 * online, or offline-first with online fallback, as PlayChecker does for audio.
 * checkVideoPlayableAt dispatches on playType. It sends the cached VideoFile to checkVideoFile and
 * the video itself to checkOnlineVideo. Both read the item's permission flags and the login and
 * subscription state held by UserManager. 0 means playable, -1 no verdict or an unknown playType,
 * and -2 a missing subscription; -3 and -4 come from UserManager's user checks.
 */
package com.obrerel.biz.media;

import android.text.TextUtils;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.model.Video;
import com.obrerel.model.VideoFile;
import com.obrerel.storage.cache.UserManager;

public class VideoPlayChecker {
    /**
     * 播放类型
     * <p>
     * 1:离线
     * 2:线上
     * 3.离线优先
     */
    public static int checkVideoPlayable(Video item, int playType) {
        int result = -1;
        // A null video gives -1, unlike PlayChecker's 1.
        if (item == null) return result;
        return checkVideoPlayableAt(item, playType);
    }

    public static int checkVideoPlayableAt(Video item, int playType) {
        if (playType == 1) {
            // Offline, a local video returns 0 before any cache lookup. Only VIDEO bean types are
            // looked up, by getItemID, and a missing entry falls through to -1.
            if (item.isLocal()) return 0;

            if ("VIDEO".equals(item.getBeanType())) {
                VideoFile localVideoFile = DownloadCacheManager.getInstance().getVideo(item.getItemID());
                if (localVideoFile != null) {
                    return checkVideoFile(localVideoFile);
                }
            }
        } else if (playType == 2) {
            return checkOnlineVideo(item);
        } else if (playType == 3) {
            // Same fallback as PlayChecker: offline -1 with online -2 gives -2, but offline -3
            // with online -2 gives -3.
            int dResult = checkVideoPlayableAt(item, 1);
            if (dResult != 0) {
                int lResult = checkVideoPlayableAt(item, 2);
                if (lResult != 0) {
                    if (dResult == -1)
                        return lResult;
                    return dResult;
                }
            }
            return 0;
        }
        return -1;
    }

    /**
     * 校验已下载视频文件的播放结果码
     */
    private static int checkVideoFile(VideoFile item) {
        int result = -1;
        if (item.isLocal()) {//本地视频
            return 0;
        } else if (item.isPurchase()) {//已购买
            return 0;
        } else {
            // Login is checked only for files with a UID that are not free without login, and
            // videos have no -7 case.
            if (!TextUtils.isEmpty(item.getUid())
                    && !item.isUnLoginFreeDownload()) {
                // 未登录
                if (!UserManager.getInstance().isLoggedIn())
                    return -3;
                if (UserManager.getInstance().hasSavedUser())
                    return -4;
            }

            if (item.isAllow(8)) {
                return 0;
            }

            // Flag 32 needs any subscription and flag 4 subscription level 1, otherwise -2; a file
            // with none of flags 8, 32 or 4 leaves -1.
            if (item.isAllow(32)) {
                if (UserManager.getInstance().hasSubscription()) {
                    return 0;
                } else
                    return -2;
            }else if (item.isAllow(4)) {
                if (UserManager.getInstance().getSubscriptionLevel() == 1) {
                    return 0;
                } else
                    return -2;
            }

        }
        return result;
    }

    /**
     * 校验在线视频的播放结果码
     */
    private static int checkOnlineVideo(Video item) {
        int result = -1;
        if (item.isLocal()) {//本地视频
            return 0;
        } else {
            if (item.isAllow(1)) {
                return 0;
            } else if (item.isAllow(16)) {
                // Online, flags 16 and 4 check the saved user (-4) and a null saved user (-3)
                // before the subscription.
                if (UserManager.getInstance().hasSavedUser()) {
                    return -4;
                } else if (UserManager.getInstance().getSavedUser() == null) {//未登录
                    return -3;
                } else if (UserManager.getInstance().hasSubscription()) {
                    return 0;
                } else
                    return -2;
            } else if (item.isAllow(4)) {
                if (UserManager.getInstance().hasSavedUser()) {
                    return -4;
                } else if (UserManager.getInstance().getSavedUser() == null) {//未登录
                    return -3;
                } else if (UserManager.getInstance().getSubscriptionLevel() == 1) {
                    return 0;
                }else
                    return -2;
            }
        }
        return result;
    }

}
