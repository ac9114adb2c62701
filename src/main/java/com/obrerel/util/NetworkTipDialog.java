/*
 * Full-screen dialog that first sends the user to system settings and then offers more music;
 * showIfFirstTime shows it once every five calls. The settings button's tag holds the step: 0 for
 * the first screen, 1 after settings were opened and the layout was rewritten. Every button reads
 * that tag to pick its tracking event name, so first-screen and second-screen actions are reported
 * apart. While the dialog is open it dims the host activity's window, and dismiss restores it.
 */
package com.obrerel.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.evl.tracking.EvlTracker;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.galviza.obrerel.lite.R;
import prefs.PreferenceUtils;

public class NetworkTipDialog extends Dialog {
    /**
     * Cast from the constructor's context, so the dialog must be built with an Activity.
     */
    Activity activity;
    View.OnClickListener clickListener;
    Button trunButton;
    TextView titleText;
    TextView laterButton;
    View descLayout;

    public NetworkTipDialog(Context context, View.OnClickListener clickListener) {
        super(context, R.style.Dialog_Fullscreen);
        // A context that is not an Activity throws ClassCastException here.
        activity = (Activity) context;
        this.clickListener = clickListener;
        setContentView(R.layout.network_tip_dialog);
        if (getWindow() != null) {
            getWindow().setWindowAnimations(R.style.AnimNoExitBottom);
        }
        // Dims the host activity's own window, not the dialog; dismiss sets it back to fully
        // opaque.
        setWindowAlpha(0.5f);

        laterButton = findViewById(R.id.btnLater);
        descLayout = findViewById(R.id.layoutDesc);
        trunButton = findViewById(R.id.btnTrunData);
        titleText = findViewById(R.id.txtTitle);

        // Tag 0 marks the first screen; the delayed task below switches it to 1.
        trunButton.setTag(0);
        trunButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object tag = trunButton.getTag();
                        // The tag is parsed from its string form. With tag 0 the click opens
                        // system settings; any other value runs the caller's listener and closes
                        // the dialog.
                        if (tag != null && Integer.parseInt(tag.toString()) == 0) {
                            NavigationUtils.openSystemSettings(activity);
                            // After 1.5 s the dialog rewrites itself into the second screen: it
                            // hides the description, centres and relabels the title and buttons,
                            // sets the tag to 1 and sends an impression event for that screen.
                            trunButton.postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            trunButton.setTag(1);
                                            descLayout.setVisibility(View.GONE);
                                            titleText.setText(R.string.trun_network);
                                            titleText.setGravity(Gravity.CENTER);
                                            trunButton.setText(R.string.explore_more_music);
                                            laterButton.setText(R.string.try_it_later);
                                            EvtData evtData = new EvtData();
                                            evtData.setNetworkState();
                                            EvlEvent evlEvent =
                                                    EvlEventFactory.buildImpressEvent(
                                                            "PREINSTALLED_SECOND_POPUP_IMPRESS", evtData);
                                            EvlTracker.getInstance().sendEvent(evlEvent);
                                        }
                                    },
                                    1500);

                            // The first-screen click event is sent at once, before the delayed
                            // switch runs.
                            EvtData evtData = new EvtData();
                            evtData.setNetworkState();
                            EvlEvent evlEvent =
                                    EvlEventFactory.buildClickEventWithData(
                                            "PREINSTALLED_POPUP_SETTING_CLICK", evtData);
                            EvlTracker.getInstance().sendEvent(evlEvent);
                        } else {
                            // On the second screen the caller's listener runs only if one was
                            // given; the click event is then sent and the dialog closes.
                            if (clickListener != null) {
                                clickListener.onClick(v);
                            }

                            EvtData evtData = new EvtData();
                            evtData.setNetworkState();
                            EvlEvent evlEvent =
                                    EvlEventFactory.buildClickEventWithData(
                                            "PREINSTALLED_SECOND_POPUP_MORE_CLICK", evtData);
                            EvlTracker.getInstance().sendEvent(evlEvent);
                            dismiss();
                        }
                    }
                });
        findViewById(R.id.imgClose)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Close always dismisses; only the event name depends on which
                                // screen is showing.
                                Object tag = trunButton.getTag();
                                if (tag != null && Integer.parseInt(tag.toString()) == 0) {
                                    EvtData evtData = new EvtData();
                                    evtData.setNetworkState();
                                    EvlEvent evlEvent =
                                            EvlEventFactory.buildClickEventWithData(
                                                    "PREINSTALLED_POPUP_CLOSE_CLICK", evtData);
                                    EvlTracker.getInstance().sendEvent(evlEvent);
                                } else {
                                    EvtData evtData = new EvtData();
                                    evtData.setNetworkState();
                                    EvlEvent evlEvent =
                                            EvlEventFactory.buildClickEventWithData(
                                                    "PREINSTALLED_SECOND_POPUP_CLOSE_CLICK", evtData);
                                    EvlTracker.getInstance().sendEvent(evlEvent);
                                }

                                dismiss();
                            }
                        });
        laterButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same pattern as close: send the event for the current screen, then
                        // dismiss.
                        Object tag = trunButton.getTag();
                        if (tag != null && Integer.parseInt(tag.toString()) == 0) {
                            EvtData evtData = new EvtData();
                            evtData.setNetworkState();
                            EvlEvent evlEvent =
                                    EvlEventFactory.buildClickEventWithData(
                                            "PREINSTALLED_POPUP_LATER_CLICK", evtData);
                            EvlTracker.getInstance().sendEvent(evlEvent);
                        } else {
                            EvtData evtData = new EvtData();
                            evtData.setNetworkState();
                            EvlEvent evlEvent =
                                    EvlEventFactory.buildClickEventWithData(
                                            "PREINSTALLED_SECOND_POPUP_LATER_CLICK", evtData);
                            EvlTracker.getInstance().sendEvent(evlEvent);
                        }
                        dismiss();
                    }
                });
    }

    /**
     * A persisted counter cycles from 0 to 4, and the dialog and its impression event appear only
     * when the stored value is 0. Example: a stored 0 shows the dialog and saves 1; a stored 4
     * becomes 5, wraps to 0 and is saved, so the next call shows it again.
     */
    public static void showIfFirstTime(Activity activity, View.OnClickListener clickListener) {
        {
            int enterCount = PreferenceUtils.getInt("extrend_enter_count_key", 0);
            if (enterCount == 0) {
                new NetworkTipDialog(activity, clickListener).show();
                EvtData evtData = new EvtData();
                evtData.setNetworkState();
                EvlEvent evlEvent =
                        EvlEventFactory.buildImpressEvent(
                                "PREINSTALLED_POPUP_IMPRESS", evtData);
                EvlTracker.getInstance().sendEvent(evlEvent);
            }
            enterCount++;
            if (enterCount >= 5) {
                enterCount = 0;
            }
            PreferenceUtils.putInt("extrend_enter_count_key", enterCount);
        }
    }

    /**
     * Changes the activity window's alpha and reapplies the params so the change takes effect.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Calls super first, then restores the activity's alpha to 1.0 so the constructor's dimming
     * does not outlast the dialog.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        setWindowAlpha(1.0f);
    }
}
