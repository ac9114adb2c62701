// Stand-in for the IAB OMID measurement SDK (not served by any registry): load and impression events of a session.
package com.iab.omid.library.transsnet.adsession;

import com.iab.omid.library.transsnet.adsession.media.VastProperties;

public final class AdEvents {
    private final AdSession session;

    private AdEvents(AdSession session) {
        this.session = session;
    }

    public static AdEvents createAdEvents(AdSession session) {
        return new AdEvents(session);
    }

    public void loaded() {
        session.record("loaded");
    }

    public void loadedWithProperties(VastProperties properties) {
        session.record("loaded");
    }

    public void impressionOccurred() {
        session.record("impression");
    }
}
