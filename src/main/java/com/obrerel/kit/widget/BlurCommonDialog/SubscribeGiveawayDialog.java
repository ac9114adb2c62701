/*
 * Shows a full-screen blurred offer dialog for a subscription giveaway. Its main button claims the
 * giveaway through the main API, or opens the login dialog when no user is signed in. The static
 * subscribe2 runs the request on the io scheduler and handles the result on the main thread. On
 * success it opens SubscribeReceivedDialog and hides the activity's giveaway icon; on failure code
 * 3003 it turns off the stored "subscribeGiveaway" pop record. Both of those paths schedule
 * fetchSubDetail five seconds later. The dialog also closes itself when a login-success event
 * arrives, and createPopup is a separate helper that builds an unshown guide popup.
 */
package com.obrerel.kit.widget.BlurCommonDialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.lifecycle.Observer;

import app.ads.RewardAdManager2;
import app.net.ApiClient;
import app.net.ErrorObserver;
import dialogs.BlurDialogFragment;
import app.image.ImageLoader;
import app.rx.android.MainThreadScheduler;
import app.manager.ActivityStack;
import app.manager.BackgroundExecutor;
import prefs.PreferenceUtils;
import app.rx.Schedulers;
import app.evl.tracking.EvlTracker;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.sub.WinBackPopInfo;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.custom.FullscreenDialogHolder;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.model.net.BaseResponse;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.JsonUtils;
import com.obrerel.util.ToastUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

public class SubscribeGiveawayDialog extends BlurDialogFragment {
    /**
     * Set only in onAttach by casting the host context, so the host must be a MainActivity or the
     * cast throws there.
     */
    MainActivity activity;

    /**
     * May stay null; onDismiss checks it before forwarding.
     */
    DialogInterface.OnDismissListener dismissListener;


    @Override
    protected int getLayoutResId() {
        return R.layout.subscribe_giveaway_dialog;
    }

    @Override
    protected float getBlurScale() {
        return 1f;
    }

