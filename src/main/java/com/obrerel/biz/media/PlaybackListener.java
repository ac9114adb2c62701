package com.obrerel.biz.media;

/**
 * Callbacks for playback lifecycle, progress, buffering and seek events; implementers also provide
 * the current Playlist.
 */
public interface PlaybackListener {
     Playlist getPlaylist();

    void onStart();

    void onStop();

    void onPause();

    void onResume();

    void onCompleted();




    void onError(int code, String message);


    void onPrepared();

    void onProgress(int progress);

    void onBuffering(boolean isBuffering);

    void onSeek(int time);

}
