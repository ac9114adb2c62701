/*
 * Drives playback of a Playlist through an ObrerelMediaPlayer, slots audio ads between tracks, and
 * reports state to a PlayerListener and to the media session. Commands such as next, previous and
 * playNextTrack change the playlist selection, then call playSelected, which hands the selected
 * item to currentPlayer. The inner PlayerCallbacks, given to every player this class creates,
 * receives player events and decides what plays next from the play mode. On completion, mode 3
 * replays the selected track and mode 2 stops after the last index. On a crossfade handover the
 * current player becomes previousPlayer and a fresh one takes its place; once buffering starts,
 * the outgoing player fades out and the incoming one fades in.
 */
package com.obrerel.biz.media;

import android.support.v4.media.session.PlaybackStateCompat;

import com.obrerel.model.BPAudioAdBean;
import com.obrerel.model.Item;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.MediaSessionManager;
import com.jeremyliao.liveeventbus.LiveEventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import ads.AdResult;
import ads.waterfall.AdRequestListener;
import app.ads.AudioAdManager;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import user.guide.NewUserGuideManager;

public class PlayerController implements PlayerController2 {

    private final Playlist playlist = new Playlist();
    private final PlaybackListener callbacks = new PlayerCallbacks();
    /**
     * Replaced by a new player on each crossfade handover, so code must read the field each time
     * rather than keep the reference.
     */
    private ObrerelMediaPlayer currentPlayer = new ObrerelMediaPlayer(callbacks);
    /**
     * The outgoing player of a crossfade; cleared on stop, completion and error.
     */
    private ObrerelMediaPlayer previousPlayer;
    private PlayerListener listener;
    /**
     * Limits listener error reports to one per 2000 ms.
     */
    private long lastErrorTime;
    /**
     * Together with ignoreNextClick, drops a previous press that follows the last one within 200
     * ms.
     */
    private long lastClickTime;
    private boolean ignoreNextClick;
    /**
     * Counts consecutive errors for onError. onPositionChanged resets it.
     */
    private int errorCount;

    /**
     * Does nothing when there is no selection. Otherwise it informs the ad manager, starts the
     * item and posts false on live_start_over.
     */
    private void playSelected(boolean restart, boolean auto) {
        Item item = playlist.getSelectedTrack();
        if (item == null) {
            return;
        }
        // The audio ad's scene follows the track that starts.
        AudioAdManager.getInstance().onTrackChanged(item);
        currentPlayer.playItem(item, restart, auto);
        LiveEventBus.get("live_start_over").post(false);
    }

    private void playPreviousTrack(boolean mayReplay) {
        if (playlist.isEmpty()) {
            return;
        }

        // Whole seconds by integer division, so 3999 ms gives 3 and a restart needs at least 4000
        // ms played.
        int position = currentPlayer.getCurrentPosition() / 1000;
        new StringBuilder().append("prev position=").append(position);
        if (mayReplay) {
            // Restarting applies only when mayReplay is true.
            if (position > 3 && !ignoreNextClick) {
                // Clears session flags 1 to 6 and marks start-over before seeking to 0; the track
                // stays selected.
                if (currentPlayer != null) {
                    if (currentPlayer != null && currentPlayer.session != null) {
                        currentPlayer.session.setFlag(1, false);
                        currentPlayer.session.setFlag(2, false);
                        currentPlayer.session.setFlag(3, false);
                        currentPlayer.session.setFlag(4, false);
                        currentPlayer.session.setFlag(5, false);
                        currentPlayer.session.setFlag(6, false);
                        currentPlayer.setStartOver(true);
                    }
                }
                seekTo(0);
                return;
            } else {
                // Within the first seconds, or with a pending double press, it steps back instead.
                playlist.selectPrev();
            }
        } else {
            playlist.selectPrev();
        }
        playSelected(true);
    }

