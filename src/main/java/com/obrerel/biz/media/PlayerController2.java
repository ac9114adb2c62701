package com.obrerel.biz.media;

/**
 * Playback control operations. setCrossfade turns crossfade on or off and sets its length in
 * ms.
 */
public interface PlayerController2 {


    Playlist getPlaylist() ;

    void switchPlayMode();

    void playAt(int index);

    void play();

    void setCrossfade( boolean opened, int crossfadeMs);


    void previous(boolean mayReplay);

    void setPlayerListener(PlayerListener playerListener);

    void setPlaybackMode(int playbackMode);

    float getSpeed();

    int getBufferPercent();

    int getPlayedSeconds();

    boolean isPrepared();

    void pause();

    void stop();

    void seekTo(int position);

    int getPosition();

    int getCurrentPosition();

    boolean isPlaying();

    void next();

    void playSelected(boolean restart);

    boolean isLoading();

    /** An ad event (10: the audio ad was clicked) reaches the listeners as a state code, as setPlaybackMode hands on list types. */
    default void reportAdEvent(int event) {
        setPlaybackMode(event);
    }

}
