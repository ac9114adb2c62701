package com.obrerel.biz.media;

import com.obrerel.model.Item;

/**
 * Player callbacks. onTrackStarted reports each item as the player starts to load it.
 */
public interface PlayerListener {

    boolean onTrackStarted(Item item);

    void onLoadingChanged(boolean loading);

    void onStateChanged(int playbackState);

    void onPlayModeChanged(int playMode);

    void onBufferChanged(int bufferingPercent);

    void onError(int error,String message);

    void onPositionChanged(int positionSeconds);

    void onStopped();

    void onPaused();

    void onResumed();


}
