// Stand-in for Facebook app events (served, but it needs an app id and Facebook's servers): events are kept in
// memory and sent nowhere.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class AppEventsLogger {
    private static final List<Bundle> EVENTS = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /** Keeps a copy of the parameters with the event's name under "_eventName". */
    public void logEvent(String eventName, Bundle parameters) {
        if (eventName == null) return;
        Bundle event = parameters == null ? new Bundle() : new Bundle(parameters);
        event.putString("_eventName", eventName);
        synchronized (EVENTS) {
            EVENTS.add(event);
        }
    }

    /** For tests: the events logged so far, oldest first. */
    public static List<Bundle> getLoggedEventsForTest() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }
}