    /**
     * Without an audio ad, this selects the next track and restarts it with auto set.
     */
    public void playNextTrack() {
        if (playlist.isEmpty()) {
            return;
        }
        // Read before selectNext, so it tells whether the track that just ended was an ad.
        boolean afterAd = AudioAdManager.getInstance().getAudioAd() != null;
        playlist.selectNext(true);
        // An audio ad that has played to its end gives up its response, so a reset works again.
        if (afterAd) {
            // Because afterAd also skips the trigger below, an ad is never requested right after
            // an ad.
            AudioAdManager.getInstance().release();
        }
        // Between two songs the scene may ask for an audio ad. The next song, already selected,
        // waits for the answer; an ad that came is played first, as getSelectedTrack returns it.
        if (!afterAd && AudioAdManager.getInstance().tryTriggerAudioAd(
                PlaySourceUtil.getPlayType(playlist.getSelectedTrack()), new AdRequestListener() {
            @Override
            public void onAdReady(AdResult result) {
                // Wraps the bean of the current ad view as the audio ad before playing.
                AudioAdManager.getInstance().setAudioAd(
                        BPAudioAdBean.fromBPAdBean(AudioAdManager.getInstance().getCurrentAdView().getAdBean()));
                playSelected(true, true);
            }

            @Override
            public void onRequestFailed() {
                playSelected(true, true);
            }
        })) {
            return;
        }
        playSelected(true, true);
    }

    @Override
    public Playlist getPlaylist() {
        return playlist;
    }

    @Override
    public void switchPlayMode() {
        // Cycles 0, 1, 2, 3, then back to 0; any other value is kept and saved unchanged.
        int playMode = playlist.getPlayMode();
        if (0 == playMode) {
            playMode = 1;
        } else if (1 == playMode) {
            playMode = 2;
        } else if (2 == playMode) {
            playMode = 3;
        } else if (3 == playMode) {
            playMode = 0;
        }
        playlist.setPlayMode(playMode, false);
        // The new mode is saved with the trending playlist cache when one exists, then saved
        // through AppUtils3, then reported to the listener.
        if (ItemCache.getInstance().getTrendingCache() != null) {
            ItemCache.getInstance().getTrendingCache().savePlaylist(playlist);
        }

        AppUtils3.savePlayMode(playMode);
        PlayerListener listener = this.listener;
        if (listener != null) {
            listener.onPlayModeChanged(playMode);
        }
    }

    @Override
    public void playAt(int position) {
        PlaybackSession session = currentPlayer != null ? currentPlayer.getPlaybackSession() : null;
        if (session != null) {
            // Passes the session's duration and its play index divided by 1000 along with the
            // target.
            currentPlayer.playAt(position, session.getDuration(), session.getPlayIndex() / 1000);
        }
    }

    @Override
    public void play() {
        currentPlayer.start();
    }

    @Override
    public void setCrossfade(boolean opened, int crossfadeMs) {
        if (currentPlayer == null) {
            return;
        }
        currentPlayer.setCrossfade(opened, crossfadeMs);
    }

