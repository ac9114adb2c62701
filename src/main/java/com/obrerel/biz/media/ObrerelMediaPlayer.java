package com.obrerel.biz.media;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obrerel.model.BPAudioAdBean;
import com.obrerel.model.Item;
import com.obrerel.model.MusicFile;
import com.obrerel.model.podcast.Episode;
import com.obrerel.ui.equalizer.AudioEffectManager;

import java.io.File;

import io.reactivex.disposables.Disposable;
import prefs.PreferenceUtils;

/**
 * Playback engine for one track on android.media.MediaPlayer. PlayerController keeps one current
 * and, while crossfading, one outgoing instance; every event goes to the PlaybackListener it was
 * built with. Positions are in milliseconds; the session counts the played seconds (getDuration)
 * and keeps the last position (getPosition).
 */
public class ObrerelMediaPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

    private static final int IDLE = 0, PREPARING = 1, PREPARED = 2, STARTED = 3, PAUSED = 4, STOPPED = 5, RELEASED = 6;

    /** Crossfade settings, handed from the outgoing player to the incoming one. */
    static class SharedConfig {
        boolean crossfadeOpened = Crossfade.isCrossfadeOpened();
        int crossfadeMs = Crossfade.getCrossfadeProgress();
    }

    PlaybackSession session;
    SharedConfig sharedConfig = new SharedConfig();

    private final PlaybackListener callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private int state = IDLE;
    private int bufferPercent;
    private boolean playWhenReady;
    private boolean incoming;
    private boolean outgoing;
    private boolean handedOver;
    private boolean startOver;
    private int pendingSeek = -1;
    private Disposable fadeDisposable;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (state != STARTED) {
                return;
            }
            int position = getCurrentPosition();
            session.setPosition(position);
            session.setDuration(session.getDuration() + 1);
            session.getPlayTimeModel().setCurrentPosition(position);
            session.getPlayTimeModel().setPlayTime(session.getDuration());
            if (!outgoing) {
                callbacks.onPositionChanged(position);
                // With crossfade on, the next track is handed over this long before the end.
                int total = mediaPlayer.getDuration();
                if (sharedConfig.crossfadeOpened && !handedOver && total > 0
                        && total - position <= sharedConfig.crossfadeMs && total > sharedConfig.crossfadeMs) {
                    handedOver = true;
                    callbacks.onCrossfadeHandover();
                }
            }
            handler.postDelayed(this, 1000);
        }
    };

    public ObrerelMediaPlayer(PlaybackListener callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * restart false resumes the item when it is the one loaded here; otherwise the item is loaded
     * from its start. auto marks a switch made by the player itself (completion or crossfade).
     */
    public void playItem(Item item, boolean restart, boolean auto) {
        // The service and the screens take its callbacks on the main thread, whichever thread asks.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> playItem(item, restart, auto));
            return;
        }
        if (!restart && session != null && session.getMediaItem() != null
                && TextUtils.equals(session.getMediaItem().getItemID(), item.getItemID())
                && (state == PREPARED || state == PAUSED || state == PREPARING || state == STARTED)) {
            start();
            return;
        }
        releasePlayer();
        session = new PlaybackSession(item);
        String playType = PlaySourceUtil.getPlayType(item);
        session.setPlayType(playType);
        session.setQuality(PlaySourceUtil.getQuality(playType, item));
        Playlist playlist = callbacks.getPlaylist();
        if (playlist != null) {
            session.setColID(playlist.getColID());
            session.setPlayIndex(playlist.getSelectedIndex());
            if (playlist.getSourceEvtData() != null) {
                session.setPlaySource(playlist.getSourceEvtData().getPlaySource());
            }
        }
        session.setFlag(1, auto);
        session.getPlayTimeModel().setPlayStart(true);
        bufferPercent = 0;
        handedOver = false;
        playWhenReady = true;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        String source = dataSource(item, session.getQuality());
        session.setFilePath(source);
        callbacks.onStart();
        if (TextUtils.isEmpty(source)) {
            fail(5, "no source");
            return;
        }
        try {
            mediaPlayer.setDataSource(source);
            state = PREPARING;
            callbacks.onBuffering(true);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            fail(5, e.getMessage());
        }
    }

    /** A file on the device when there is one, else the stream (through the cache proxy when on). */
    private static String dataSource(Item item, String quality) {
        String path = null;
        if (item instanceof MusicFile) {
            path = ((MusicFile) item).getFilePath();
        } else if (item instanceof Episode) {
            path = ((Episode) item).getFilePath();
        }
        if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
            return path;
        }
        String url = PlaySourceUtil.getPlaySourceId(item, quality);
        if (!(item instanceof BPAudioAdBean) && !TextUtils.isEmpty(url)) {
            String proxyUrl = MusicCacheManager.getProxyUrl(url);
            if (proxyUrl != null) {
                return proxyUrl;
            }
        }
        return url;
    }

    private void fail(int what, String msg) {
        state = STOPPED;
        session.getPlayTimeModel().setOnError(true);
        callbacks.onBuffering(false);
        if (!outgoing) {
            callbacks.onError(what, msg);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != mediaPlayer) {
            return;
        }
        state = PREPARED;
        session.setPrepared(true);
        session.getPlayTimeModel().setDuration(mp.getDuration());
        // An audio ad, or a song that came without its length, learns it here; the play bar, player
        // screen and notification read it.
        if (session.getMediaItem() instanceof BPAudioAdBean) {
            ((BPAudioAdBean) session.getMediaItem()).setDuration(mp.getDuration());
        } else if (session.getMediaItem() instanceof MusicFile
                && ((MusicFile) session.getMediaItem()).getDuration() <= 0) {
            ((MusicFile) session.getMediaItem()).setDuration(mp.getDuration());
        }
        AudioEffectManager.getInstance().onPlayerAttached(mp, session.getMediaItem() instanceof BPAudioAdBean);
        if (!incoming) {
            setVolume(session, PreferenceUtils.getFloat("left_volume", AudioEffectManager.defaultVolume),
                    PreferenceUtils.getFloat("right_volume", AudioEffectManager.defaultVolume));
        }
        if (pendingSeek >= 0) {
            mp.seekTo(pendingSeek);
            pendingSeek = -1;
        }
        callbacks.onBuffering(false);
        if (playWhenReady) {
            start();
        }
        MusicCacheManager.preloadNext(session, callbacks.getPlaylist());
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != mediaPlayer) {
            return;
        }
        // A completed MediaPlayer takes start, seek and stop as a paused one does, so the
        // controller's stop at the end of the queue still ends the play.
        state = PAUSED;
        handler.removeCallbacks(ticker);
        session.setCompleted(true);
        session.getPlayTimeModel().setCompletion(true);
        if (outgoing) {
            release();
            return;
        }
        callbacks.onCompleted();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == mediaPlayer) {
            handler.removeCallbacks(ticker);
            fail(1, "error " + what + "/" + extra);
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercent = percent;
        if (!outgoing) {
            callbacks.onBufferChanged(percent);
        }
    }

    /**
     * The controller passes the index to play, the played seconds and the position in seconds of
     * the session being left; those are recorded before the item at index is loaded.
     */
    public void playAt(int index, int playedSeconds, int positionSeconds) {
        Playlist playlist = callbacks.getPlaylist();
        if (playlist == null || index < 0 || index >= playlist.size()) {
            return;
        }
        session.getPlayTimeModel().setPlayTime(playedSeconds);
        session.getPlayTimeModel().setCurrentPosition(positionSeconds * 1000L);
        playlist.select(index);
        playItem(playlist.getSelectedTrack(), true, false);
    }

    public void start() {
        playWhenReady = true;
        if (mediaPlayer == null || (state != PREPARED && state != PAUSED)) {
            return;
        }
        mediaPlayer.start();
        state = STARTED;
        session.setPlaying(true);
        handler.removeCallbacks(ticker);
        handler.postDelayed(ticker, 1000);
        if (!outgoing) {
            callbacks.onResume();
        }
    }

    public void pause() {
        playWhenReady = false;
        if (state != STARTED) {
            return;
        }
        mediaPlayer.pause();
        state = PAUSED;
        session.setPlaying(false);
        handler.removeCallbacks(ticker);
        // The controller's onPaused shows a pause (play icon, session paused at the position).
        callbacks.onPaused();
    }

    public void stop() {
        playWhenReady = false;
        if (mediaPlayer == null || state == STOPPED || state == RELEASED) {
            return;
        }
        handler.removeCallbacks(ticker);
        if (state == STARTED || state == PAUSED || state == PREPARED) {
            mediaPlayer.stop();
        }
        state = STOPPED;
        session.setPlaying(false);
        session.getPlayTimeModel().setPlayStop(true);
        // The controller's onStopped ends the play (progress reset, focus and locks given up).
        callbacks.onStopped();
    }

    public void seekTo(int position) {
        if (state == PREPARED || state == STARTED || state == PAUSED) {
            mediaPlayer.seekTo(position);
            session.setPosition(position);
            session.getPlayTimeModel().setSeekTime(true);
            callbacks.onPositionChanged(position);
        } else if (state == PREPARING) {
            pendingSeek = position;
        }
    }

    /** Crossfade on or off and its length in ms, for this player and the ones after it. */
    public void setCrossfade(boolean opened, int crossfadeMs) {
        Crossfade.setCrossfade(opened, crossfadeMs);
        sharedConfig.crossfadeOpened = opened;
        sharedConfig.crossfadeMs = crossfadeMs;
    }

    public int getCurrentPosition() {
        if (state == PREPARED || state == STARTED || state == PAUSED) {
            return mediaPlayer.getCurrentPosition();
        }
        return state == PREPARING && pendingSeek > 0 ? pendingSeek : 0;
    }

    public PlaybackSession getPlaybackSession() {
        return session;
    }

    public float getSpeed() {
        return session != null ? session.speed : 1f;
    }

    /** Playing right now. */
    public boolean isPrepared() {
        return state == STARTED;
    }

    /** Sounding now: a paused or only loaded track is not playing. */
    public boolean isPlaying() {
        return state == STARTED;
    }

    /** Still loading the track. */
    public boolean isLoading(Object ignored) {
        return state == PREPARING;
    }

    /** Buffered share of the stream in percent. */
    public int getBufferPercent() {
        return bufferPercent;
    }

    public void setStartOver(boolean startOver) {
        this.startOver = startOver;
    }

    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
    }

    public void setOutgoing(boolean outgoing) {
        this.outgoing = outgoing;
    }

    public boolean needsFadeIn() {
        return incoming && sharedConfig.crossfadeOpened;
    }

    public boolean needsFadeOut() {
        return outgoing && state == STARTED && sharedConfig.crossfadeOpened;
    }

    public void startFadeIn() {
        incoming = false;
        setVolume(session, 0, 0);
        Crossfade.fadeIn(session, this);
    }

    public void startFadeOut(PlaybackSession playbackSession, ObrerelMediaPlayer player) {
        Crossfade.fadeOut(playbackSession, player);
    }

    /** Only the session still loaded here is changed, so a late fade step can't touch the next one. */
    public void setVolume(PlaybackSession playbackSession, float left, float right) {
        MediaPlayer mp = mediaPlayer;
        if (mp != null && playbackSession == session && state != RELEASED) {
            try {
                mp.setVolume(left, right);
            } catch (IllegalStateException ignore) {
            }
        }
    }

    public void setFadeDisposable(Disposable disposable) {
        this.fadeDisposable = disposable;
    }

    public boolean isReleased() {
        return state == RELEASED;
    }

    public void release() {
        releasePlayer();
        state = RELEASED;
    }

    private void releasePlayer() {
        handler.removeCallbacks(ticker);
        if (fadeDisposable != null) {
            fadeDisposable.dispose();
            fadeDisposable = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        state = IDLE;
        pendingSeek = -1;
    }
}
