// Stand-in for the IAB OMID measurement SDK (not served by any registry): playback events of a media ad session.
package com.iab.omid.library.transsnet.adsession.media;

import com.iab.omid.library.transsnet.adsession.AdSession;

public final class MediaEvents {
    private final AdSession session;

    private MediaEvents(AdSession session) {
        this.session = session;
    }

    public static MediaEvents createMediaEvents(AdSession session) {
        return new MediaEvents(session);
    }

    /**
     * Duration and volume are ignored; the OMID SDK throws IllegalArgumentException for a
     * non-positive duration or a volume outside 0 to 1.
     */
    public void start(float duration, float volume) {
        session.record("start");
    }

    public void firstQuartile() {
        session.record("firstQuartile");
    }

    public void midpoint() {
        session.record("midpoint");
    }

    public void thirdQuartile() {
        session.record("thirdQuartile");
    }

    public void complete() {
        session.record("complete");
    }

    public void pause() {
        session.record("pause");
    }

    public void resume() {
        session.record("resume");
    }

    public void bufferStart() {
        session.record("bufferStart");
    }

    public void bufferFinish() {
        session.record("bufferFinish");
    }

    public void skipped() {
        session.record("skipped");
    }

    public void volumeChange(float volume) {
        session.record("volumeChange");
    }

    public void playerStateChange(PlayerState state) {
        session.record("playerStateChange");
    }

    public void adUserInteraction(InteractionType type) {
        session.record("adUserInteraction");
    }
}