    @Override
    public void previous(boolean mayReplay) {
        // When canSkip returns true for the played seconds, the command is dropped; next uses the
        // same gate.
        if (AudioAdManager.getInstance().canSkip(this.getPlayedSeconds())) {
            return;
        }

        // During an ad this goes back at once, with no debounce and no replay check.
        if (AudioAdManager.getInstance().getAudioAd() != null) {
            this.playlist.selectPrev();
            playSelected(true);
            return;
        }

        long currentTime = System.currentTimeMillis();
        // ignoreNextClick is set and cleared in this same call, so the second of two presses
        // within 200 ms schedules nothing. The first press's delayed task still runs.
        if (currentTime - lastClickTime < 200) {
            // double click
            ignoreNextClick = true;
        }
        lastClickTime = currentTime;
        if (ignoreNextClick) {
            ignoreNextClick = false;
            return;
        }

        // Emits one item after 200 ms on the io scheduler and runs playPreviousTrack on the main
        // thread.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                emitter.onNext(new Object());
                emitter.onComplete();
            }
        }).delay(200, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                playPreviousTrack(mayReplay);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public int getPosition() {
        // getCurrentPosition returns milliseconds. Rounding gives seconds, e.g. 1500 gives 2.
        return Math.round(getCurrentPosition() / 1000f);
    }

    @Override
    public int getCurrentPosition() {
        if (currentPlayer == null) {
            return 0;
        }
        return currentPlayer.getCurrentPosition();
    }

    @Override
    public void playSelected(boolean restart) {
        playSelected(restart, false);
    }

    @Override
    public void setPlaybackMode(int playbackMode) {
        listener.onStateChanged(playbackMode);
    }

    @Override
    public float getSpeed() {
        if (currentPlayer == null) {
            return 1;
        }
        return currentPlayer.getSpeed();
    }

    @Override
    public boolean isPlaying() {
        if (currentPlayer == null) {
            return false;
        }
        return currentPlayer.isPlaying();
    }

    @Override
    public int getBufferPercent() {
        return currentPlayer != null ? currentPlayer.getBufferPercent() : 0;
    }

    @Override
    public boolean isLoading() {
        if (currentPlayer == null) {
            return false;
        }
        return currentPlayer.isLoading(null);
    }

    @Override
    public void next() {
        if (playlist.isEmpty()) {
            return;
        }
        if (AudioAdManager.getInstance().canSkip(this.getPlayedSeconds())) {
            return;
        }

        // Unlike playNextTrack, this passes false to selectNext, triggers no ad and plays with
        // auto unset.
        playlist.selectNext(false);
        playSelected(true);
    }

    @Override
    public int getPlayedSeconds() {
        // The session's getDuration serves as the played-seconds figure given to canSkip; 0
        // without a player or session.
        PlaybackSession session = currentPlayer != null ? currentPlayer.getPlaybackSession() : null;
        return session != null ? session.getDuration() : 0;
    }

    @Override
    public boolean isPrepared() {
        if (currentPlayer == null) {
            return false;
        }
        return currentPlayer.isPrepared();
    }

    @Override
    public void pause() {
        if (currentPlayer == null) {
            return;
        }

        // When canPause returns true, the pause is ignored.
        if (AudioAdManager.getInstance().canPause()) {
            return;
        }

        currentPlayer.pause();
    }

    @Override
    public void seekTo(int position) {
        if (currentPlayer == null) {
            return;
        }
        currentPlayer.seekTo(position);
    }

    @Override
    public void stop() {
        if (currentPlayer == null) {
            return;
        }
        currentPlayer.stop();
    }

    /**
     * Reads currentPlayer and previousPlayer through the outer fields, so after a handover every
     * event refers to the newest players.
     */
    class PlayerCallbacks implements PlaybackListener {
        @Override
        public Playlist getPlaylist() {
            return playlist;
        }

        @Override
        public void onPositionChanged(int position) {
            errorCount = 0;
            NewUserGuideManager.getInstance().countPlay();
            // A played second also counts toward a time scene of the audio ad.
            AudioAdManager.getInstance().countSectionPlayedTime();
            if (listener != null) {
                // Milliseconds rounded to seconds: 2500 gives 3.
                listener.onPositionChanged(Math.round(position / 1000f));
            }
        }

        @Override
        public void onStopped() {
            if (listener != null) {
                listener.onStopped();
            }
            previousPlayer = null;
        }

        @Override
        public void onBuffering(boolean isBuffering) {
            if (listener != null) {
                listener.onLoadingChanged(isBuffering);
            }

            // When buffering starts, a released outgoing player is dropped and a live one starts
            // fading out. The current one then fades in, so the two ramps overlap.
            if (isBuffering) {
                if (previousPlayer != null && previousPlayer.isReleased()) {
                    previousPlayer = null;
                }

                if (previousPlayer != null && previousPlayer.needsFadeOut()) {
                    previousPlayer.startFadeOut(previousPlayer.getPlaybackSession(), previousPlayer);
                }
                if (currentPlayer.needsFadeIn()) {
                    currentPlayer.startFadeIn();
                }
            }
        }

        @Override
        public void onPaused() {
            if (listener != null) {
                listener.onPaused();
            }
            if (MediaSessionManager.getInstance().getMediaSession() != null) {

                PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
                int state = PlaybackStateCompat.STATE_PAUSED;
                // Reports the session position plus 300 ms and the proxy player's speed; onError
                // and onStart use the same offset.
                long position = currentPlayer.session.getPosition() + 300;
                stateBuilder.setState(state, position, PalmMusicPlayer.getInstance().getProxyPlayer().getSpeed());

                // Shared action mask from getPlaybackActions, so every handler advertises the same
                // actions.
                stateBuilder.setActions(getPlaybackActions());

                MediaSessionManager.getInstance().getMediaSession().setPlaybackState(stateBuilder.build());
            }
        }

        @Override
        public void onBufferChanged(int percent) {
            if (listener != null) {
                listener.onBufferChanged(percent);
            }
        }

        @Override
        public void onCrossfadeHandover() {
            // Releasing any older outgoing player first means no more than the current player and
            // one outgoing player are held.
            if (previousPlayer != null) {
                previousPlayer.release();
            }

            previousPlayer = currentPlayer;
            previousPlayer.setOutgoing(true);

            currentPlayer = new ObrerelMediaPlayer(callbacks);
            // The new player shares the outgoing player's sharedConfig object.
            currentPlayer.sharedConfig = previousPlayer.sharedConfig;
            currentPlayer.setIncoming(true);
            currentPlayer.setOutgoing(false);

            // Mode 3 turns ads off and clears the current ad before replaying the same track.
            // Other modes advance through playNextTrack, which may insert an ad.
            if (3 == playlist.getPlayMode()) {
                AudioAdManager.getInstance().setEnabled(false);
                AudioAdManager.getInstance().setAudioAd(null);
                playSelected(true);
            } else {
                playNextTrack();
            }
        }

        @Override
        public void onCompleted() {
            if (3 == playlist.getPlayMode()) {
                AudioAdManager.getInstance().setAudioAd(null);
                playSelected(true);
            } else if (2 == playlist.getPlayMode() &&
                    playlist.getSelectedIndex() == playlist.size() - 1) {
                // With 5 tracks in mode 2, finishing index 4 stops here, while finishing index 3
                // advances.
                stop();
            } else {
                playNextTrack();
            }
            previousPlayer = null;
        }

        @Override
        public void onError(int what, String msg) {
            previousPlayer = null;
            if (MediaSessionManager.getInstance().getMediaSession() != null) {
                PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
                int state = PlaybackStateCompat.STATE_PAUSED;
                long position = currentPlayer.session.getPosition() + 300;
                stateBuilder.setState(state, position, PalmMusicPlayer.getInstance().getProxyPlayer().getSpeed());
                stateBuilder.setActions(getPlaybackActions());
                MediaSessionManager.getInstance().getMediaSession().setPlaybackState(stateBuilder.build());
            }
            // Reports at most once per 2000 ms. The message text is passed only while an audio ad
            // is set; otherwise an empty string is passed.
            if (listener != null && System.currentTimeMillis() - lastErrorTime > 2000) {
                lastErrorTime = System.currentTimeMillis();
                listener.onError(what, AudioAdManager.getInstance().getAudioAd() == null ? "" : msg);
            }

            // Codes 7, 8 and 9 skip ahead until errorCount reaches the playlist size, then stop
            // advancing without calling stop. With 3 tracks that all fail, the first two errors
            // advance and the third returns. Mode 3 never skips.
            if (what == 7
                    || what == 8
                    || what == 9) {
                errorCount++;
                if (3 == playlist.getPlayMode() || errorCount >= playlist.size()) {
                    return;
                }
                // next
                playNextTrack();
            } else if (what == 5
                    || what == 1) {
                // Codes 5 and 1 stop in mode 3 or with one track or fewer, and otherwise advance
                // until errorCount reaches the size. Other codes are only reported.
                errorCount++;
                if (3 == playlist.getPlayMode() || playlist.size() <= 1) {
                    stop();
                } else {
                    if (errorCount >= playlist.size()) {
                        stop();
                    } else {
                        // next
                        playNextTrack();
                    }
                }
            }
        }

        @Override
        public void onResume() {
            if (listener != null) {
                listener.onResumed();
            }
            if (MediaSessionManager.getInstance().getMediaSession() != null) {
                PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();

                // Reported as playing only when the session is both prepared and playing.
                int state = currentPlayer.session.isPrepared() && currentPlayer.session.isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
                // Unlike the other handlers, onResume takes the position from the proxy player,
                // not from currentPlayer.session.
                long position = PalmMusicPlayer.getInstance().getProxyPlayer().getCurrentPosition() + 300;
                stateBuilder.setState(state, position, PalmMusicPlayer.getInstance().getProxyPlayer().getSpeed());
                stateBuilder.setActions(getPlaybackActions());
                MediaSessionManager.getInstance().getMediaSession().setPlaybackState(stateBuilder.build());
            }
        }

        @Override
        public void onStart() {
            Item item = playlist.getSelectedTrack();
            // The listener hears of a start only when a track is selected.
            if (listener != null && item != null) {
                listener.onTrackStarted(item);
            }
            if (MediaSessionManager.getInstance().getMediaSession() != null) {
                PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
                int state = currentPlayer.session.isPrepared() && currentPlayer.session.isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
                long position = currentPlayer.session.getPosition() + 300;
                stateBuilder.setState(state, position, PalmMusicPlayer.getInstance().getProxyPlayer().getSpeed());
                stateBuilder.setActions(getPlaybackActions());
                MediaSessionManager.getInstance().getMediaSession().setPlaybackState(stateBuilder.build());
            }
        }

        private long getPlaybackActions() {
            return 1918L;
        }
    }
}
