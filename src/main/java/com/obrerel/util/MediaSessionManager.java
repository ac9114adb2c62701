/*
 * Keeps one app-wide MediaSessionCompat and mirrors the player's selected track and state onto it.
 * Session commands arrive on the main handler at the callback, which forwards them to the proxy
 * player. Playback code pushes metadata and state through updateSession, which rebuilds the
 * session with initSession when release() has cleared it. A broadcast receiver for a keyguard
 * action re-publishes the last stored state together with the player's current position.
 */
package com.obrerel.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadata;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayerController2;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.BPAudioAdBean;
import com.obrerel.model.Item;
import com.obrerel.model.MusicFile;
import com.obrerel.model.podcast.Episode;
import com.galviza.obrerel.lite.R;

import app.evl.tracking.EvlTracker;

/**
 * Singleton holder of the app's media session and its playback state.
 */
public class MediaSessionManager {
    /**
     * Set to null by release(); updateSession then recreates it through initSession.
     */
    MediaSessionCompat mediaSession;
    /**
     * Shared by every updateSession call; each call sets actions and state again before building,
     * so nothing stale from an earlier call is published.
     */
    PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
    MediaSessionCompat.Token sessionToken;
    PlayerController2 player ;
    /**
     * Last state given to updateSession, starting at STATE_NONE; the keyguard receiver reads it to
     * publish that state again.
     */
    int playbackState = PlaybackStateCompat.STATE_NONE;

    BroadcastReceiver keyguardReceiver;

    /**
     * Each handler uses the player field directly, which relies on getPlayer() having filled it in
     * initSession before this callback was registered.
     */
    MediaSessionCompat.Callback mediaCallback = new MediaSessionCompat.Callback() {
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            return super.onMediaButtonEvent(mediaButtonEvent);
        }

        @Override
        public void onPlay() {
            // Play, skip-next and skip-previous report a tracking source, while pause and stop
            // report nothing.
            player.playSelected(false);
            EvlTracker.getInstance().reportActSource("Notification_Bar_Player");
            super.onPlay();
        }

        @Override
        public void onPause() {
            player.pause();
            super.onPause();
        }

        @Override
        public void onSkipToNext() {
            player.next();
            EvlTracker.getInstance().reportActSource("Notification_Bar_Player");
            super.onSkipToNext();
        }

        // Added to the position published in onSeekTo; for example, a seek to 10000 ms publishes
        // 10300.
        private static final long SEEK_INTERVAL_MS = 300L;

        // Publishes the new position before calling seekTo and does not call super. It uses a
        // fresh builder, so the shared stateBuilder and playbackState stay unchanged. The state is
        // PLAYING when isPrepared() is true and PAUSED otherwise.
        @Override
        public void onSeekTo(long pos) {
            PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
            builder.setState(player.isPrepared() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, pos + SEEK_INTERVAL_MS, player.getSpeed());
            builder.setActions(getAvailableActions());
            mediaSession.setPlaybackState(builder.build());
            player.seekTo((int) pos);
        }

        @Override
        public void onSkipToPrevious() {
            player.previous(true);
            EvlTracker.getInstance().reportActSource("Notification_Bar_Player");
            super.onSkipToPrevious();
        }

