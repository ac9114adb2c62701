/*
 * Static entry points for podcast play progress that hand all storage to the PlaylistCache2
 * singleton. Reads return one episode's saved progress, or every saved progress for a show. Writes
 * save an episode's position, then post a PodcastProgress on the
 * "podcast_play.progress.changed.action" LiveEventBus channel so observers can react.
 * reportCurrentProgress does this for the player's current track on an io scheduler, and
 * saveAndNotifyProgress does it for a given episode on the calling thread.
 */
package com.obrerel.storage.cache;

import app.rx.Schedulers;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayerController2;
import com.obrerel.biz.media.Playlist;
import com.obrerel.model.Item;
import com.obrerel.model.podcast.Episode;
import com.obrerel.model.podcast.PodcastProgress;
import com.jeremyliao.liveeventbus.LiveEventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.HashMap;

public class PodcastProgressUtils {
    /**
     * The map also holds a "last_play" key for the show's most recently saved episode.
     */
    public static HashMap<String, PodcastProgress> getPodcastProgressMap(String showId) {
        return PlaylistCache2.getInstance().queryPodcastProgressMap(showId);
    }

    /**
     * Null when nothing is stored for this episode.
     */
    public static PodcastProgress getPodcastProgress(String episodeId) {
        return PlaylistCache2.getInstance().queryPodcastProgress(episodeId);
    }

    /**
     * Fire and forget: it returns at once and the save runs later on an io thread.
     */
    public static void reportCurrentProgress() {
        Observable.create(new ObservableOnSubscribe<Integer>() {
                       @Override
                       public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                           // 在这里进行耗时操作
                           PlayerController2 playerController = PalmMusicPlayer.getInstance().getProxyPlayer();
                           if (playerController != null) {
                               Playlist playlist = playerController.getPlaylist();
                               if (playlist != null) {
                                   Item curItem = playlist.getSelectedTrack();
                                   // Only an Episode track is saved and announced; any other
                                   // selected item, or no player or playlist, does nothing.
                                   if (curItem instanceof Episode) {
                                       PlaylistCache2.getInstance().savePodcastProgress((Episode) curItem, playerController.getPosition());
                                       PodcastProgress pg = new PodcastProgress();
                                       pg.setProgress(playerController.getPosition());
                                       pg.setEpisode((Episode) curItem);
                                       pg.setEpisodeID(curItem.getItemID());
                                       LiveEventBus.get("podcast_play.progress.changed.action").post(pg);
                                   }
                               }
                           }
                           // 完成操作
                           emitter.onComplete();
                       }
                   }
        ).subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * Blocks the caller on the database write. The post still happens if the save failed, since
     * savePodcastProgress returns -1 instead of throwing.
     */
    public static void saveAndNotifyProgress(Episode episode, int progress) {
        PlaylistCache2.getInstance().savePodcastProgress(episode, progress);
        PodcastProgress pg = new PodcastProgress();
        pg.setProgress(progress);
        pg.setEpisode(episode);
        pg.setEpisodeID(episode.getItemID());
        LiveEventBus.get("podcast_play.progress.changed.action").post(pg);
    }
}
