// Stand-in for Google Mobile Ads (not served by any registry): shared helpers: a plain placeholder ad
// (a solid block with the word "Ad" and its unit id) and main-thread delivery of callbacks.
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class StandInAds {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static int counter;

    private StandInAds() {
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    public static synchronized String nextResponseId() {
        return "standin-" + (++counter);
    }

    /** The placeholder ad: a solid block saying "Ad" and its unit id. */
    public static TextView placeholder(Context context, String unitId) {
        TextView v = new TextView(context);
        v.setBackgroundColor(Color.rgb(0xFF, 0xC1, 0x07));
        v.setTextColor(Color.BLACK);
        v.setGravity(Gravity.CENTER);
        v.setText("Ad\n" + unitId);
        return v;
    }

    /** Full-screen formats: shows the placeholder in a dialog; a tap is a click and closes it. */
    public static void showFullScreen(Activity activity, String unitId, FullScreenContentCallback cb,
                                      OnPaidEventListener paid, Runnable reward) {
        if (activity == null || activity.isFinishing()) {
            if (cb != null) cb.onAdFailedToShowFullScreenContent(new AdError(1, "No activity to show in", AdError.DOMAIN));
            return;
        }
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView block = placeholder(activity, unitId);
        block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb != null) cb.onAdClicked();
                dialog.dismiss();
            }
        });
        dialog.setContentView(block);
        dialog.setOnDismissListener(d -> {
            if (cb != null) cb.onAdDismissedFullScreenContent();
        });
        dialog.show();
        if (cb != null) {
            cb.onAdShowedFullScreenContent();
            cb.onAdImpression();
        }
        if (paid != null) paid.onPaidEvent(new AdValue(AdValue.PrecisionType.UNKNOWN, "USD", 0L));
        if (reward != null) reward.run();
    }
}