        @Override
        public void onStop() {
            player.stop();
            super.onStop();
        }
    };

    /**
     * The JVM builds INSTANCE once, when getInstance first loads this holder class.
     */
    private static final class SingletonHolder {
        private static final MediaSessionManager INSTANCE =
                new MediaSessionManager();
    }

    private MediaSessionManager() {
        initSession();
    }

    /**
     * getPlayer() runs first so that player.getSpeed() below has a player. Failures while building
     * the session are swallowed, which can leave mediaSession null, but the receiver is still
     * registered afterwards.
     */
    private void initSession() {
        getPlayer();
        // Create a MediaSessionCompat.
        try {
            mediaSession = new MediaSessionCompat(MusicApplication.getInstance(),
                    MusicApplication.getInstance().getPackageName());
            sessionToken = mediaSession.getSessionToken();
            mediaSession.setCallback(mediaCallback, MusicApplication.getMainHandler());

            // The session has to be active to receive media-button and transport commands.
            mediaSession.setActive(true);

            // State: stopped
            PlaybackStateCompat mMediaState = new PlaybackStateCompat.Builder()
                    .setActions(getAvailableActions())
                    .setState(PlaybackStateCompat.STATE_STOPPED, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, player.getSpeed())
                    .build();

            mediaSession.setPlaybackState(mMediaState);
        } catch (Exception e) {
        }

        // This is reached when an earlier initSession failed after registering its receiver.
        // Unregistering it first keeps two receivers from being registered at once.
        // As in release(), an error for a receiver that is no longer registered is ignored.
        if (keyguardReceiver != null) {
            try {
                MusicApplication.getInstance().unregisterReceiver(keyguardReceiver);
            } catch (Exception e) {
            }
            keyguardReceiver = null;
        }

        // Publishes the stored playbackState again, with the position read at the moment the
        // broadcast arrives.
        keyguardReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("os.keyguard.hall".equals(action)) {
                    updateSession(playbackState, getPlayer().getCurrentPosition());
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("os.keyguard.hall");
        // RECEIVER_EXPORTED allows other apps to deliver this action to the receiver.
        MusicApplication.getInstance().registerReceiver(keyguardReceiver,filter, Context.RECEIVER_EXPORTED);
    }

    public static MediaSessionManager getInstance() {
        return MediaSessionManager.SingletonHolder.INSTANCE;
    }

    /**
     * One fixed mask, used by every playback state this class publishes, whether from initSession,
     * onSeekTo or updateSession.
     */
    public long getAvailableActions() {
        long actions =
                PlaybackStateCompat.ACTION_PLAY_PAUSE
                        | PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_FAST_FORWARD
                        | PlaybackStateCompat.ACTION_REWIND
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                        | PlaybackStateCompat.ACTION_SEEK_TO
                        | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID;
        return actions;
    }

    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    /**
     * Returns the token captured in initSession; release() does not clear it.
     */
    public MediaSessionCompat.Token getSessionToken2() {
        return sessionToken;
    }

    /**
     * Fetches the proxy player on first use and caches it; once the field is non-null it is never
     * fetched again.
     */
    public PlayerController2 getPlayer() {
        if (player == null) {
            player = PalmMusicPlayer.getInstance().getProxyPlayer();
        }
        return player;
    }

    /**
     * Both steps share one try, so an exception from the session's release skips unregistering the
     * receiver.
     */
    public void release() {
        try {
            if (mediaSession != null) {
                mediaSession.release();
                mediaSession = null;
            }
            if (keyguardReceiver != null) {
                MusicApplication.getInstance().unregisterReceiver(keyguardReceiver);
                keyguardReceiver = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds metadata from the selected track, then publishes it together with state and curPos. A
     * track that is none of the three handled types, including null, gives an empty id, title and
     * artist and a duration of 0.
     */
    public void updateSession(int state, int curPos) {
        if (getPlayer() == null || getPlayer().getPlaylist() == null) {
            return;
        }
        Item track = getPlayer().getPlaylist().getSelectedTrack();

        int duration = 0;
        String musicId = "";
        String musicTitle = "";
        String musicArtist = "";
        String musicAlbum = "";
        // Ads fill only id, title and duration; the artist stays empty.
        if (track instanceof BPAudioAdBean) {
            BPAudioAdBean adBean = (BPAudioAdBean) track;
            musicId = adBean.getAdID();
            musicTitle = adBean.getAdTitle();
            duration = adBean.getDuration();
        } else if (track instanceof MusicFile) {
            MusicFile musicFile = (MusicFile) track;
            musicArtist = musicFile.getArtist();
            if (TextUtils.isEmpty(musicArtist))
                musicArtist = MusicApplication.getInstance().getResources().getString(R.string.unknown);

            // Album name order: the attached album's name, then getAlbumt(), then the "unknown"
            // string.
            if (musicFile.getBeAlbum() != null && !TextUtils.isEmpty(musicFile.getBeAlbum().getName())) {
                musicAlbum = musicFile.getBeAlbum().getName();
            } else if (!TextUtils.isEmpty(musicFile.getAlbumt())) {
                musicAlbum = musicFile.getAlbumt();
            } else {
                musicAlbum = MusicApplication.getInstance().getResources().getString(R.string.unknown);
            }

            musicTitle = musicFile.getName();
            musicId = musicFile.getMusicID();
            duration = musicFile.getDuration();
        } else if (track instanceof Episode) {
            Episode podCast = (Episode) track;
            if (podCast.getBeAuthor() != null) {
                if (!TextUtils.isEmpty(podCast.getBeAuthor().getName()))
                    musicArtist = podCast.getBeAuthor().getName();
                else
                    musicArtist = MusicApplication.getInstance().getResources().getString(R.string.unknown);
            } else {
                musicArtist = MusicApplication.getInstance().getResources().getString(R.string.unknown);
            }
            musicTitle = podCast.getTitle();
            musicId = podCast.getEpisodeID();
            // Episode duration is scaled by 1000, so 180 becomes 180000.
            duration = podCast.getDuration() * 1000;
        }

        MediaMetadataCompat.Builder metaDataBuilder = new MediaMetadataCompat.Builder();
        metaDataBuilder.putString(MediaMetadata.METADATA_KEY_ARTIST, musicArtist);
        metaDataBuilder.putString(MediaMetadata.METADATA_KEY_MEDIA_ID, musicId);
        metaDataBuilder.putString(MediaMetadata.METADATA_KEY_TITLE, musicTitle);
        metaDataBuilder.putLong(MediaMetadata.METADATA_KEY_DURATION, duration);
        metaDataBuilder.putText(
                MediaMetadata.METADATA_KEY_DISPLAY_TITLE, musicTitle);

        // Recreates the session after release(); if creation fails again, the null checks below
        // skip publishing, but playbackState is still updated.
        if (mediaSession == null) {
            initSession();
        }

        if (mediaSession != null) {
            mediaSession.setMetadata(metaDataBuilder.build());
        }
        // set the playback state

        stateBuilder.setActions(getAvailableActions());
        // Stored before any null check, so the keyguard receiver can replay it even when no
        // session exists.
        playbackState = state;
        if (stateBuilder != null)
            stateBuilder.setState(state, curPos, player.getSpeed());
        if (mediaSession != null && stateBuilder != null) {
            mediaSession.setPlaybackState(stateBuilder.build());
        }
    }
}
