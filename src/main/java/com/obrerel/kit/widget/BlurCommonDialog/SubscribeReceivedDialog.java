/*
 * Confirms a claimed subscription giveaway in a full-screen blurred dialog. When its view is
 * created it wires the close and main buttons, rewrites the stored "subscribeGiveaway" record on a
 * background executor, and sends an impression event. The main button logs a click, posts 0 on the
 * "Jump_to_the_home_key" bus channel and closes the dialog. SubscribeGiveawayDialog opens it after
 * a successful claim.
 */
package com.obrerel.kit.widget.BlurCommonDialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import dialogs.BlurDialogFragment;
import app.manager.BackgroundExecutor;
import prefs.PreferenceUtils;
import app.evl.tracking.EvlTracker;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.sub.WinBackPopInfo;
import com.obrerel.kit.custom.FullscreenDialogHolder;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.JsonUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

public class SubscribeReceivedDialog extends BlurDialogFragment {
    /**
     * Assigned in onAttach by casting the host, so a non-MainActivity host throws there; the shown
     * code does not read it otherwise.
     */
    MainActivity activity;
    @Override
    protected int getLayoutResId() {
        return R.layout.subscribe_received_successfully_dialog;
    }

    @Override
    protected float getBlurScale() {
        return 1f;
    }

    /**
     * Shows the dialog immediately and returns it, with no dismiss listener to register.
     */
    public static SubscribeReceivedDialog newInstance(MainActivity activity) {
        SubscribeReceivedDialog dialog = new SubscribeReceivedDialog();
        dialog.show(activity);
        return dialog;
    }

    public void show(Activity activity) {
        // This tag identifies the success dialog's fragment and differs from the offer dialog's
        // tag.
        showDialog(activity, "SubscribeReceiveSuccessfullyDialogFragment");
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Dialog_Fullscreen);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // An exception anywhere here skips the rest of setup, including the storage update and the
        // impression.
        try {
            view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Debounces repeated taps on the close button.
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
                    trackClick();
                    // Posts 0 on the home-jump channel before dismissing; the listeners of that
                    // channel decide what the value means.
                    LiveEventBus.get("Jump_to_the_home_key").post(0);
                    dismissAllowingStateLoss();
                }
            });
            // Mark the stored giveaway pop as no longer shown
            BackgroundExecutor.getInstance().postJson(new Runnable() {
                @Override
                public void run() {
                    // Same update as the offer dialog's 3003 path. An absent or empty value writes
                    // nothing, and rerunning it rewrites the same values, so reopening the dialog
                    // is harmless.
                    String json = PreferenceUtils.getString("subscribeGiveaway", null);
                    if (!TextUtils.isEmpty(json)) {
                        WinBackPopInfo popInfo = JsonUtils.fromJson(json, WinBackPopInfo.class);
                        popInfo.setShowPop(false);
                        popInfo.setRemainTime(0L);
                        PreferenceUtils.putString("subscribeGiveaway", JsonUtils.toJson(popInfo));
                    }

                }
            });
            trackImpression();
        } catch (Exception e) {

        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only defers to the base class; this dialog notifies no listener on dismissal.
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            FullscreenDialogHolder.applyFullscreen(getDialog());
        } catch (Exception e) {
        }
    }

    public static void trackClick() {
        EvtData data = new EvtData();
        data.setNetworkState();
        data.setClickSource("win_back_offer_success");
        // Uses the same event name as the offer dialog; "win_back_offer_success" separates this
        // dialog's clicks.
        EvlEvent event = EvlEventFactory.buildClickEventWithData("GUIDE_SUB_POPUP_CLICK", data);
        EvlTracker.getInstance().sendEvent(event);
    }

    private void trackImpression() {
        EvtData data = new EvtData();
        data.setNetworkState();
        // Visit source matches the click source so impressions and clicks of this dialog pair up.
        data.setVisitSource("win_back_offer_success");
        EvlEvent event = EvlEventFactory.buildImpressEvent("GUIDE_SUB_POPUP_IMPRESS", data);
        EvlTracker.getInstance().sendEvent(event);
    }

}
