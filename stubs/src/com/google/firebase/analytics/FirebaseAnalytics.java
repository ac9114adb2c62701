// Stand-in for Firebase Analytics (not served by any registry): events are kept in memory while collection is
// enabled and sent nowhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final List<Bundle> events = new ArrayList<>();
    private boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /** Keeps a copy of the parameters with the event's name under "_name". */
    public synchronized void logEvent(String name, Bundle params) {
        if (!collectionEnabled || name == null) return;
        Bundle event = params == null ? new Bundle() : new Bundle(params);
        event.putString("_name", name);
        events.add(event);
    }

    /** For tests: the events logged so far, oldest first. */
    public synchronized List<Bundle> getLoggedEventsForTest() {
        return new ArrayList<>(events);
    }
}
