/*
 * Receives a list position from PlayingIndexTracker, which passes -1 when nothing matches.
 */
package com.obrerel.biz.media;

public interface OnIndexChangedListener {
    void onIndexChanged(int index);
}
