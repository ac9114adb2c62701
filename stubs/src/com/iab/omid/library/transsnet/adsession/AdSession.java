// Stand-in for the IAB OMID measurement SDK (not served by any registry): a measurement session; it keeps its ad view,
// obstructions and the events reported while it runs (nothing is sent anywhere).
package com.iab.omid.library.transsnet.adsession;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class AdSession {
    private final AdSessionConfiguration configuration;
    private final String id = UUID.randomUUID().toString();
    private final List<String> events = new ArrayList<>();
    private final List<WeakReference<View>> obstructions = new ArrayList<>();
    private WeakReference<View> adView;
    private boolean started;
    private boolean finished;

    private AdSession(AdSessionConfiguration configuration) {
        this.configuration = configuration;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        return new AdSession(configuration);
    }

    public void registerAdView(View view) {
        if (!finished) adView = new WeakReference<>(view);
    }

    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String reason) {
        if (!finished && view != null) obstructions.add(new WeakReference<>(view));
    }

    public void removeAllFriendlyObstructions() {
        obstructions.clear();
    }

    public void start() {
        if (!finished) started = true;
    }

    public void finish() {
        finished = true;
        obstructions.clear();
        adView = null;
    }

    public String getAdSessionId() {
        return id;
    }

    public boolean isRunning() {
        return started && !finished;
    }

    /** Records one event of a running session. */
    public synchronized void record(String event) {
        if (!finished) events.add(event);
    }

    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }
}
