/*
 * Drives the application's activity lifecycle callbacks directly with bare Robolectric activities,
 * then reads back its foreground flag and session id. The background timestamp is set by hand, so
 * the time spent in the background is known without waiting.
 */
package com.obrerel.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The application's foreground tracking and its warm-start session rule. */
@RunWith(RobolectricTestRunner.class)
public class MusicApplicationTest {
    /**
     * Milliseconds in one minute. The long literal keeps products such as 31 * MINUTE in long
     * arithmetic.
     */
    private static final long MINUTE = 60 * 1000L;

    @Test
    public void onlyAWarmStartAfterThirtyMinutesInBackgroundStartsANewSession() {
        MusicApplication app = MusicApplication.getInstance();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        app.onActivityStarted(activity);
        assertTrue(app.isInForeground());
        app.onActivityStopped(activity);
        assertFalse(app.isInForeground());
        String session = app.getSessionId();

        // Backdating by 10 minutes stays under the thirty-minute limit, so the same session id
        // must survive this start.
        app.setBackgroundTimestamp(System.currentTimeMillis() - 10 * MINUTE);
        app.onActivityStarted(activity);
        assertEquals(session, app.getSessionId());

        app.onActivityStopped(activity);
        // 31 minutes is past the limit, so this start must give a session id other than the one
        // read earlier.
        app.setBackgroundTimestamp(System.currentTimeMillis() - 31 * MINUTE);
        app.onActivityStarted(activity);
        assertNotEquals(session, app.getSessionId());
        assertTrue(app.isInForeground());
    }

    @Test
    public void whileAnotherActivityIsStartedTheAppStaysInForeground() {
        MusicApplication app = MusicApplication.getInstance();
        Activity first = Robolectric.buildActivity(Activity.class).get();
        Activity second = Robolectric.buildActivity(Activity.class).get();
        app.onActivityStarted(first);
        app.onActivityStarted(second);
        app.onActivityStopped(first);
        assertTrue(app.isInForeground());
        app.onActivityStopped(second);
        assertFalse(app.isInForeground());
    }
}
