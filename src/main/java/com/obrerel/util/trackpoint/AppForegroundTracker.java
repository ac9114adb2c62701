/*
 * Tracks whether the app is in the foreground by listening to activity lifecycle callbacks on the
 * Application. A resume marks the app active and stamps lastActiveTime. A pause posts a 200 ms
 * check on the handler created with the instance; if no activity resumes in that window, the app
 * counts as backgrounded and the timestamp drops to 0. Returning from background also counts how
 * many times in a row the app came back onto a lock screen activity. getInstance must be called
 * once so the callbacks get registered.
 */
package com.obrerel.util.trackpoint;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.obrerel.ui.lock.LockActivity;
import com.obrerel.ui.lock.LockRecommendActivity;

public class AppForegroundTracker implements Application.ActivityLifecycleCallbacks {

    private static AppForegroundTracker instance;
    private static Application application;

    public static boolean enabled = true;
    private static long lastActiveTime;

    public static long getForegroundTimestamp() {
        return lastActiveTime;
    }

    /**
     * Only the first call stores the Application and registers the callbacks; later calls ignore
     * their argument and return the same instance.
     */
    public static AppForegroundTracker getInstance(Application app) {
        if (instance == null) {
            application = app;
            instance = new AppForegroundTracker();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }


    private boolean resumed = false;
    private boolean paused = true;

    private Runnable pendingCheck;
    private Handler handler = new Handler();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {


    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        // True on the very first resume, and after a pause whose delayed check already ran and
        // cleared resumed.
        boolean wasBackground = !resumed;
        resumed = true;
        lastActiveTime = System.currentTimeMillis();
        // Cancelling the pending check keeps a quick pause and resume pair, such as moving between
        // two activities, from being read as a trip to the background.
        if (pendingCheck != null) {
            handler.removeCallbacks(pendingCheck);
        }

        if (wasBackground) {
            //后台到前台
            countLockActivity(activity);
        } else {
            // A resume while already in the foreground breaks the run of lock screen returns.
            lockActivityCount = 0;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;

        if (pendingCheck != null) {
            handler.removeCallbacks(pendingCheck);
        }
        handler.postDelayed(pendingCheck = new Runnable() {
            @Override
            public void run() {
                // Both flags must hold: resumed means the app was not already marked as
                // backgrounded, and paused means no activity resumed within the 200 ms delay.
                if (resumed && paused) {
                    //前台到后台
                    resumed = false;
                    // getForegroundTimestamp reports 0 for as long as the app stays in the
                    // background.
                    lastActiveTime = 0;
                }
            }
        }, 200L);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }


    private int lockActivityCount = 0;

    /**
     * Counts consecutive returns from background that land on LockActivity or
     * LockRecommendActivity. Landing on any other activity resets the count to 0.
     */
    private void countLockActivity(Activity activity) {
        if (activity instanceof LockActivity || activity instanceof LockRecommendActivity) {
            lockActivityCount++;
        } else {
            lockActivityCount = 0;
        }
    }
}
