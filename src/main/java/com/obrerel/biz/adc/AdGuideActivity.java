/*
 * Shows the app-open ad held by AppOpenAdManager as a full-screen page with a skip button that
 * counts down to an automatic close. onCreate takes the manager's current AdResult, shows it
 * through its adapter, and lays out the ad view, skip button and logo in one of two arrangements.
 * It then starts the countdown and an ExposureTracker. The page closes on a skip tap, when the
 * countdown ends, on back, or once the manager no longer holds the same AdResult, which is checked
 * on every tick and on resume.
 */
package com.obrerel.biz.adc;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.Jzvd;

import ads.AdAdapter;
import ads.AdResult;
import ads3.AdaptiveBannerProvider;
import app.ads.AdPlaybackUtil;
import app.ads.AppOpenAdManager;
import app.ads.ExposureTracker;
import com.obrerel.biz.adc.ui.AdView;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.util.AppUtils2;
import com.obrerel.vendor.video.BPJZVideoPlayer;
import com.galviza.obrerel.lite.R;

/**
 * Full-screen startup ad shown from the result held by AppOpenAdManager. Every exit path goes
 * through finish, which releases the ad.
 */
public class AdGuideActivity extends TransBaseActivity {

    /**
     * Running countdown; replaced on each startSkipCountdown and cancelled and nulled in
     * releaseAd.
     */
    private CountDownTimer skipCountDownTimer;
    /**
     * Snapshot of the manager's current ad taken in onCreate; shouldFinish compares it by identity
     * against whatever the manager holds later.
     */
    private AdResult adResult;
    private AdAdapter adHandler;
    private AdView adView;
    /**
     * Set to true when the skip button is tapped and reset to false in onCreate.
     */
    private boolean skipClicked;
    private TextView skipButton;
    /**
     * Handle returned by ExposureTracker.startForAd; paused and resumed with the activity and
     * stopped in releaseAd.
     */
    private ExposureTracker adBinder;

    @Override
    public void initWindow() {
        // 设置无状态栏
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void finish() {
        // finish can run several times (skip tap, a tick, the timer end, resume), so releaseAd
        // runs on each call; its timer null check keeps repeated calls from cancelling twice.
        super.finish();
        releaseAd();
    }

    @Override
    public void onBackPressed() {
        // For a BP video ad playing full screen, back only leaves full screen and keeps the page
        // open.
        if (adView != null && "BP".equals(adView.getAdSource())) {
            BPJZVideoPlayer bPJZVideoPlayer = adView.getVideoPlayer();
            if (bPJZVideoPlayer != null && bPJZVideoPlayer.screen == Jzvd.SCREEN_FULLSCREEN) {
                bPJZVideoPlayer.gotoNormalScreen();
                return;
            }
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_guide);
        // With no current ad or no adapter the page closes at once; finish still runs releaseAd
        // with these fields unset.
        adResult = AppOpenAdManager.getInstance().getCurrentAd();
        if (adResult != null) {
            adHandler = adResult.getAdapter();
        }
        if (adHandler == null) {
            finish();
            return;
        }
        adHandler.showWithTag(this, "lite-startup");
        // Native adapters build their view with this activity; other adapters hand back a view
        // they already hold.
        if (adHandler.isNativeView()) {
            adView = adHandler.getView(this);
        } else {
            adView = adHandler.getView();
        }
        skipButton = (TextView) LayoutInflater.from(this).inflate(R.layout.skip, null);
        skipClicked = false;
        skipButton.setEnabled(true);
        // 10 dp in pixels; at a density of 2.0 margin is 20 px, so the skip button below sits 80
        // px from the top and 40 px from the end.
        int margin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10, this.getResources().getDisplayMetrics());
        // This arrangement is used when there is no view or the adapter is not an
        // AdaptiveBannerProvider: ad centred, skip button in the root's top end corner, and a logo
        // at the bottom for non-native ads.
        if (adView == null || !(adHandler instanceof AdaptiveBannerProvider)) {
            RelativeLayout adGuideActivity = (RelativeLayout) findViewById(R.id.activity_ad_guide);
            RelativeLayout.LayoutParams adParentLp;
            adParentLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            adParentLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            if (adView != null) {
                adView.setLayoutParams(adParentLp);
            }

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            lp.topMargin = margin * 4;
            lp.setMarginEnd(margin * 2);
            skipButton.setLayoutParams(lp);
            // Without the root layout onCreate stops here, so no click listener, countdown or
            // tracker is started.
            if (adGuideActivity == null) return;
            if (adView != null) {
                // A view can have only one parent, and addView throws IllegalStateException
                // otherwise, so the ad is detached first; removeAllViews also clears any siblings
                // in that old parent.
                ViewGroup parent = (ViewGroup) adView.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                adGuideActivity.removeAllViews();
                adGuideActivity.addView(adView);
            }
            adGuideActivity.addView(skipButton);
            if (!adHandler.isNativeView()) {
                ImageView logoImageView = new ImageView(this);
                logoImageView.setImageResource(R.drawable.logo_ad_guide);
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                // A raw pixel value, not converted from dp like margin.
                rlp.bottomMargin = 30;
                if (adView != null) rlp.addRule(RelativeLayout.BELOW, adView.getId());
                logoImageView.setLayoutParams(rlp);
                adGuideActivity.addView(logoImageView);
            }
        } else {
            // Adaptive banner arrangement: the ad spans the full width above a logo strip 200 px
            // tall, and the skip button is placed inside the ad view instead of the root.
            RelativeLayout rootView = (RelativeLayout) findViewById(R.id.activity_ad_guide);

            ImageView logoImageView = new ImageView(this);
            logoImageView.setImageResource(R.drawable.logo_ad_guide);
            logoImageView.setScaleType(ImageView.ScaleType.CENTER);
            RelativeLayout.LayoutParams logoLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 200);
            logoLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            logoLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            logoImageView.setLayoutParams(logoLp);

            RelativeLayout.LayoutParams adLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    AppUtils2.getScreenHeight() - 200);
            adLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            adLp.addRule(RelativeLayout.ABOVE, logoImageView.getId());
            adView.setLayoutParams(adLp);

