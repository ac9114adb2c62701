/*
 * Builds explicit intents for a target class, copies any extras bundle into them, and starts them
 * either plainly or for a result. A shared private helper builds the intent for the app's own
 * details page in system settings. The activity and fragment variants both start that page for a
 * result, so the caller's onActivityResult receives the given request code.
 */
package com.obrerel.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

/**
 * Starts the app's activities by class, with optional extras, and the app's system settings page.
 */
public class ActivityLauncher {

    public static void startActivity(Context context, Class<?> cls) {
        // Passing null extras means the intent carries no extras.
        startActivity(context, cls, null);
    }

    /** A context that is no activity starts the activity in a new task. */
    public static void startActivity(Context context, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(context, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Starting an activity from a non-activity context, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, Bundle extras, int requestCode) {
        Intent intent = new Intent(activity, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    private static Intent appDetails(Context context) {
        // The package URI carries the running app's own package name, so settings opens this app's
        // page.
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
    }

    public static void openAppDetails(Activity activity, int requestCode) {
        activity.startActivityForResult(appDetails(activity), requestCode);
    }

    public static void openAppDetailsFromFragment(Fragment fragment, int requestCode) {
        // requireContext throws if the fragment is not attached.
        fragment.startActivityForResult(appDetails(fragment.requireContext()), requestCode);
    }
}
