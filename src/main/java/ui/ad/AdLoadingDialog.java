/*
 * Shows a full-screen, non-cancellable loading dialog before an ad, with a per-second countdown
 * and skip controls. The constructor builds the dialog and a timer of 2 seconds in test mode, 5
 * otherwise. show displays the dialog, reports an impression for the named ad space and starts the
 * timer. When the timer finishes, the countdown and skip views are restyled and enabled. A click
 * on either runs the skip listener and reports a close. dismiss closes the dialog and drops the
 * timer.
 */
package ui.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obrerel.biz.adc.AdcManager;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.galviza.obrerel.lite.R;

import app.ads.AdEventReporter;
import app.image.ImageLoader;

public class AdLoadingDialog {
    private final Activity activity;
    private View dialogView;
    private Dialog dialog;
    private TextView skipButton;
    private TextView countdownText;
    private Runnable skipListener;
    private CountDownTimer countDownTimer;
    private AdSpace adSpace;

    public AdLoadingDialog(Activity activity) {
        // The ticker reads activity and the views only in its callbacks, which run after
        // construction, so it can be made before they are set.
        countDownTimer = new CountdownTicker(
                AdcManager.isTestMode() ? 2000 : 5000,
                1000
        );
        this.activity = activity;
        setupDialog(activity);
    }

    private void setupDialog(Context context) {
        dialog = new Dialog(context, R.style.dialog);
        initViews(context);
        bindClickListeners();
        initExtras();
        configureWindow();
    }

    private void initExtras() {
    }

    private void bindClickListeners() {
        AdLoadingDialog self = AdLoadingDialog.this;
        View.OnClickListener listener = self::onSkipClicked;
        // The skip text and the countdown text share one handler.
        skipButton.setOnClickListener(listener);
        countdownText.setOnClickListener(listener);
    }

    private void configureWindow() {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setWindowAnimations(0);
        // Back presses and outside touches do not close it; within this class only dismiss() does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    private void initViews(Context context) {
        dialogView = View.inflate(context, R.layout.dialog_ad_loading, null);
        skipButton = dialogView.findViewById(R.id.tv_skip);
        countdownText = dialogView.findViewById(R.id.tv_countdown);

        View loadingProgressBar = dialogView.findViewById(R.id.loadding_progressbar);
        loadingProgressBar.setVisibility(View.VISIBLE);

        countdownText.setText("5s");
        dialog.setContentView(dialogView);
    }

    private void onSkipClicked(View view) {
        // Without a listener a click does nothing and no close event is reported.
        if (skipListener != null) {
            skipListener.run();
            AdEventReporter.reportLoadingClose(adSpace);
        }
    }

    public void dismiss() {
        if (ImageLoader.isContextDestroyed(activity)) {
            return;
        }

        // Errors from dismissing are ignored; the timer is then cancelled and nulled so a later
        // show() does not start the countdown again.
        try {
            dialog.dismiss();
        } catch (Exception ignored) {
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public boolean isForActivity(Activity target) {
        return target == activity;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public AdLoadingDialog setSkipListener(Runnable listener) {
        this.skipListener = listener;
        return AdLoadingDialog.this;
    }

    public void show(String adSpaceName) {
        if (ImageLoader.isContextDestroyed(activity)) {
            return;
        }

        // Errors from showing or reporting are ignored, and the timer starts outside the try, so
        // the countdown runs even if the dialog failed to appear. The impression is reported only
        // when the name resolves to a space, which is kept for the close report.
        try {
            dialog.show();
            adSpace = AdcManager.getInstance().getSpace(adSpaceName);
            if (adSpace != null) {
                AdEventReporter.reportLoadingImpress(adSpace);
            }
        } catch (Exception ignored) {
        }

        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    private class CountdownTicker extends CountDownTimer {
        public CountdownTicker(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // On finish both views are restyled, made clickable and enabled, unless the activity
            // is finishing.
            if (activity != null && !activity.isFinishing()) {
                countdownText.setText("0s");
                countdownText.setBackgroundResource(R.drawable.bg_circle_white_translucent);
                countdownText.setClickable(true);
                countdownText.setEnabled(true);
                countdownText.setTextColor(SkinAttribute.bgColor5);
                skipButton.setBackgroundResource(R.drawable.bg_btn_ad);
                skipButton.setClickable(true);
                skipButton.setEnabled(true);
                skipButton.setTextColor(SkinAttribute.bgColor5);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (activity != null && !activity.isFinishing()) {
                // Adding 1000 before dividing rounds the remaining time up to whole seconds: 4990
                // ms left gives (4990 + 1000) / 1000 = 5, shown as "5s", and 990 ms gives "1s".
                int seconds = (int) ((millisUntilFinished + 1000) / 1000);
                countdownText.setText(seconds + "s");
            }
        }
    }
}