            // the skip button is placed inside the ad view, in its top end corner
            FrameLayout.LayoutParams skipLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            skipLp.gravity = Gravity.TOP | Gravity.END;
            skipLp.topMargin = margin * 5;
            skipLp.setMarginEnd(margin);
            skipButton.setLayoutParams(skipLp);

            // Same detach-before-add step as the other branch, since the ad view may still belong
            // to another container.
            ViewGroup vg = (ViewGroup) adView.getParent();
            if (vg != null) vg.removeAllViews();
            rootView.removeAllViews();
            adView.addView(skipButton);
            rootView.addView(adView);
            rootView.addView(logoImageView);
        }
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipClicked = true;
                finish();
            }
        });
        startSkipCountdown();
        // Exposure tracking starts only after the layout and countdown are set up.
        this.adBinder = ExposureTracker.startForAd(adResult);
    }

    private void startSkipCountdown() {
        // Cancels any earlier timer so two countdowns never tick against the same button.
        if (skipCountDownTimer != null) {
            skipCountDownTimer.cancel();
            skipCountDownTimer = null;
        }
        // Seconds until auto close; the timer runs times * 1000 ms with one tick per second.
        int times = AppOpenAdManager.getInstance().getAutoCloseTime();
        skipCountDownTimer = new CountDownTimer(times * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isFinishing()) {
                    // Integer division truncates, so a tick at 4999 ms left shows 4.
                    int timers = (int) (millisUntilFinished / 1000);
                    skipButton.setText(timers + getString(R.string.s) + " " + getString(R.string.skip));
                    // Each tick also closes the page if the manager's current ad has changed.
                    if (adHandler != null && shouldFinish()) {
                        finish();
                    }
                }
            }

            @Override
            public void onFinish() {
                // Skipped when finish already ran, for example after a skip tap.
                if (!isFinishing()) {
                    skipButton.setEnabled(false);
                    finish();
                }
            }
        }.start();
    }

    private void releaseAd() {
        // Stops the tracker, clears the manager's current ad, then cancels the countdown so no
        // later tick or onFinish calls finish again.
        adView = null;
        ExposureTracker.stop(adBinder);
        AppOpenAdManager.getInstance().clearCurrentAd();
        if (skipCountDownTimer != null) {
            skipCountDownTimer.cancel();
            skipCountDownTimer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases all Jzvd players and pauses ad playback and exposure tracking while hidden;
        // onResume resumes the adapter and tracker.
        Jzvd.releaseAllVideos();
        AdPlaybackUtil.pause(adHandler);
        ExposureTracker.pause(adBinder);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdPlaybackUtil.resume(adHandler);
        ExposureTracker.resume(adBinder);
        // Closes on return if the manager's ad was cleared or replaced while the page was in the
        // background.
        if (adHandler != null) {
            if (shouldFinish()) {
                finish();
            }
        }
    }

    /**
     * True once the app-open ad was closed or released elsewhere, so the guide has nothing left
     * to show.
     */
    private boolean shouldFinish() {
        return AppOpenAdManager.getInstance().getCurrentAd() != adResult;
    }
}
