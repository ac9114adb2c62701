/*
 * Decides with integer codes whether audio items may play from a downloaded copy, online, or
 * download-first with online fallback, and prunes unplayable items from a play list. All public
 * methods go through getItemPlayResult. It sends an item to getDownloadResult for its
 * DownloadCacheManager copy, or to getPlayResult for the online item. Both read the item's
 * permission flags and the login and subscription state in UserManager. 0 means playable and 1 a
 * null item; negative codes mark no verdict or a login, subscription or CP restriction.
 * checkPlayableAt checks the chosen item before filterPlayableItems edits the list.
 */
package com.obrerel.biz.media;

import android.text.TextUtils;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.model.Item;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.podcast.Episode;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.util.AppUtils3;

import java.util.Iterator;
import java.util.List;

/**
 * 播放校验类
 */
public class PlayChecker {

    /**
     * 查找列表中 id 匹配的项目
     */
    private static Item findItemById(String itemId,List<? extends Item> items){
        // Returns the first item whose type-specific ID equals itemId. MUSIC items compare
        // getMusicID and EPISODE items getEpisodeID, not getItemID. Any other bean type never
        // matches, so the result is null when nothing fits.
        for (Item item:items){
            if ("MUSIC".equals(item.getBeanType())){
                if (TextUtils.equals(itemId,((Music) item).getMusicID())){
                    return item;
                }
            }else if ("EPISODE".equals(item.getBeanType())){
                if (TextUtils.equals(itemId,((Episode) item).getEpisodeID())){
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 检验一个项目，项目为空时返回 1
     *
     * @param playType 播放类型
     *
     *  1: 检验下载code
     *  2: 检验线上code
     *  3: 先检验下载code，再检验线上code
     *
     */
    public static int checkItemPlayable(Item item,int playType){
        // A null item yields 1, a code that getItemPlayResult never gives a non-null item.
        if (item == null) return 1;

         return getItemPlayResult(item,playType);

    }


    /**
     * 播放指定项目
     */
    public static PlayCheckerTempBean checkPlayableAt(String itemId, List<? extends Item> items, int playType, int targetIndex){

        PlayCheckerTempBean tempBean  = new PlayCheckerTempBean();
        tempBean.setIndex(targetIndex);

        Item item = findItemById(itemId, items);
        // An ID absent from the list yields -1, keeps targetIndex and leaves the list untouched.
        if (item == null) {
            tempBean.setResult(-1);
            return tempBean;
        }

        int result = checkItemPlayable(item,playType);
        tempBean.setResult(result);
        // When the chosen item itself can't play, its code is returned and the list is not
        // filtered.
        if (result != 0) return tempBean;

        // filterPlayableItems removes items from the passed list in place, so the list must
        // support Iterator.remove. Its own result code is not copied, leaving this bean's result
        // at 0.
        PlayCheckerTempBean filterBean = filterPlayableItems(items,playType,targetIndex);
        tempBean.setVipMusicCount(filterBean.getVipMusicCount());
        tempBean.setIndex(filterBean.getIndex());

        return tempBean;

    }

    /**
     * 过滤不需要播放的项目
     * result 的值
     *      -7 VipMusic 不可播放
     *
     */
    public static PlayCheckerTempBean  filterPlayableItems(List<? extends Item> items,int playType,int targetIndex){

        int result = 0;
        int newIndex = targetIndex;
        int index = 0;
        // Counts removed items coded -7, apart from the bean's count, which records kept items
        // coded -2.
        int vipMusicCount = 0;
        // Lowest code among removed items; it becomes the result only when the list ends up empty.
        int minResult = 0;
        boolean isAllVipMusic = true;
        PlayCheckerTempBean tempBean = new PlayCheckerTempBean();

        for (Iterator<? extends Item> iterator = items.iterator(); iterator.hasNext(); ) {
            Item item = iterator.next();

            int itemResult = getItemPlayResult(item,playType);


            boolean remove = false;
            // Music coded -2 stays in the list, while any non-Music item is removed for every
            // non-zero code.
            if (item instanceof Music){
                remove = itemResult != 0 && itemResult != -2;
            }else {
                remove = itemResult !=0;

            }

            if (remove){

                if (itemResult < minResult) minResult = itemResult;

                // 被移除的项目在目标位置之前时，目标位置前移
                if (index < targetIndex) newIndex--;

                // Example: with targetIndex 3, removing items 0 and 2 gives newIndex 1. Removing
                // only item 3 leaves newIndex at 3, now the item that followed it, or one past the
                // end if it was last.
                iterator.remove();

                if (itemResult == -7){
                    vipMusicCount++;
                }


            }else {
                if (itemResult == -2){
                    // A kept music item coded -2 is recorded through countVipMusics and resets
                    // minResult to 0.
                    tempBean.countVipMusics();
                    minResult = 0;
                }else {
                    isAllVipMusic = false;

                }
            }

            index++;
        }

        // 全部项目都因 vip 音乐不可播放而被移除
        if (index == vipMusicCount){

            // Every visited item was removed with -7. An empty input list also takes this branch,
            // since index and vipMusicCount are both 0.
            result = -7;

        }else if (items.size() > 0 && isAllVipMusic){

            // Some items remain and every kept one is music coded -2.
            result = -2;
        } else if (items.size()<=0){

            // Every item was removed but not all with -7, so the lowest removed code is reported;
            // e.g. codes -3 and -4 give -4.
            result = minResult;
        }

        tempBean.setIndex(newIndex);
        tempBean.setResult(result);

        return tempBean;
    }

    /**
     * 获取项目的播放结果码
     */
    private static int getItemPlayResult(Item item, int playType){
        // filterPlayableItems reaches here without checkItemPlayable, so a null element also
        // yields 1.
        if (item == null) return 1;

        if ("AUDIO_AD".equals(item.getBeanType()))
            return 0;

        if(playType == 1){
            if ("MUSIC".equals(item.getBeanType())){
                if (((Music) item).isThirdPartMusic())
                    return 0;

                // The cache is keyed by getItemID, and getDownloadResult checks the cached
                // MusicFile, not the list item. No cache entry falls through to -1.
                MusicFile localMusicFile = DownloadCacheManager.getInstance().getMusic(item.getItemID());
                if (localMusicFile != null)
                    return getDownloadResult(localMusicFile);
            } else if ("EPISODE".equals(item.getBeanType())){
                Episode localEpisode = DownloadCacheManager.getInstance().getEpisode(item.getItemID());
                if (localEpisode != null)
                    return  getDownloadResult(localEpisode);
            }

        }else if (playType == 2){
            // getPlayResult casts MUSIC items to MusicFile, so such items must be MusicFile
            // instances here.
            return getPlayResult(item);

        }else if (playType == 3) {
            // Download first, online as fallback: a 0 from either wins. When both fail, the online
            // code is returned only if the download code is -1. E.g. download -1 with online -2
            // gives -2, but download -3 with online -2 gives -3.
            int dResult = getItemPlayResult(item, 1);
            if (dResult != 0) {
                int lResult = getItemPlayResult(item, 2);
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
     * 校验已下载项目的播放结果码
     */
    private static int getDownloadResult(Item item){
        // result stays -1 unless a VIP flag branch assigns it, so an item passing no check reports
        // -1.
        int result = -1;
        if ("MUSIC".equals(item.getBeanType())){
            MusicFile file = (MusicFile) item;
            if (file.isLocal()) {//本地音乐
                return 0;
            }else if(file.isPurchase()) {//已购买的歌曲
                return 0;
            } else if (file.isThirdPartMusic()){ // 第三方歌曲
                return  0;
            } else if (file.isSharedScan() && !file.isSharedPermissionSync() && !AppUtils3.isNetworkConnected()){
                return -5;
            } else {
                // Login is checked only for files with a real UID that are neither free without
                // login nor shared scans; -3 is tested before -4.
                if (!TextUtils.isEmpty(file.getRealUid())
                        && !file.isUnLoginFreeDownload()
                        && !file.isSharedScan()) {
                    // 未登录
                    if (!UserManager.getInstance().isLoggedIn())
                        return -3;
                    if (UserManager.getInstance().hasSavedUser())
                        return -4;
                }
                if (file.isAllow(8)) {
                    return 0;
                }else if (file.isAllow(32)) {//vip 歌曲
                    // With flag 32, a subscriber gets -7 only when the subscription is active and
                    // the file's CP ID is in the config string, otherwise 0. A non-subscriber gets
                    // -7 for a listed CP ID and -2 otherwise. Flag 4 does the same with
                    // subscription level 1.
                    if (UserManager.getInstance().hasSubscription()) {
                        if (UserManager.getInstance().hasActiveSubscription() && UserManager.getInstance().isInConfigString(file.getCpID()))
                            result = -7;
                        else
                            result = 0;
                    }else
                        if (UserManager.getInstance().isInConfigString(file.getCpID()))
                        result = -7;
                    else
                        result = -2;
                }else if (file.isAllow(4)) {//vip 歌曲
                    if (UserManager.getInstance().getSubscriptionLevel() == 1) {
                        if (UserManager.getInstance().hasActiveSubscription() && UserManager.getInstance().isInConfigString(file.getCpID()))
                            result = -7;
                        else
                            result = 0;
                    }else if (UserManager.getInstance().isInConfigString(file.getCpID()))
                        result = -7;
                    else
                        result = -2;
                }
            }

        }else if ("EPISODE".equals(item.getBeanType())){
            Episode episode = (Episode) item;
            if (!episode.isUnLoginFreeDownload()){
                // 未登录
                if (!UserManager.getInstance().isLoggedIn())
                    return -3;
                if (UserManager.getInstance().hasSavedUser())
                    return -4;
            }

            if (episode.isAllow(8)) {
                return 0;
            }

            // Episodes never get -7: flag 32 needs any subscription and flag 4 level 1, else -2.
            // No matching flag leaves -1.
            if (episode.isAllow(32)) {//vip 歌曲
                if (UserManager.getInstance().hasSubscription()) {
                    return 0;
                } else
                    return -2;
            } else if (episode.isAllow(4)) {//vip 歌曲
                if (UserManager.getInstance().getSubscriptionLevel() == 1) {
                    return 0;
                } else {
                    return -2;
                }
            }
        }
        return result;
    }



    /**
     * 校验在线项目的播放结果码
     */
    private static int getPlayResult(Item item){
        // Online music skips all login checks and uses flags 1, 16 and 4 where the download check
        // uses 8, 32 and 4.
        int result = -1;
        if ("MUSIC".equals(item.getBeanType())){
            MusicFile file = (MusicFile) item;
            if (file.isLocal()){//本地音乐
                return 0;
            }else if (file.isThirdPartMusic()){ // 第三方歌曲
                return 0;
            } else {
                if (file.isAllow(1)) {
                    return 0;
                }else if (file.isAllow(16)) {//vip 歌曲
                    if (UserManager.getInstance().hasSubscription()) {
                        if (UserManager.getInstance().hasActiveSubscription() && UserManager.getInstance().isInConfigString(file.getCpID()))
                            result = -7;
                        else
                            result = 0;
                    }else
                        if (UserManager.getInstance().isInConfigString(file.getCpID()))
                        result = -7;
                    else
                        result = -2;
                }
                else if (file.isAllow(4)) {//vip 歌曲
                    if (UserManager.getInstance().getSubscriptionLevel() == 1) {
                        if (UserManager.getInstance().hasActiveSubscription() && UserManager.getInstance().isInConfigString(file.getCpID()))
                            result = -7;
                        else
                            result = 0;
                    } else
                        if (UserManager.getInstance().isInConfigString(file.getCpID()))
                        result = -7;
                    else
                        result = -2;
                }
            }

        }else if ("EPISODE".equals(item.getBeanType())){
            Episode episode = (Episode) item;

            if (episode.isAllow(1)) {
                return 0;

            }else if (episode.isAllow(16)) {//vip 歌曲
                // For online episodes, a saved user gives -4 before a null saved user gives -3,
                // and only then is the subscription consulted.
                if (UserManager.getInstance().hasSavedUser()) {
                    return -4;
                }else if(UserManager.getInstance().getSavedUser() == null) {//未登录
                    return -3;
                }else if (UserManager.getInstance().hasSubscription()) {
                    return 0;
                }
                else
                    return -2;
            }else if (episode.isAllow(4)) {//vip 歌曲
                if (UserManager.getInstance().hasSavedUser()) {
                    return -4;
                }else if( UserManager.getInstance().getSavedUser() == null){//未登录
                    return -3;
                }else if (UserManager.getInstance().getSubscriptionLevel() == 1) {
                    return 0;
                }else
                    return -2;
            }
        }
        return result;
    }



}
