package com.obrerel.util;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import app.core.AppFlags;
import permission.PermissionRequester;

/**
 * Asks for the notification permission from the detail screens. The saved strategy says whether
 * the request is the one that follows a reported crash (PermissionRequester asks again then);
 * otherwise PermissionRequester asks only once.
 */
public class NotificationDialogManager {

    public interface ShowCallback {
        void onResult(boolean shown);
    }

    private static final NotificationDialogManager INSTANCE = new NotificationDialogManager();

    private boolean crashStrategy;

    public static NotificationDialogManager getInstance() {
        return INSTANCE;
    }

    /** Takes the strategy from the flags set at start (a crash reported on the last run). */
    public void loadCommands() {
        crashStrategy = AppFlags.crashReported;
    }

    public boolean getSavedStrategy() {
        return crashStrategy;
    }

    /** Nothing is asked unless the app is attached and the screen is a live FragmentActivity. */
    public void showIfEligible(Activity activity, boolean attached, boolean crashStrategy, ShowCallback callback) {
        boolean eligible = attached && activity instanceof FragmentActivity && !activity.isFinishing()
                && !PermissionUtils.hasNotificationPermission(activity);
        if (eligible) {
            PermissionRequester.requestNotificationPermission((FragmentActivity) activity, crashStrategy, null);
        }
        if (callback != null) {
            callback.onResult(eligible);
        }
    }
}
