/*
 * A VIP subscription prompt dialog whose layout, styling and timers depend on an integer scene
 * given to newInstance. Callers chain setters to store titles, button texts and listeners, then
 * show it through showInActivity. onCreateDialog inflates the scene's layout, binds views with
 * ButterKnife, applies the stored texts, then the scene style, and starts a pulse animation on the
 * main button. Some scenes subscribe to SubCountdownManager to show remaining time and dismiss
 * themselves when it ends. Scenes 15 to 19 run a per-second button countdown on a background
 * thread that posts ticks to a main-looper handler and auto-clicks the main button at zero; the
 * lifecycle callbacks pause, resume and tear down that thread and the animation.
 */
package com.obrerel.biz.sub;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.net.RewardAdMoreScenesStrategie;
import com.obrerel.storage.cache.UserManager;
import com.galviza.obrerel.lite.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import app.image.ImageLoader;
import promo.config.RewardAdConfigManager;
import app.ads.AdLabelSpans;

public class VIPGuideDialogFragment extends DialogFragment {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.vg_content)
    ViewGroup vgContent;

    /**
     * Monitor shared by the countdown thread, which waits on it while paused, and
     * wakeCountDownThread, which notifies it; both must synchronize on this same object.
     */
    private final Object countDownLock = new Object();
    /**
     * Starts true so the countdown thread blocks until the first onResume clears it; onPause sets
     * it back to true.
     */
    private boolean paused = true;

    @BindView(R.id.iv_top_view)
    View ivTopView;

    private String titleText;
    private int scene;
    /**
     * Starts true and nothing in this class changes it, so every click that onClick does not
     * return early from dismisses the dialog.
     */
    private boolean dismissOnButtonClick = true;
    private boolean canceledOnTouchOutside = false;

    private DismissListener dismissListener;

    private ActionListener closeListener;

    @BindView(R.id.tv_btn_main)
    public TextView tvBtnMain;

    @BindView(R.id.iv_main_icon)
    ImageView ivMainIcon;
    @BindView(R.id.tv_count_down)
    TextView tvCountDown;
    @BindView(R.id.iv_btn_main)
    ImageView ivBtnMain;

    /**
     * Built inside buttonPulseRunnable, so it stays null until that runnable runs, and for good in
     * the scenes startButtonPulse skips.
     */
    private AnimatorSet animatorSet;
    private Runnable buttonPulseRunnable;
    private Handler countDownHandler;
    private Thread countDownThread;
    /**
     * Set by the handler when the countdown reaches zero and by onDestroy; the thread's loop exits
     * once it reads it as true.
     */
    private boolean countDownStopped;
    private RewardAdMoreScenesStrategie rewardStrategy;
    /**
     * 0 means unset; a non-zero resource wins over mainButtonText, which startCountDown also
     * overwrites with the formatted countdown.
     */
    private int mainButtonRes;
    private String mainButtonText;

    private ActionListener mainListener;
    private int secondButtonRes;
    private String secondButtonText;
    /**
     * 0 keeps the layout's own look; 1, 2 and 3 select the restyling done at the end of
     * applyTexts.
     */
    private int secondButtonStyle;

    @BindView(R.id.tv_btn_second)
    TextView tvBtnSecond;

    private ActionListener secondListener;
    private int titleRes;
    /**
     * -1 means no gravity was requested, so the layout's own gravity is kept.
     */
    private int titleGravity = -1;
    @BindView(R.id.iv_close)
    ImageView ivClose;

    private int primaryTitleRes;
    private String primaryTitleText;
    private int primaryTitleGravity = -1;

    @BindView(R.id.tv_primary_title)
    TextView tvPrimaryTitle;
    @BindView(R.id.tv_vip_tip_1)
    TextView tvVipTip1;
    @BindView(R.id.tv_vip_tip_2)
    TextView tvVipTip2;
    @BindView(R.id.tv_minutes)
    TextView tvMinutes;
    @BindView(R.id.tv_expire_tip)
    TextView tvExpireTip;


    @BindColor(R.color.color_FDF2D8)
    int color_FDF2D8;
    @BindColor(R.color.color_FFDFAF)
    int color_FFDFAF;
    @BindColor(R.color.color_F1D494)
    int color_F1D494;
    @BindColor(R.color.color_00A4AA)
    int color_00A4AA;
    @BindColor(R.color.color_121212)
    int color_121212;

    /**
     * At most one SubCountdownManager subscription per dialog. It is made in applySceneStyle for
     * scene 1, and for scenes 7 and 11 when no subscription is available, and onDestroy
     * unregisters it.
     */
    private SubCountdownManager.CountdownListener countDownListener;

    /**
     * Several scenes share one layout and are told apart later in applySceneStyle. Any scene not
     * listed throws, and because newInstance does not check the value, that failure only appears
     * when onCreateDialog runs.
     */
    @LayoutRes
    private int getLayoutRes() {
        switch (scene) {
            case 3:
            case 4:
                return R.layout.dialog_fragment_vip_guide_play_download;

            case 9:
            case 10:
            case 21:
                return R.layout.dialog_fragment_cpid_vip_guide_play_download;

            case 0:
            case 1:
            case 2:
            case 5:
            case 6:
                return R.layout.dialog_fragment_vip_guide_common;

            case 11:
                return R.layout.dialog_fragment_vip_guide_state;
            case 7:
                return R.layout.dialog_fragment_vip_guide_earned;

            case 16:
            case 17:
            case 18:
            case 19:
                return R.layout.dialog_fragment_vip_guide_interstitial;
            case 14:
            case 15:
                return R.layout.dialog_fragment_vip_guide_main;

            case 13:
                return R.layout.dialog_fragment_vip_guide_sub_success;
            case 12:
                return R.layout.dialog_fragment_vip_guide_expired;
            case 8:
                return R.layout.dialog_fragment_vip_guide_expired_30;
            default:
                throw new IllegalStateException("wrong guide scene !");
        }
    }

    /**
     * Applies per-scene backgrounds, texts and countdown subscriptions to views already bound and
     * filled by applyTexts, so whatever it sets (button text colour, title text and visibility)
     * overrides applyTexts. Some branches change the drawable's colour after setting it as a
     * background; that still shows because the view keeps the same drawable instance.
     */
    private void applySceneStyle(Dialog dialog) {
        // The 12 dp corner radius in pixels, also used below to derive the image span offsets.
        int radiusPx = DensityUtils.dpToPx(MusicApplication.getInstance(), 12f);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radiusPx);
        switch (scene) {
            case 3:
            case 4:
                vgContent.setBackground(drawable);
                drawable.setColor(Color.WHITE);
                ivTopView.setBackgroundResource(R.drawable.bg_vip_guide_watch_video_new);
                tvBtnSecond.setTextColor(color_00A4AA);
                ivMainIcon.setImageResource(scene == 3 ? R.drawable.icon_vip_guide_play_new : R.drawable.icon_vip_guide_download_new);
                break;
            case 9:
            case 10:
            case 21:
                // Scene 9 gets the play artwork; scenes 10 and 21 both get the download artwork.
                ivTopView.setBackgroundResource(scene == 9 ? R.drawable.bg_cpid_vip_guide_play : R.drawable.bg_cpid_vip_guide_download);
                break;
            case 0:
            case 1:
            case 2:
            case 5:
            case 6:

                RelativeLayout.LayoutParams titParams = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
                RelativeLayout.LayoutParams topViewParams = (RelativeLayout.LayoutParams) ivTopView.getLayoutParams();
                // Scene 1 is the only scene in this group with the shared subscription countdown.
                // It gets a shorter header and pulls the title up with a negative margin.
                if (scene == 1) {
                    topViewParams.height = DensityUtils.dpToPx(MusicApplication.getInstance(), 114);
                    titParams.topMargin = DensityUtils.dpToPx(MusicApplication.getInstance(), -11f);

                    // Sets the text at once rather than waiting for the listener's first callback.
                    tvCountDown.setText(SubCountdownManager.getInstance().getTimeText());
                    tvCountDown.setVisibility(View.VISIBLE);
                    ivTopView.setBackgroundResource(R.drawable.bg_vip_guide_gradient_top_new);

                    countDownListener = new SubCountdownManager.CountdownListener() {
                        @Override
                        public void onTimeChanged(String timeText) {
                            if (tvCountDown != null) {
                                tvCountDown.setText(timeText);
                            }
                        }

                        @Override
                        public void onCountdownEnd() {
                            // Dismissal can fail once the fragment is no longer attached; that
                            // failure is ignored.
                            try {
                                dismissAllowingStateLoss();
                            } catch (Exception ignore) {
                            }
                        }
                    };
                    SubCountdownManager.getInstance().addListener(countDownListener);

                } else {
                    topViewParams.height = DensityUtils.dpToPx(MusicApplication.getInstance(), 120);
                    titParams.topMargin = DensityUtils.dpToPx(MusicApplication.getInstance(), 8);
                    tvCountDown.setVisibility(View.GONE);
                    ivTopView.setBackgroundResource(scene == 2 ? R.drawable.bg_vip_guide_watch_video : R.drawable.bg_vip_guide_watch_video_new);
                }
                // Every scene in this group gets the same white card with all four corners
                // rounded.
                vgContent.setBackground(drawable);
                drawable.setColor(Color.WHITE);
                break;
            case 7:

                // Corner radii are x,y pairs in top-left, top-right, bottom-right, bottom-left
                // order, so only the bottom two corners are rounded.
                drawable.setCornerRadii(new float[]{0, 0, 0, 0, radiusPx, radiusPx, radiusPx, radiusPx});
                drawable.setColor(Color.WHITE);
                vgContent.setBackground(drawable);
                // Shown with a leading plus sign, e.g. 30 earned minutes becomes "+30".
                int minutes = RewardAdConfigManager.getInstance().getEarnedMinutes();
                tvMinutes.setText("+" + minutes);
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(getContext().getString(R.string.vip_guide_time_remaining, SubCountdownManager.getInstance().getTimeText()));
                // When isSubscriptionAvailable returns true the title keeps the time shown here.
                // Otherwise the title updates live and the dialog dismisses when the countdown
                // ends.
                boolean subscriptionAvailable12 = UserManager.getInstance().isSubscriptionAvailable();
                if (!subscriptionAvailable12) {
                    countDownListener = new SubCountdownManager.CountdownListener() {
                        @Override
                        public void onTimeChanged(String timeText) {
                            if (tvTitle != null) {
                                tvTitle.setText(getContext().getString(R.string.vip_guide_time_remaining, timeText));
                            }
                        }

                        @Override
                        public void onCountdownEnd() {
                            try {
                                dismissAllowingStateLoss();
                            } catch (Exception ignore) {
                            }
                        }
                    };
                    SubCountdownManager.getInstance().addListener(countDownListener);
                }
                break;
            case 11:

                vgContent.setBackground(drawable);
                drawable.setColor(Color.WHITE);
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(getContext().getString(R.string.vip_guide_time_remaining, SubCountdownManager.getInstance().getTimeText()));
                // Same rule as scene 7: live updates and auto-dismissal only without an available
                // subscription.
                boolean subscriptionAvailable = UserManager.getInstance().isSubscriptionAvailable();
                if (!subscriptionAvailable) {
                    countDownListener = new SubCountdownManager.CountdownListener() {
                        @Override
                        public void onTimeChanged(String timeText) {
                            if (tvTitle != null) {
                                tvTitle.setText(getContext().getString(R.string.vip_guide_time_remaining, timeText));
                            }
                        }

                        @Override
                        public void onCountdownEnd() {
                            try {
                                dismissAllowingStateLoss();
                            } catch (Exception ignore) {
                            }
                        }
                    };
                    SubCountdownManager.getInstance().addListener(countDownListener);
                }
                break;
            case 16:
            case 17:
            case 18:
            case 19:
                vgContent.setBackground(drawable);
                drawable.setColor(Color.WHITE);
                ivTopView.setBackgroundResource(R.drawable.bg_vip_guide_watch_video_new);
                tvBtnSecond.setTextColor(color_00A4AA);
                break;
            case 14:
            case 15:
                // Scenes 14 and 15 become a full-width sheet pinned to the bottom of the window,
                // with only the top corners rounded to match.
                Window window = dialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.gravity = Gravity.BOTTOM;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
                drawable.setCornerRadii(new float[]{radiusPx, radiusPx, radiusPx, radiusPx, 0, 0, 0, 0});
                drawable.setColor(Color.WHITE);
                vgContent.setBackground(drawable);
                break;

            case 13:
                // Two spaces are appended so that the last one can be replaced by the icon span,
                // leaving one visible space between the text and the icon.
                SpannableString spannableString = new SpannableString(getContext().getString(R.string.vip_guide_subscription_success) + "  ");
                Drawable dDrawable = ContextCompat.getDrawable(MusicApplication.getInstance(), R.drawable.icon_vip_guide_cool);
                dDrawable.setBounds(0, 0, dDrawable.getMinimumWidth(), dDrawable.getMinimumHeight());
                AdLabelSpans.CenteredImageSpan cSpan = new AdLabelSpans.CenteredImageSpan(dDrawable, radiusPx / 4);
                spannableString.setSpan(cSpan, spannableString.length() - 1, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tvExpireTip.setText(spannableString);

                drawable.setCornerRadii(new float[]{0, 0, 0, 0, radiusPx, radiusPx, radiusPx, radiusPx});
                // setColors turns the drawable into a gradient of the three colours, replacing the
                // solid colour; the default orientation runs top to bottom.
                drawable.setColors(new int[]{color_FDF2D8, color_FFDFAF, color_FFDFAF});
                vgContent.setBackground(drawable);
                // Overrides the white text colour that applyTexts has just set on the main button.
                tvBtnMain.setTextColor(color_F1D494);
                break;
            case 8:
                vgContent.setBackground(drawable);
                drawable.setColor(Color.WHITE);
                tvVipTip1.setText(R.string.vip_guide_unlimited_downloads);
                tvVipTip2.setText(R.string.vip_guide_offline_streaming);
                break;

            case 12:
                SpannableString expired = new SpannableString(getContext().getString(R.string.vip_guide_subscription_expired) + "  ");
                Drawable cryDrawable = ContextCompat.getDrawable(MusicApplication.getInstance(), R.drawable.icon_vip_guide_cry);
                cryDrawable.setBounds(0, 0, cryDrawable.getMinimumWidth(), cryDrawable.getMinimumHeight());
                // Built the same way as in scene 13 but with radiusPx / 6 as the offset argument;
                // e.g. a 36 px radius gives 6 here instead of 9.
                AdLabelSpans.CenteredImageSpan cpSpan = new AdLabelSpans.CenteredImageSpan(cryDrawable, radiusPx / 6);
                expired.setSpan(cpSpan, expired.length() - 1, expired.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tvExpireTip.setText(expired);

                drawable.setCornerRadii(new float[]{0, 0, 0, 0, radiusPx, radiusPx, radiusPx, radiusPx});
                drawable.setColors(new int[]{color_FDF2D8, color_FFDFAF, color_FFDFAF});
                vgContent.setBackground(drawable);
                tvBtnMain.setTextColor(color_F1D494);
                break;
            default:
                throw new IllegalStateException("wrong GuideScene !");
        }
    }

    /**
     * Fills titles and buttons from the values the setters stored. For each text a non-zero
     * resource id wins over a string, and an empty string counts as unset; e.g. setTitleRes(x)
     * together with setTitle("Hi") shows x. An unset title or second button is hidden, but an
     * unset main button keeps the layout's own text.
     */
    private void applyTexts() {
        // Only some layouts contain the primary title, so this view may not be bound.
        if (tvPrimaryTitle != null) {
            if (primaryTitleRes != 0) {
                tvPrimaryTitle.setText(primaryTitleRes);
                tvPrimaryTitle.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(primaryTitleText)) {
                tvPrimaryTitle.setText(primaryTitleText);
                tvPrimaryTitle.setVisibility(View.VISIBLE);
            } else {
                tvPrimaryTitle.setText(null);
                tvPrimaryTitle.setVisibility(View.GONE);
            }
            if (primaryTitleGravity != -1) {
                tvPrimaryTitle.setGravity(primaryTitleGravity);
            }
        }

        if (titleRes != 0) {
            tvTitle.setText(titleRes);
            tvTitle.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(titleText)) {
            tvTitle.setText(titleText);
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setText(null);
            tvTitle.setVisibility(View.GONE);
        }
        if (titleGravity != -1) {
            tvTitle.setGravity(titleGravity);
        }


        if (mainButtonRes != 0) {
            tvBtnMain.setText(mainButtonRes);
        } else if (!TextUtils.isEmpty(mainButtonText)) {
            tvBtnMain.setText(mainButtonText);
        }
        // Every scene starts with a 25 dp pill in color_121212 behind the main button; scenes 12
        // and 13 later recolour only its text.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DensityUtils.dpToPx(MusicApplication.getInstance(), 25));
        drawable.setColor(color_121212);
        tvBtnMain.setTextColor(Color.WHITE);
        tvBtnMain.setBackground(drawable);

        if (secondButtonRes != 0) {
            tvBtnSecond.setText(secondButtonRes);
            tvBtnSecond.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(secondButtonText)) {
            tvBtnSecond.setText(secondButtonText);
            tvBtnSecond.setVisibility(View.VISIBLE);
        } else {
            tvBtnSecond.setVisibility(View.GONE);
        }

        // Style 1 draws an outlined pill with a 1 dp color_121212 border and a 42 dp minimum
        // height.
        if (secondButtonStyle == 1) {
            GradientDrawable strDrawable = new GradientDrawable();
            strDrawable.setCornerRadius(DensityUtils.dpToPx(MusicApplication.getInstance(), 25));
            strDrawable.setStroke(DensityUtils.dpToPx(MusicApplication.getInstance(), 1), color_121212);
            tvBtnSecond.setTextSize(14);
            tvBtnSecond.setTextColor(color_121212);
            tvBtnSecond.setBackground(strDrawable);
            tvBtnSecond.setMinHeight(DensityUtils.dpToPx(MusicApplication.getInstance(), 42));
        } else if (secondButtonStyle == 3) {
            tvBtnSecond.setTextSize(11);
            // setFlags replaces all of the paint's flags, which is why anti-aliasing is switched
            // back on in the next line.
            tvBtnSecond.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tvBtnSecond.getPaint().setAntiAlias(true);
            tvBtnSecond.setTextColor(color_00A4AA);
        } else if (secondButtonStyle == 2) {
            int color = ContextCompat.getColor(MusicApplication.getInstance(), R.color.color_99121212);
            tvBtnSecond.setTextSize(14);
            tvBtnSecond.setTextColor(color);
        }
    }

    /**
     * Only stores the scene, which later picks the layout, styling, pulse and countdown behaviour.
     */
    public static VIPGuideDialogFragment newInstance(int scene) {
        VIPGuideDialogFragment fragment = new VIPGuideDialogFragment();
        fragment.scene = scene;
        return fragment;
    }

    /**
     * Runs on the main looper so that ticks from the background countdown thread can update views.
     * It holds the fragment weakly and owns the remaining-second count. With 5 seconds the button
     * first shows the formatted 5, the next four ticks show 4, 3, 2 and 1, and the fifth tick
     * auto-clicks.
     */
    private static class CountDownHandler extends Handler {
        private final String countDownFormat;
        private final WeakReference<VIPGuideDialogFragment> fragmentRef;
        private int remainingSeconds;

        public CountDownHandler(VIPGuideDialogFragment fragmentRef, String countDownFormat, int remainingSeconds) {
            super(Looper.getMainLooper());
            this.remainingSeconds = remainingSeconds;
            this.countDownFormat = countDownFormat;
            this.fragmentRef = new WeakReference<>(fragmentRef);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (fragmentRef != null) {
                VIPGuideDialogFragment fragment = fragmentRef.get();
                // Ticks that arrive after the fragment was collected or detached are dropped.
                if (fragment == null || fragment.isDetached()) {
                    return;
                }
                // onDestroy nulls countDownThread, so any tick still queued after that point does
                // nothing.
                if (fragment.countDownThread == null) {
                    return;
                }
                remainingSeconds--;
                if (remainingSeconds <= 0) {
                    // Count down finished: trigger the main button automatically
                    fragment.tvBtnMain.setTag("notManual");
                    // performClick goes through onClick, so mainListener runs and the dialog
                    // dismisses just as for a tap; the tag set before it marks the click as
                    // automatic for any code that reads the button's tag.
                    fragment.tvBtnMain.performClick();
                    // Ends the thread's loop the next time it checks the flag.
                    fragment.countDownStopped = true;
                } else {
                    try {
                        // A formatting failure is ignored and the previous text stays.
                        fragment.tvBtnMain.setText(String.format(countDownFormat, remainingSeconds));
                    } catch (Exception ignore) {
                    }
                }
            }
        }
    }

    /**
     * Starts an endless pulse that scales the main button, and the icon if the layout has one,
     * between 1.0 and 1.1. The scenes listed here keep a still button.
     */
    private void startButtonPulse() {
        if (scene == 5
                || scene == 6
                || scene == 12
                || scene == 13
                || scene == 15
                || scene == 16
                || scene == 17
                || scene == 18
                || scene == 19
                || scene == 21) {
            return;
        }
        // Queued on the button's message queue rather than run now, so it runs later on the UI
        // thread after the dialog content has been attached.
        buttonPulseRunnable = new Runnable() {
            @Override
            public void run() {
                View targetView = tvBtnMain;
                tvBtnMain.setDrawingCacheEnabled(true);
                try {
                    // Replace the button with a bitmap snapshot and animate that instead
                    Bitmap bitmap = targetView.getDrawingCache();
                    // When the snapshot works, the image view takes the button's place and is what
                    // scales; the invisible text view still holds its layout space. Taps on the
                    // image reach the same main-button case in onClick.
                    if (bitmap != null) {
                        Bitmap copy = Bitmap.createBitmap(bitmap);
                        ivBtnMain.setImageBitmap(copy);
                        tvBtnMain.setDrawingCacheEnabled(false);
                        tvBtnMain.setBackground(null);
                        tvBtnMain.setVisibility(View.INVISIBLE);
                        ivBtnMain.setVisibility(View.VISIBLE);
                        targetView = ivBtnMain;
                    }
                } catch (Exception ignore) {

                }

                // 400 ms for each child animation; with REVERSE and INFINITE each view grows to
                // 110% and shrinks back every 800 ms.
                animatorSet = new AnimatorSet().setDuration(400);
                ValueAnimator animatorX = ObjectAnimator.ofFloat(targetView, "scaleX", 1f, 1.1f);
                animatorX.setRepeatMode(ValueAnimator.REVERSE);
                animatorX.setRepeatCount(ValueAnimator.INFINITE);
                ValueAnimator animatorY = ObjectAnimator.ofFloat(targetView, "scaleY", 1f, 1.1f);
                animatorY.setRepeatMode(ValueAnimator.REVERSE);
                animatorY.setRepeatCount(ValueAnimator.INFINITE);

                if (ivMainIcon != null) {
                    ValueAnimator iconAnimatorX = ObjectAnimator.ofFloat(ivMainIcon, "scaleX", 1f, 1.1f);
                    iconAnimatorX.setRepeatMode(ValueAnimator.REVERSE);
                    iconAnimatorX.setRepeatCount(ValueAnimator.INFINITE);
                    ValueAnimator iconAnimatorY = ObjectAnimator.ofFloat(ivMainIcon, "scaleY", 1f, 1.1f);
                    iconAnimatorY.setRepeatMode(ValueAnimator.REVERSE);
                    iconAnimatorY.setRepeatCount(ValueAnimator.INFINITE);

                    // Moves the icon left by 5% of 226 dp; e.g. if 226 dp converts to 678 px, the
                    // shift is 33 px after the int cast.
                    int translationX = (int) (DensityUtils.dpToPx(MusicApplication.getInstance(), 226) * 0.05);
                    ValueAnimator animatorTx = ObjectAnimator.ofFloat(ivMainIcon, "translationX", 0, -translationX);
                    animatorTx.setRepeatMode(ValueAnimator.REVERSE);
                    animatorTx.setRepeatCount(ValueAnimator.INFINITE);
                    animatorSet.playTogether(animatorX, animatorY, iconAnimatorX, iconAnimatorY, animatorTx);
                } else {
                    animatorSet.playTogether(animatorX, animatorY);
                }
                animatorSet.setInterpolator(new LinearInterpolator());
                animatorSet.start();
            }
        };
        tvBtnMain.post(buttonPulseRunnable);
    }

    /**
     * Called from every onResume, but only scenes 15 to 19 use it. The first call creates the
     * ticking thread; later calls only wake a thread that onPause left waiting.
     */
    private void startCountDown() {
        if (scene == 15
                || scene == 16
                || scene == 17
                || scene == 18
                || scene == 19) {
            if (countDownThread == null) {
                // The length comes from the global config unless a reward strategy was set, which
                // takes precedence.
                int fs = RewardAdConfigManager.getInstance().getCountDownSeconds();
                if (rewardStrategy != null) {
                    fs = rewardStrategy.getRjCountDownTime();
                }
                // The same format string is shown now with the full count and is given to the
                // handler for every later tick; if formatting throws, the raw string is shown
                // instead.
                String string = getResources().getString(R.string.popupsub_vs);
                try {
                    mainButtonText = String.format(string, fs);
                } catch (Exception ignore) {
                    mainButtonText = string;
                }
                tvBtnMain.setText(mainButtonText);
                countDownHandler = new CountDownHandler(this, string, fs);
                countDownThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Each pass sleeps a second, stops if asked, blocks while paused, then
                        // posts one tick. Because the pause check comes after the sleep, a thread
                        // woken by onResume posts its next tick at once rather than a second
                        // later.
                        while (!countDownStopped) {
                            try {
                                Thread.sleep(1000);
                                if (countDownStopped) {
                                    break;
                                }
                                // 等待暂停线程
                                // wait must hold the monitor it waits on, the same one
                                // wakeCountDownThread notifies under.
                                synchronized (countDownLock) {
                                    if (paused) {
                                        countDownLock.wait();
                                    }
                                }
                                // onDestroy nulls this field, so a late pass posts nothing.
                                if (countDownHandler != null) {
                                    countDownHandler.sendEmptyMessage(0);
                                }
                            } catch (InterruptedException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }
                });
                countDownThread.start();
            } else {
                // Releases the thread if it is blocked in wait; if it is not waiting, the notify
                // has no effect.
                wakeCountDownThread();
            }
        }
    }

    /**
     * notify wakes at most one waiter, which covers it, since each fragment starts at most one
     * countdown thread.
     */
    private void wakeCountDownThread() {
        synchronized (countDownLock) {
            countDownLock.notify();
        }
    }

    /**
     * Text setters must be called before onCreateDialog, because applyTexts reads those values
     * once. Listeners are read at click time. Each setter returns this for chaining.
     */
    public VIPGuideDialogFragment setMainButtonRes(@StringRes int mainButtonRes, ActionListener mainListener) {
        this.mainButtonRes = mainButtonRes;
        this.mainListener = mainListener;
        return this;
    }

    /**
     * Shares mainListener with setMainButtonRes, so whichever is called last decides the listener.
     */
    public VIPGuideDialogFragment setMainButton(String mainButtonText, ActionListener mainListener) {
        this.mainButtonText = mainButtonText;
        this.mainListener = mainListener;
        return this;
    }

    public VIPGuideDialogFragment setTitleRes(@StringRes int titleRes) {
        this.titleRes = titleRes;
        return this;
    }

    public VIPGuideDialogFragment setPrimaryTitleRes(@StringRes int titleRes) {
        this.primaryTitleRes = titleRes;
        return this;
    }

    public VIPGuideDialogFragment setTitle(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public VIPGuideDialogFragment setPrimaryTitle(String titleText) {
        this.primaryTitleText = titleText;
        return this;
    }

    public VIPGuideDialogFragment setTitleWithGravity(String titleText, int gravity) {
        this.titleText = titleText;
        this.titleGravity = gravity;
        return this;
    }

    /**
     * buttonStyle 1, 2 or 3 picks the restyling in applyTexts; any other value keeps the layout's
     * look.
     */
    public VIPGuideDialogFragment setSecondButton(String text, int buttonStyle, ActionListener listener) {
        this.secondButtonText = text;
        this.secondButtonStyle = buttonStyle;
        this.secondListener = listener;
        return this;
    }

    public VIPGuideDialogFragment setCloseListener(ActionListener listener) {
        this.closeListener = listener;
        return this;
    }

    public VIPGuideDialogFragment setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    /**
     * The strategy overrides the countdown length in startCountDown and can block the close button
     * in onClick.
     */
    public VIPGuideDialogFragment setRewardStrategy(RewardAdMoreScenesStrategie rewardStrategy) {
        this.rewardStrategy = rewardStrategy;
        return this;
    }

    public boolean showFromActivity(Activity activity) {
        return showInActivity(activity, "vip_guide_dialog");
    }

    /**
     * Returns false when the activity is destroyed, is not a FragmentActivity, or the commit
     * throws. True only means the add was committed, not that the dialog is already on screen,
     * since a commit runs later.
     */
    public boolean showInActivity(Activity activity, String tag) {
        if (!ImageLoader.isContextDestroyed(activity) && activity instanceof FragmentActivity) {
            // Reset DialogFragment's internal show state before adding it manually
            try {
                // Sets DialogFragment's private flags to the values show() would set, so the
                // framework treats this manual add like a normal show. If the fields cannot be
                // found or set, the add still goes ahead.
                Field mDismissed = DialogFragment.class.getDeclaredField("mDismissed");
                mDismissed.setAccessible(true);
                mDismissed.set(this, false);
                Field mShownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
                mShownByMe.setAccessible(true);
                mShownByMe.set(this, true);
            } catch (Exception ignore) {

            }
            try {
                ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(this, tag).commit();
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public interface ActionListener {
        void onSelected(VIPGuideDialogFragment dialog);
    }

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Handles the close icon, both forms of the main button and the second button, then dismisses.
     * The close listener is called before the close checks, so it runs even when closing is then
     * refused and the dialog stays open.
     */
    @OnClick({R.id.iv_close, R.id.iv_btn_main, R.id.tv_btn_main, R.id.tv_btn_second})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                if (closeListener != null) {
                    closeListener.onSelected(this);

                }
                // In scene 15 the global config can forbid closing; returning here skips the
                // dismissal below.
                if (scene == 15
                        && !RewardAdConfigManager.getInstance().canClose()) {
                    return;
                }
                // A reward strategy can also refuse the close, in any scene.
                if (rewardStrategy != null && !rewardStrategy.canRjClose()) {
                    return;
                }

                break;

            case R.id.iv_btn_main:
            case R.id.tv_btn_main:
                if (mainListener != null) {
                    mainListener.onSelected(this);
                }
                break;
            case R.id.tv_btn_second:
                if (secondListener != null) {
                    secondListener.onSelected(this);
                }

                break;
        }
        if (dismissOnButtonClick) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Order matters here: views must be bound before applyTexts, and applySceneStyle runs after
     * applyTexts so its per-scene text, colour and visibility changes win. Only scene 14 gets the
     * bottom dialog theme; scene 15 is placed at the bottom by applySceneStyle instead.
     * getLayoutRes throws here for an unsupported scene.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext(),
                scene == 14 ? R.style.alert_dialog_theme_bottom : R.style.alert_dialog_theme);
        int layoutRes = getLayoutRes();
        dialog.setContentView(LayoutInflater.from(getContext()).inflate(layoutRes, null));
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        ButterKnife.bind(this, dialog);
        applyTexts();
        applySceneStyle(dialog);
        startButtonPulse();
        // Turns off back-button cancelling for the DialogFragment, so the dialog leaves through
        // onClick or the countdown-end callbacks.
        setCancelable(false);

        return dialog;
    }

    /**
     * Releases everything the fragment started: the countdown subscription, the animation, a pulse
     * runnable that has not run yet, queued ticks and the thread. The thread is told to stop and
     * then woken, so a thread blocked in wait on a paused dialog can see the flag and exit.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownListener != null) {
            SubCountdownManager.getInstance().removeListener(countDownListener);
            countDownListener = null;
        }
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        if (tvBtnMain != null && buttonPulseRunnable != null) {
            tvBtnMain.removeCallbacks(buttonPulseRunnable);
        }
        if (countDownHandler != null) {
            countDownHandler.removeCallbacksAndMessages(null);
            countDownHandler = null;
        }
        countDownStopped = true;
        countDownThread = null;
        wakeCountDownThread();
    }

    /**
     * Runs for every dismissal, including the automatic ones triggered by either countdown.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Besides pausing the animation, this makes the countdown thread block on its next pass.
        paused = true;

        if (animatorSet != null && animatorSet.isStarted()) {
            animatorSet.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before startCountDown so that a thread it creates or wakes does not block again
        // straight away.
        paused = false;
        startCountDown();

        if (animatorSet != null && animatorSet.isStarted()) {
            animatorSet.resume();
        }
    }


    /**
     * Any exception thrown by DialogFragment's onStart, which shows the dialog, is swallowed.
     */
    @Override
    public void onStart() {
        try {
            super.onStart();
        } catch (Exception ignore) {
        }
    }

    /**
     * Null unless setRewardStrategy was called.
     */
    public RewardAdMoreScenesStrategie getRewardStrategy() {
        return rewardStrategy;
    }
}
