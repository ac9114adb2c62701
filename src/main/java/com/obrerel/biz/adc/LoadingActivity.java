/*
 * Waits for the warm-start skip time from AppOpenAdManager on the main thread, then shows the
 * current app-open ad, or finishes when there is none. Back presses are ignored, so the screen
 * closes only through the ad or finish. onDestroy removes the pending callback so it cannot run
 * after the activity is gone.
 */
package com.obrerel.biz.adc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.obrerel.common.base.TransBaseActivity;

import app.ads.AppOpenAdManager;
import app.image.ImageLoader;

public class LoadingActivity extends TransBaseActivity {
   private Handler handler2;

   private void scheduleLoad() {
      int delay = AppOpenAdManager.getInstance().getWarmStartSkipTime();
      // values below 10 are given in seconds
      if (delay < 10) {
         // E.g. 3 becomes 3000 ms while 1500 stays 1500 ms; 0 shows the ad on the next loop pass.
         delay *= 1000;
      }
      handler2 = new Handler(Looper.getMainLooper());
      handler2.postDelayed(
              new Runnable() {
                 @Override
                 public void run() {
                    // Skips showing when the activity's context is reported as destroyed.
                    if (!ImageLoader.isContextDestroyed(LoadingActivity.this)) {
                       showAd();
                    }
                 }
              },
              delay);
   }

   private void showAd() {
      if (AppOpenAdManager.getInstance().getCurrentAd() == null) {
         finish();
         return;
      }
      AppOpenAdManager.getInstance().showAd(this, true);
   }

   @Override
   public void onBackPressed() {
      // no-op
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      scheduleLoad();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Removes the delayed show if it has not run yet.
      if (handler2 != null) {
         handler2.removeCallbacksAndMessages(null);
      }
   }
}
