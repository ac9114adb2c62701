package com.obrerel.biz.media;

import com.obrerel.model.Item;

/**
 * Player callbacks. canPlayItem decides whether the given item may be played.
 */
public interface PlayerListener {

    boolean canPlayItem(Item item);

    void onLoadingChanged(boolean loading);

    void onStateChanged(int playbackState);

    void onProgressChanged(int currentPosition);

    void onBufferChanged(int bufferingPercent);

    void onError(int error,String message);

    void onTrackChanged(int playingState);

    void onCompletion();

    void onPrepared();

    void onRelease();


}