    /**
     * Shows the dialog first and stores the listener afterwards; onDismiss reads the field when
     * dismissal happens, so the listener is used as long as dismissal comes after this returns.
     */
    public static SubscribeGiveawayDialog newInstance(MainActivity activity, DialogInterface.OnDismissListener dismissListener) {
        SubscribeGiveawayDialog dialog = new SubscribeGiveawayDialog();
        dialog.show(activity);
        dialog.setDismissListener(dismissListener);
        return dialog;
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void show(Activity activity) {
        // The tag passed to the base class identifies this dialog's fragment.
        showDialog(activity, "SubscribeGiveawayDialogFragment");
    }

    /**
     * The popup is returned without being shown, so the caller must show it. A tap anywhere on its
     * content view dismisses it, and it is sized to wrap that content.
     */
    public static PopupWindow createPopup(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.subscribe_giveaway_guide_pop, null);
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        return popupWindow;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the dialog is built, so the no-title fullscreen style
        // applies.
        setStyle(STYLE_NO_TITLE, R.style.Dialog_Fullscreen);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Any exception aborts the remaining setup silently; for example, if iv_close is missing,
        // the main button, login observer and impression are never set up.
        try {
            view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Debounces rapid repeated taps so one press cannot dismiss or claim twice.
                    if (AppUtils2.isQuickClick()) {
                        return;
                    }
                    dismissAllowingStateLoss();
                }
            });
            view.findViewById(R.id.tv_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils2.isQuickClick()) {
                        return;
                    }
                    // Tracked before the login check, so the click is recorded whether or not a
                    // claim request starts.
                    trackClick("win_back_offer");
                    if (!UserManager.getInstance().isLoggedIn()) {
                        LoginDialogHelper.showLoginDialogForSource(activity, 11);
                    } else {
                        // subscribe2 is static and receives the activity, so its callbacks keep
                        // working after this fragment is dismissed on the next line.
                        subscribe2(activity);
                    }
                    dismissAllowingStateLoss();
                }
            });
            // The observer is tied to this fragment's lifecycle, and any login-success message
            // closes the dialog; the payload is ignored.
            LiveEventBus.get("mymusic.broadcast.filter.login.success", String.class).observe(this, new Observer<String>() {
                @Override
                public void onChanged(String mag) {
                    try {
                        dismissAllowingStateLoss();
                    } catch (Exception e) {
                    }
                }
            });
            trackImpression();
        } catch (Exception e) {

        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Runs on every start, after the base class has the dialog; errors are ignored so a
            // missing window does not crash.
            FullscreenDialogHolder.applyFullscreen(getDialog());
        } catch (Exception e) {
        }
    }

    /**
     * Rechecks login so direct callers with no signed-in user do nothing.
     */
    public static void subscribe2(MainActivity activity) {
        if (!UserManager.getInstance().isLoggedIn()) {
            return;
        }
        ApiClient.getMainApi().claimSubscribeGiveaway()
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<BaseResponse<String>>() {
                    @Override
                    protected void onFailure(ResultException rce) {
                        try {
                            // For 3003 the stored record is updated in the background and control
                            // falls through to the delayed refresh. For other codes a destroyed
                            // top activity returns from onFailure at once, which skips both the
                            // refresh and the toast below.
                            if (rce.getCode() == 3003) {
                                // Mark the stored giveaway pop as no longer shown
                                BackgroundExecutor.getInstance().postJson(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A missing or empty stored value leaves storage
                                        // untouched; otherwise the pop is marked off with zero
                                        // remaining time and written back under the same key.
                                        String json = PreferenceUtils.getString("subscribeGiveaway", null);
                                        if (!TextUtils.isEmpty(json)) {
                                            WinBackPopInfo popInfo = JsonUtils.fromJson(json, WinBackPopInfo.class);
                                            popInfo.setShowPop(false);
                                            popInfo.setRemainTime(0L);
                                            PreferenceUtils.putString("subscribeGiveaway", JsonUtils.toJson(popInfo));
                                        }
                                    }
                                });
                            } else if (ImageLoader.isContextDestroyed(ActivityStack.getInstance().getTopActivity())) {
                                return;
                            }
                            // The refresh runs 5000 ms later, and only when the application's main
                            // handler exists.
                            if (MusicApplication.getMainHandler() != null) {
                                MusicApplication.getMainHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        RewardAdManager2.getInstance().fetchSubDetail();
                                    }
                                }, 5000);
                            }
                        } catch (Exception e) {

                        }
                        // Reached for every failure except the early return above, so the server's
                        // description is shown.
                        ToastUtils.postToastText(rce.getDesc());
                    }

                    @Override
                    protected void onData(final BaseResponse<String> value) {
                        // If the activity is gone, nothing runs, including the delayed refresh.
                        if (ImageLoader.isContextDestroyed(activity)) {
                            return;
                        }
                        try {
                            if (activity != null) {
                                // Opens the success dialog, which itself clears the stored
                                // giveaway pop.
                                SubscribeReceivedDialog.newInstance(activity);
                                activity.hideGiveawayIcon();
                            }
                            if (MusicApplication.getMainHandler() != null) {
                                MusicApplication.getMainHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        RewardAdManager2.getInstance().fetchSubDetail();
                                    }
                                }, 5000);
                            }
                        } catch (Exception e) {
                        }
                    }

                });
    }

    /**
     * Shares the "GUIDE_SUB_POPUP_CLICK" event name with the success dialog; the click source
     * tells the two apart.
     */
    public static void trackClick(String clickSource) {
        EvtData data = new EvtData();
        data.setNetworkState();
        data.setClickSource(clickSource);
        EvlEvent event = EvlEventFactory.buildClickEventWithData("GUIDE_SUB_POPUP_CLICK", data);
        EvlTracker.getInstance().sendEvent(event);
    }

    /**
     * Called once per view creation, with "win_back_offer" as the visit source.
     */
    private void trackImpression() {
        EvtData data = new EvtData();
        data.setNetworkState();
        data.setVisitSource("win_back_offer");
        EvlEvent event = EvlEventFactory.buildImpressEvent("GUIDE_SUB_POPUP_IMPRESS", data);
        EvlTracker.getInstance().sendEvent(event);
    }

}
