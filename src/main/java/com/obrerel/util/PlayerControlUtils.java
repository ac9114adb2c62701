/*
 * Pauses or stops the shared proxy player and broadcasts a playing-music-changed event on
 * LiveEventBus.
 */
package com.obrerel.util;

import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayerController2;
import com.obrerel.biz.media.Playlist;
import com.jeremyliao.liveeventbus.LiveEventBus;

public class PlayerControlUtils {

    public static void pauseOrStop(boolean releaseMedia, boolean autoPause){
        PlayerController2 player =  PalmMusicPlayer.getInstance().getProxyPlayer();
        if(player ==null ) return;
        // The change event is posted before the player is touched, and is skipped only for an
        // automatic pause of an unprepared player.
        if(!autoPause || player.isPrepared()) {
            notifyPlayingMusicChanged();
        }
        Playlist playlist = player.getPlaylist();
        // With no playlist the player is stopped regardless of releaseMedia. With a playlist and
        // releaseMedia false, nothing else happens.
        if (playlist == null || playlist.isEmpty() ) {
            player.stop();
            return;
        }
        if(releaseMedia){
            // A prepared player gets playSelected(true); only an unprepared one is stopped.
            if(player.isPrepared()){
                player.playSelected(true);
            }else {
                player.stop();
            }
        }
    }

    /**
     * 发送消息，当前播放音乐变化了
     */
    public static void notifyPlayingMusicChanged() {
        LiveEventBus.get("playing.music.changed.action").post("playing.music.changed.action");
    }
}
