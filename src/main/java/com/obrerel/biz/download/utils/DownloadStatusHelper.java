/*
 * Maps an episode or song ID to one of the status codes listed below. It looks the item up in the
 * DownloadCacheManager cache and checks it against the current user and subscription.
 * getDownloadStatus picks the episode or music path by module type. Each path returns 1 as soon as
 * the item is missing or not the user's, and otherwise separates full downloads from restricted
 * ones. isDownloading and isExternPlaying are public and answer from the download queue and the
 * player's selected track.
 */
package com.obrerel.biz.download.utils;

import android.text.TextUtils;

import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlaySourceUtil;
import com.obrerel.biz.media.Playlist;
import com.obrerel.model.Item;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.podcast.Episode;
import com.obrerel.storage.cache.UserManager;

// Status codes: 1 not downloaded, 2 third-party or local, 3 downloaded,
// 4 downloaded but restricted, 5 purchased.
public class DownloadStatusHelper {


    /**
     * An episode with a non-empty owner UID counts as someone else's when nobody is logged in or
     * the UIDs differ. An episode with no UID passes for any user.
     */
    private static int getEpisodeStatus(String episodeId){
        Episode episode = DownloadCacheManager.getInstance().getEpisode(episodeId);
        if (episode == null) {
            return 1;
        }
        String uid = UserManager.getInstance().getCurrentUid();
        boolean isBelongToOther =
                !TextUtils.isEmpty(episode.getUid())
                        && (!UserManager.getInstance().isLoggedIn() || !episode.getUid().equals(uid));
        if (isBelongToOther){
            return 1;
        }

        // A valid download in HD quality needs a subscription: HD without one gives 4, and
        // anything else gives 3.
        if (episode.isValidDownloaded()) {
            boolean iSDefinition = "hd".equals(PlaySourceUtil.getQuality("op", episode));
            boolean isSub = UserManager.getInstance().hasSubscription();
            if (iSDefinition && !isSub) {
                return 4;
            }

            return 3;
        }

        // Downloads flagged invalid report 4 whatever their quality.
        if (episode.isUnValidDownloaded()) {
            return 4;
        }

        return 1;
    }

    /**
     * The checks run in a fixed order that decides precedence. Third-party or local songs return
     * 2, and purchased songs return 5, before ownership or availability is looked at. So a
     * purchased song owned by another UID still reports 5.
     */
    private static int getMusicStatus(String musicId){
        MusicFile music = DownloadCacheManager.getInstance().getMusic(musicId);
        if (music == null) {
            return 1;
        }

        String currentUid = UserManager.getInstance().getCurrentUid();
        boolean isBelongToOther = !music.isBelongToMine(currentUid);
        boolean isThirdOrLocalMusic = music.isThirdPartMusic() || music.isLocal();
        if (isThirdOrLocalMusic) {
            return 2;
        }

        if (music.isPurchase()) {
            return 5;
        }

        // A song that is unavailable on the platform or belongs to another user reads as not
        // downloaded, even though it is in the cache.
        boolean isUnavailable =
                isPlatformTrackUnavailable(musicId) || isBelongToOther;

        if (isUnavailable){
            return 1;
        }

        if (music.isValidDownloaded()) {
            boolean iSDefinition = "hd".equals(PlaySourceUtil.getQuality("op", music));
            boolean isSub = UserManager.getInstance().hasSubscription();
            if (iSDefinition && !isSub) {
                return 4;
            }
            return 3;
        }

        if (music.isUnValidDownloaded()) {
            return 4;
        }

        return 1;
    }

    /**
     * Module types other than EPISODE and MUSIC, null included, report 1.
     */
    public static int getDownloadStatus(String id , String moduleType){
        if ("EPISODE".equals(moduleType)){
            return getEpisodeStatus(id);
        } else if ("MUSIC".equals(moduleType)){
            return getMusicStatus(id);
        }

        return 1;
    }

    /** True while the song waits or runs in the download queue. */
    public static boolean isDownloading(String musicID) {
        return DownloadManager.getInstance().isInQueue(musicID, "MUSIC");
    }

    /**
     * Non-platform IDs are never reported unavailable here.
     */
    private static boolean isPlatformTrackUnavailable(String musicID) {
        if (!Music.isPlatform(musicID)) {
            return false;
        }
        return !DownloadCacheManager.getInstance().isMusicDownloaded(musicID) && !isExternPlaying(musicID);
    }

    /**
     * True only when the player's selected track has this exact ID, is a MusicFile and is flagged
     * as externally played. Platform IDs, a null playlist or no selected track give false.
     */
    public static boolean isExternPlaying(String musicID) {
        if (Music.isPlatform(musicID)) {
            return false;
        }
        Playlist queue = PalmMusicPlayer.getInstance().getPlaylist();
        if (queue == null) {
            return false;
        }
        Item track = queue.getSelectedTrack();
        if (track != null
                && !TextUtils.isEmpty(track.getItemID())
                && track.getItemID().equals(musicID)
                && track instanceof MusicFile) {
            return ((MusicFile) track).isExternPlaySingleMusic();
        }
        return false;
    }
}
