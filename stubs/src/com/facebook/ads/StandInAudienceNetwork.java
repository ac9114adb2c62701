// Stand-in for Facebook Audience Network (not served by any registry): shared helpers: the placeholder ad (a
// solid block with the word "Ad" and its placement id), main-thread delivery, the resumed activity, and the
// full-screen dialog that shows the placeholder (a tap is a click and closes it).
package com.facebook.ads;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import java.lang.ref.WeakReference;

final class StandInAudienceNetwork {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static WeakReference<Activity> resumed = new WeakReference<>(null);

    private StandInAudienceNetwork() {
    }

    static void post(Runnable r) {
        MAIN.post(r);
    }

    /** A load fills every placement that has an id. */
    static AdError loadError(String placementId) {
        return TextUtils.isEmpty(placementId) ? new AdError(AdError.NO_FILL_ERROR_CODE, "No fill: no placement id") : null;
    }

    static TextView placeholder(Context context, String placementId) {
        TextView v = new TextView(context);
        v.setBackgroundColor(Color.rgb(0x42, 0x67, 0xB2));
        v.setTextColor(Color.WHITE);
        v.setGravity(Gravity.CENTER);
        v.setText("Ad\n" + placementId);
        return v;
    }

    static void followActivities(Context context) {
        if (context instanceof Activity) resumed = new WeakReference<>((Activity) context);
        Context app = context.getApplicationContext();
        if (!(app instanceof Application)) return;
        ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                resumed = new WeakReference<>(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (resumed.get() == activity) resumed = new WeakReference<>(null);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * Shows the placeholder full screen over the resumed activity; a tap runs onClick and closes it, closing runs
     * onClosed. False when there is no screen to show in.
     */
    static boolean showFullScreen(String placementId, Runnable onClick, Runnable onClosed) {
        Activity activity = resumed.get();
        if (activity == null || activity.isFinishing()) return false;
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView block = placeholder(activity, placementId);
        block.setOnClickListener(v -> {
            onClick.run();
            dialog.dismiss();
        });
        dialog.setContentView(block);
        dialog.setOnDismissListener(d -> onClosed.run());
        dialog.show();
        return true;
    }
}
