package com.obrerel.biz.media;

/**
 * Callbacks for playback lifecycle, position, buffering and crossfade handover events;
 * implementers also provide the current Playlist.
 */
public interface PlaybackListener {
     Playlist getPlaylist();

    void onStart();

    void onPaused();

    void onStopped();

    void onResume();

    void onCompleted();




    void onError(int code, String message);


    void onCrossfadeHandover();

    void onBufferChanged(int percent);

    void onBuffering(boolean isBuffering);

    void onPositionChanged(int position);

}
