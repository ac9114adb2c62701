/*
 * Turns an item into an integer download status code. Null items, local or third-party music, and
 * videos whose source is "YOUTUBE" are rejected first. Then permission bits 8, 32 and 4 are tested
 * in that order. Bits 32 and 4 consult the UserManager singleton for subscription state and for
 * whether the item's CP ID appears in its config string.
 */
package com.obrerel.biz.download.utils;

import com.obrerel.model.Item;
import com.obrerel.model.Music;
import com.obrerel.model.Video;
import com.obrerel.storage.cache.UserManager;

/**
 * 下载权限校验工具类
 */
public class DownloadPermissionChecker {

    /**
     * 检查对象的下载权限，返回状态码：
     * 0: 拥有免费权限，或订阅状态校验未通过
     * -1: 本地歌曲、第三方歌曲或 YouTube 视频，不允许下载
     * -2: 对象为空或不具备相关权限
     * -3: 未订阅且与CP未匹配
     * -7: 与CP匹配
     */
    public static int checkPermission(Item item) {
        // A null item is answered here, so the private check can dereference the item freely.
        if (item == null) return -2;
        return checkDownloadPermission(item);
    }

    /**
     * Bit 8 is tested first, so an item carrying both bits 8 and 32 returns 0 without touching
     * UserManager.
     */
    private static int checkDownloadPermission(Item item) {
        boolean canDown = true;
        if (item instanceof Music) {
            Music music = (Music) item;
            if (music.isLocal() || music.isThirdPartMusic()){
                //本地歌曲以及第三方歌曲不允许下载
                return -1;
            }
        }

        if(item instanceof Video) {
            String videoSource = ((Video) item).getVideoSource();
            if("YOUTUBE".equals(videoSource)) {
                return -1;
            }
        }

        // 权限位 8: 免费
        if (item.isAllow(8)) {
            return 0;
        }
        // 权限位 32: 按订阅状态与CP匹配情况判断
        else if (item.isAllow(32)) {
            if (UserManager.getInstance().hasSubscription()) {
                // Subscribed users get -7 only with an active subscription and a matching CP. For
                // example, subscribed and active but with no CP match gives 0, while unsubscribed
                // with no CP match gives -3.
                canDown = UserManager.getInstance().hasActiveSubscription()&&UserManager.getInstance().isInConfigString(item.getCpID());
                return canDown ? -7 : 0;
            } else {
                return UserManager.getInstance().isInConfigString(item.getCpID())?-7 : -3;
            }
        }
        // 权限位 4: 按订阅级别与CP匹配情况判断
        else if(item.isAllow(4)){
            // This branch mirrors the bit-32 logic, but keys on subscription level 1 instead of on
            // having a subscription.
            if (UserManager.getInstance().getSubscriptionLevel() == 1) {
                canDown = UserManager.getInstance().hasActiveSubscription()&&UserManager.getInstance().isInConfigString(item.getCpID());
                return canDown ? -7 : 0;
            }else {
                return UserManager.getInstance().isInConfigString(item.getCpID()) ? -7 : -3;
            }
        }
        // Reached only when none of bits 8, 32 or 4 is allowed.
        return -2;
    }
}
