/*
 * Shows a pushed message as a full-screen popup, chooses its layout, images and texts from the
 * message command and from the notice JSON the message carries, records an impression event, and
 * routes the confirm button to a destination. showDialog is the entry point. It reads the message
 * data, parses it into NoticeData with Gson, then runs setupViews, trackImpression and
 * bindListeners in that order. The order matters: setupViews sets the three command flags and
 * okButton, and the later two steps read them. The result callback gets onResult(0, null) on
 * confirm (except for the reward-ad command), on cancel and on the cancel button.
 */
package com.obrerel.kit.widget.BlurCommonDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.sub.SubscriptionManager2;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.function.DialogHelper;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.db.Message;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.mall.control.WebManager;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.ui.video.activity.DetailVideoActivity;
import com.obrerel.ui.web.WebActionRouter;
import com.obrerel.ui.web.WebViewCommonActivity;
import com.obrerel.ui.web.action.Action;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.AppUtils3;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.galviza.obrerel.lite.R;

import app.ads.AdEventReporter;
import app.ads.RewardAdManager2;
import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;
import skin.SkinManager;

import java.io.Serializable;
import java.util.Map;

/**
 * Full-screen dialog driven by a stored Message; nothing is shown until showDialog is called on
 * it.
 */
public class NotificationsDialog extends Dialog {
    /**
     * Derived from the message command in setupViews and false until then; trackImpression, the
     * confirm handler and handleSubscribeClick all branch on them.
     */
    boolean isSubExpire = false, isOwnCoin = false, isSub3DayExpire = false;
    private Context context;
    /**
     * Assigned in showDialog before any listener is bound, so every click and cancel path reports
     * through it.
     */
    private DialogHelper.ResultCallback listener;
    /**
     * Filled by parseNoticeData; if parsing fails it stays null and showDialog stops before any
     * view is built.
     */
    private NoticeData noticeData;
    private Message message;
    private JsonObject noticeJson;
    private SourceEvtData sourceEvtData;
    /**
     * Looked up from the layout in setupViews; bindListeners attaches the confirm routing to it.
     */
    private Button okButton;

    /**
     * Uses the full-screen dialog style; the message is kept for showDialog, which must be called
     * to display anything.
     */
    public NotificationsDialog(Context context, Message msg) {
        this(context, R.style.Dialog_Fullscreen);
        this.message = msg;
    }

    /**
     * Builds one EvlEvent from the event ID and category and puts the message ID and command into
     * its EvtData before sending it through the shared tracker.
     */
    private void trackEvent(String evtId, String objectID, String evtCat, String msgID, String cmd) {
        StringBuilder sb = new StringBuilder();
        sb.append("[(");
        sb.append(evtId);
        sb.append(", ");
        sb.append(objectID);
        sb.append(", ");
        sb.append(evtCat);
        sb.append(", ");
        sb.append(msgID);
        sb.append(")]");
        EvtData evtData = new EvtData();
        evtData.setCmd(cmd);
        evtData.setMsgID(msgID);
        EvlEvent evlEvent = new EvlEvent();
        evlEvent.setEvtID(evtId);
        evlEvent.setEvtCat(evtCat);
        // The trigger comes from a substring test on the event ID. "POPUPSUB_IMPRESS" contains
        // "IMPRESS" and is sent as an impression, while "POPUPSUBAEX_CLICK" does not and is sent
        // as a click.
        evlEvent.setEvtTrigger(evtId.contains(IMPRESSION) ? IMPRESSION : CLICK);
        evlEvent.setEvtData(evtData);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }

    /**
     * Turns the deeplink data array into a map and returns its colType only when the map's colID
     * matches the requested one. With colID "12" and a map {colID:"12", colType:"3"} it returns 3.
     * A different colID falls back to "0" and returns 0. An empty colID, a null array or any parse
     * failure also returns 0.
     */
    private int getColType(String colID, JsonArray jsonArray) {
        if (TextUtils.isEmpty(colID) || jsonArray == null) return 0;
        try {
            Map<String, String> result = AppUtils2.jsonArrayToMap(jsonArray);
            String localColId = result.get("colID");
            String strColType = "0";
            if (colID.equals(localColId)) strColType = result.get("colType");
            // A matching colID without a colType key gives null here, which is treated as type 0
            // rather than passed to parseInt.
            if (strColType == null) return 0;
            return Integer.parseInt(strColType);
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Records the click under the ACT category before any routing. For the package type with
     * deeplink data, the message's own action data goes to WebActionRouter with an "Other" source
     * and the context is cast to Activity. Without deeplink data it opens the store page for the
     * given package.
     */
    private void handleActivityClick() {
        trackEvent(POPUPCTA_CLICK, null, EVT_CAT_ACT, Long.toString(message.getMsgID()), message.getCmd());
        // Only the "url" and "package" link types do anything beyond tracking. A URL that
        // is not an NC web page opens in the in-app web view with an empty title.
        if (!TextUtils.isEmpty(noticeData.linkType) && !TextUtils.isEmpty(noticeData.url) && LINK_TYPE_URL.equals(noticeData.linkType)) {
            if (!WebManager.isNCWeb(noticeData.url)) {
                Intent intent = new Intent(context, WebViewCommonActivity.class);
                intent.putExtra("title_key", "");
                intent.putExtra("url_key", noticeData.url);
                context.startActivity(intent);
            } else {
                WebManager.goToWebViewWithHtmlJS(context, noticeData.url);
            }
        } else if (!TextUtils.isEmpty(noticeData.linkType) && !TextUtils.isEmpty(noticeData.androidPackage) && LINK_TYPE_PACKAGE.equals(noticeData.linkType)) {
            if (noticeData.deeplinkData != null) {
                if (message == null) return;
                WebActionRouter.handleAction((Activity) context, message.getActionData(), new SourceEvtData("Other", "Other"));
            } else {
                AppUtils3.openPlayStoreWeb(noticeData.androidPackage);
            }
        }
    }

    /**
     * Opens the store page for this application's own package name, after recording the click
     * under the RATE category.
     */
    private void rateApp() {
        trackEvent(POPUPCTA_CLICK, null, EVT_CAT_RATE, Long.toString(message.getMsgID()), message.getCmd());
        AppUtils3.openPlayStoreWeb(MusicApplication.getInstance().getPackageName());
    }

    /**
     * Records the click under the PRO category first, so the click is logged even when the method
     * then returns early for an empty action key or missing action arguments. Some keys build an
     * Intent that is started at the end, while others launch their screen directly.
     */
    private void handleDeeplinkClick() {
        if (context == null) return;
        trackEvent(POPUPCTA_CLICK, null, EVT_CAT_PRO, Long.toString(message.getMsgID()), message.getCmd());
        String actionKey = noticeData.deeplinkData.actionKey;
        if (TextUtils.isEmpty(actionKey)) return;
        ActionArgs actionArgs = noticeData.deeplinkData.actionArgs;
        JsonArray dataStr = noticeData.deeplinkData.dataStr;
        if (actionArgs == null) return;
        Intent intent = null;
        // The column type is taken from the deeplink data array via getColType, and the screen is
        // started through startByColIdWithType; the final start step skips this key.
        if (ACTION_KEY_GO_TO_COL_DETAIL.equals(actionKey)) {
            intent = new Intent(context, DetailColActivity.class);
            intent.putExtra("colID", actionArgs.colID);
            int type = getColType(actionArgs.colID, dataStr);
            DetailColActivity.startByColIdWithType(context, actionArgs.colID, type, new SourceEvtData("PopUp", "PopUp"));
        } else if (ACTION_KEY_GO_TO_ARTIST_DETAIL.equals(actionKey)) {
            ArtistsDetailActivity.launchAndTrack(context, actionArgs.colID, new SourceEvtData("PopUp", "PopUp"), true);
        } else if (ACTION_KEY_GO_TO_VIDEO_DETAIL.equals(actionKey)) {
            // For a YouTube source no Intent is created, so the extras below and the final start
            // are skipped and nothing opens.
            if (VIDEO_SOURCE_TYPE_YOUTUBE.equals(actionArgs.videoSource)) {
                // YouTube videos are not opened in the detail screen
            } else {
                intent = new Intent(context, DetailVideoActivity.class);
            }
            if (intent != null) {
                intent.putExtra("isAutoPlaying", true);
                intent.putExtra("videoID", actionArgs.videoID);
            }
        } else if (ACTION_KEY_GO_TO_POINT_PRODUCT_DETAIL.equals(actionKey)) {
        } else if (ACTION_KEY_GO_TO_POINT_HOME.equals(actionKey)) {
        } else if (ACTION_KEY_GO_TO_AD_REWARD.equals(actionKey)) {
            // The unlock event is reported before the placement check, so it is sent even when no
            // ad is then requested.
            AdEventReporter.sendUnlockEvent("lite-popup-rewarded", noticeData.userGroupId);
            if (TextUtils.isEmpty(actionArgs.placement)) return;
            showRewardedAd(actionArgs.placement, noticeData.userGroupId);
        } else if (ACTION_KEY_GO_TO_ACCOUNT_SUBSCRIBE.equals(actionKey)) {
            SubscriptionManager2.openSubscribeScene(context, 0);
        } else if (ACTION_KEY_GO_TO_LIVE_HOME.equals(actionKey) || ACTION_KEY_GO_TO_LIVE_ROOM.equals(actionKey)) {
            // Both live keys go through WebActionRouter with the message's action data, but only
            // when the dialog was built on an Activity.
            if (context instanceof Activity)
                WebActionRouter.handleAction((Activity) context, message.getActionData(), new SourceEvtData("PopUp", "PopUp"));
        }
        // The column-detail key is excluded because its screen was already launched directly
        // above; every Intent started here carries the PopUp source data.
        if (intent != null && !ACTION_KEY_GO_TO_COL_DETAIL.equals(actionKey)) {
            intent.putExtra("SOURCE_EVTDATA_KEY", new SourceEvtData("PopUp", "PopUp"));
            context.startActivity(intent);
        }
    }

    /**
     * Records a click event chosen by the first set flag, checked in the order after-expiry,
     * three-day, own-coin. Then, whichever flag is set, it opens the subscribe scene with argument
     * 0.
     */
    private void handleSubscribeClick() {
        Action action = new Action("");
        if (isSubExpire) {
            trackEvent(EVT_SUB_AFTER_EXPIRATION_CTA_CLICK, null, EVT_CAT_ACT, Long.toString(message.getMsgID()), message.getCmd());
            action.setName("com.tecno.boomplayer.home.PremiumActivity");
        } else if (isSub3DayExpire) {
            trackEvent(EVT_SUB_3DAY_BEFORE_EXPIRATION_CTA_CLICK, null, EVT_CAT_ACT, Long.toString(message.getMsgID()), message.getCmd());
            action.setName("com.tecno.boomplayer.home.PremiumActivity");
        } else if (isOwnCoin) {
            trackEvent(EVT_SUB_OWN_COIN_ITEMS_CTA_CLICK, null, EVT_CAT_ACT, Long.toString(message.getMsgID()), message.getCmd());
            action.setName("com.obrerel.ui.recharge.RechargeActivity");
        }
        SubscriptionManager2.openSubscribeScene(context, 0);
    }

    /**
     * Used for the subscription-guide command: records the CTA click under the SUB_GUI category
     * and opens the subscribe scene.
     */
    private void handleSubscribeCtaClick() {
        trackEvent(EVT_SUB_CTA_CLICK, null, EVT_CAT_SUB_GUI, Long.toString(message.getMsgID()), message.getCmd());
        SubscriptionManager2.openSubscribeScene(context, 0);
    }

    /**
     * A rewarded ad is requested only when the context is an Activity; otherwise this does
     * nothing.
     */
    private void showRewardedAd(String placement, String userGroupId) {
        if (context instanceof Activity) {
            RewardAdManager2.getInstance().loadRewardedAd((Activity) context, placement, userGroupId, -1);
        }
    }

    private void handleUpdateClick() {
        trackEvent(POPUPUPDATECTA_CLICK, null, EVT_CAT_UPDATE, Long.toString(message.getMsgID()), message.getCmd());
        AppUtils3.openPlayStoreWeb(context.getPackageName());
    }

    /**
     * Gson maps the JSON object onto NoticeData by field name, including the nested deeplink and
     * argument classes. Any exception is swallowed, which leaves noticeData null on first use, and
     * showDialog treats null as a reason to abort.
     */
    private void parseNoticeData() {
        try {
            Gson gson = new Gson();
            noticeData = gson.fromJson(noticeJson, new TypeToken<NoticeData>() {
            }.getType());
        } catch (Exception ignored) {
        }
    }

    /**
     * Must run after setupViews, because okButton and the cancel button only exist once a layout
     * has been set there.
     */
    private void bindListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For the reward-ad command the dialog stays open and the callback is not called;
                // only deeplink handling runs, and only when deeplink data exists.
                if (CMD_REWARD_AD.equals(message.getCmd())) {
                    if (noticeData.deeplinkData != null)
                        handleDeeplinkClick();
                } else {
                    // All other commands dismiss first, then route in priority order: subscription
                    // guide, update, rate, the three subscription flags, activity, and finally any
                    // deeplink.
                    dismiss();
                    if (CMD_SUB_GUIDE.equals(message.getCmd())) {
                        handleSubscribeCtaClick();
                    } else {
                        if (CMD_UPDATE_APP.equals(message.getCmd())) {
                            handleUpdateClick();
                        } else if (CMD_APP_COMMENT.equals(message.getCmd())) {
                            rateApp();
                        } else if (isSubExpire || isSub3DayExpire || isOwnCoin) {
                            handleSubscribeClick();
                        } else {
                            if (CMD_ACTIVITY.equals(message.getCmd())) {
                                handleActivityClick();
                            } else if (noticeData.deeplinkData != null) {
                                handleDeeplinkClick();
                            }
                        }
                    }
                    // Reached after whichever route ran, including the case where no route
                    // matched.
                    listener.onResult(0, null);
                }
            }
        });
        // Fires when the dialog is cancelled, for example with the back key, and reports the same
        // result code as a confirm.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dismiss();
                listener.onResult(0, null);
            }
        });
        // Dismisses and reports the result. For a rewarded-ad deeplink it also sends the lock
        // event with the notice's user group.
        findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onResult(0, null);
                if (noticeData != null && noticeData.deeplinkData != null) {
                    String actionKey = noticeData.deeplinkData.actionKey;
                    if (ACTION_KEY_GO_TO_AD_REWARD.equals(actionKey)) {
                        AdEventReporter.sendLockEvent(noticeData.userGroupId);
                    }
                }
            }
        });
    }

    /**
     * Event IDs and categories passed to trackEvent; only IDs containing "IMPRESS" are sent with
     * the impression trigger.
     */
    private static final String IMPRESSION = "IMPRESS";
    private static final String CLICK = "CLICK";
    private static final String EVT_CAT_ACT = "ACT";
    private static final String EVT_CAT_UPDATE = "UPDATE";
    private static final String EVT_CAT_RATE = "RATE";
    private static final String EVT_CAT_PRO = "PRO";
    private static final String EVT_CAT_SUB_GUI = "SUB_GUI";
    private static final String EVT_CAT_OWN_COIN = "OWN_COIN";
    private static final String EVT_CAT_SUB_EX = "SUB_EX";
    private static final String EVT_CAT_SUB_3DAY_EX = "SUB_3DAY_EX";
    private static final String POPUP_IMPRESS = "POPUP_IMPRESS";
    private static final String POPUPCTA_CLICK = "POPUPCTA_CLICK";
    private static final String POPUPUPDATE_IMPRESS = "POPUPUPDATE_IMPRESS";
    private static final String POPUPUPDATECTA_CLICK = "POPUPUPDATECTA_CLICK";
    private static final String EVT_SUB_CTA_CLICK = "POPUPSUBCTA_CLICK";
    private static final String EVT_SUB_IMPRESS = "POPUPSUB_IMPRESS";
    private static final String EVT_SUB_AFTER_EXPIRATION_IMPRESS = "POPUPSUBAEX_IMPRESS";
    private static final String EVT_SUB_AFTER_EXPIRATION_CTA_CLICK = "POPUPSUBAEX_CLICK";
    private static final String EVT_SUB_3DAY_BEFORE_EXPIRATION_IMPRESS = "POPUPSUBBEX_IMPRESS";
    private static final String EVT_SUB_3DAY_BEFORE_EXPIRATION_CTA_CLICK = "POPUPSUBBEX_CLICK";
    private static final String EVT_SUB_OWN_COIN_ITEMS_IMPRESS = "POPUPSUBBCI_IMPRESS";
    private static final String EVT_SUB_OWN_COIN_ITEMS_CTA_CLICK = "POPUPSUBBCI_CLICK";

    /**
     * Compared against the notice's linkType in handleActivityClick.
     */
    private static final String LINK_TYPE_URL = "url";
    private static final String LINK_TYPE_PACKAGE = "package";

    /**
     * Compared against the deeplink's actionKey in handleDeeplinkClick and in the cancel handler.
     */
    private static final String ACTION_KEY_GO_TO_COL_DETAIL = "AK_GoToColDetail";
    private static final String ACTION_KEY_GO_TO_ARTIST_DETAIL = "AK_GoToArtistDetail";
    private static final String ACTION_KEY_GO_TO_VIDEO_DETAIL = "AK_GoToVideoDetail";
    private static final String ACTION_KEY_GO_TO_POINT_PRODUCT_DETAIL = "AK_GoToPointsProductDetail";
    private static final String ACTION_KEY_GO_TO_POINT_HOME = "AK_GoToPointsHome";
    private static final String ACTION_KEY_GO_TO_AD_REWARD = "AK_GoToADReward";
    private static final String ACTION_KEY_GO_TO_ACCOUNT_SUBSCRIBE = "AK_GoToAccountSubscribe";
    private static final String ACTION_KEY_GO_TO_LIVE_HOME = "AK_GoToLiveHome";
    private static final String ACTION_KEY_GO_TO_LIVE_ROOM = "AK_GoToLiveRoom";

    private static final String VIDEO_SOURCE_TYPE_YOUTUBE = "YOUTUBE";

    /**
     * Compared against the message command. Reward-ad and sub-ad commands get the generic
     * notification layout, and reward-ad also keeps the dialog open on confirm.
     */
    private static final String CMD_REWARD_AD = "CMD_REWARD_AD";
    private static final String CMD_SUB_AD = "CMD_SUB_AD";

    private static final String CMD_SUB_GUIDE = "CMD_SUB_GUIDE";
    private static final String CMD_UPDATE_APP = "CMD_UPDATE_APP";
    private static final String CMD_ACTIVITY = "CMD_ACTIVITY";
    private static final String CMD_APP_COMMENT = "CMD_APP_COMMENT";

    /**
     * The first four commands set isSubExpire; the own-coin and three-day commands each set their
     * own flag in setupViews.
     */
    private static final String CMD_SUB_EXPIRE = "CMD_SUB_EXPIRE";
    private static final String CMD_SUB_2DAY_EXPIRE = "CMD_SUB_2DAY_EXPIRE";
    private static final String CMD_SUB_3HOUR_EXPIRE = "CMD_SUB_3HOUR_EXPIRE";
    private static final String CMD_SUB_HOLD = "CMD_SUB_HOLD";
    private static final String CMD_SUB_OWN_COIN = "CMD_SUB_OWN_COIN";
    private static final String CMD_SUB_3DAY_EXPIRE = "CMD_SUB_3DAY_EXPIRE";

    /**
     * Picks the impression event by command, in nearly the same priority as the confirm routing.
     * When nothing matches and the notice has no deeplink data, no impression is sent. The
     * three-day and own-coin checks compare literal strings equal to their constants.
     */
    private void trackImpression() {
        if (CMD_SUB_GUIDE.equals(message.getCmd())) {
            trackEvent(EVT_SUB_IMPRESS, null, EVT_CAT_SUB_GUI, Long.toString(message.getMsgID()), message.getCmd());
        } else if (CMD_UPDATE_APP.equals(message.getCmd())) {
            trackEvent(POPUPUPDATE_IMPRESS, null, EVT_CAT_UPDATE, Long.toString(message.getMsgID()), message.getCmd());
        } else if (CMD_APP_COMMENT.equals(message.getCmd())) {
            trackEvent(POPUP_IMPRESS, null, EVT_CAT_RATE, Long.toString(message.getMsgID()), message.getCmd());
        } else if (isSubExpire) {
            if (noticeData.msgType != 0) {
                int type = noticeData.msgType;
            }
            trackEvent(EVT_SUB_AFTER_EXPIRATION_IMPRESS, null, EVT_CAT_SUB_EX, Long.toString(message.getMsgID()), message.getCmd());
        } else if ("CMD_SUB_3DAY_EXPIRE".equals(message.getCmd())) {
            trackEvent(EVT_SUB_3DAY_BEFORE_EXPIRATION_IMPRESS, null, EVT_CAT_SUB_3DAY_EX, Long.toString(message.getMsgID()), message.getCmd());
        } else if ("CMD_SUB_OWN_COIN".equals(message.getCmd())) {
            trackEvent(EVT_SUB_OWN_COIN_ITEMS_IMPRESS, null, EVT_CAT_OWN_COIN, Long.toString(message.getMsgID()), message.getCmd());
        } else if (CMD_ACTIVITY.equals(message.getCmd())) {
            trackEvent(POPUP_IMPRESS, null, EVT_CAT_ACT, Long.toString(message.getMsgID()), message.getCmd());
        } else {
            if (noticeData.deeplinkData != null) {
                trackEvent(POPUP_IMPRESS, null, EVT_CAT_PRO, Long.toString(message.getMsgID()), message.getCmd());
            }
        }
    }

    /**
     * Casts the context to Activity for the window setup, so the dialog must be built on an
     * Activity. The subscription guide and update commands get their own layouts; every other
     * command uses the common notification layout.
     */
    private void setupViews() {
        DialogHelper.setupDialogWindow(this, (Activity) context, R.color.black);
        isSubExpire = CMD_SUB_EXPIRE.equals(message.getCmd()) || CMD_SUB_2DAY_EXPIRE.equals(message.getCmd())
                || CMD_SUB_3HOUR_EXPIRE.equals(message.getCmd()) || CMD_SUB_HOLD.equals(message.getCmd());
        isOwnCoin = CMD_SUB_OWN_COIN.equals(message.getCmd());
        isSub3DayExpire = CMD_SUB_3DAY_EXPIRE.equals(message.getCmd());
        boolean half_pic = NoticeData.HALF.equals(noticeData.picType);
        boolean full_pic = NoticeData.FULL.equals(noticeData.picType);
        TextView contentView = null;
        TextView titleView = null;
        // Cleared for the guide and update layouts, which makes them skip the picture and
        // subscription section further down.
        int styled = 1;
        if (CMD_SUB_GUIDE.equals(message.getCmd())) {
            styled = 0;
            setContentView(R.layout.dialog_subscribe_info);
            TextView small_title = findViewById(R.id.tv_show);
            small_title.setText(R.string.subs_first_info);
            titleView = findViewById(R.id.tv_title);
            titleView.setText(R.string.subs_first_info1);
            contentView = findViewById(R.id.tv_content);
            contentView.setText(R.string.subs_first_info2);
            TextView contentView3 = findViewById(R.id.subs_tips3);
            contentView3.setText(R.string.subs_first_info3);
        } else if (CMD_UPDATE_APP.equals(message.getCmd())) {
            styled = 0;
            setContentView(R.layout.dialog_update_info_layout2);
            ImageView premium_img = findViewById(R.id.premium_img);
            premium_img.getDrawable().setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
        } else if (CMD_APP_COMMENT.equals(message.getCmd())) {
            setContentView(R.layout.dialog_notifications_layout);
        } else if (!(CMD_REWARD_AD.equals(message.getCmd()) || CMD_SUB_AD.equals(message.getCmd()))) {
            if (isSubExpire || isSub3DayExpire || isOwnCoin) {
                setContentView(R.layout.dialog_notifications_layout);
            } else if (CMD_ACTIVITY.equals(message.getCmd())) {
                setContentView(R.layout.dialog_notifications_layout);
            } else {
                setContentView(R.layout.dialog_notifications_layout);
            }
        } else {
            setContentView(R.layout.dialog_notifications_layout);
        }
        // The title and content views are looked up in whichever layout was set, unless the guide
        // branch already found them.
        View dialogView = findViewById(R.id.dialog_layout);
        if (contentView == null) {
            contentView = findViewById(R.id.tv_content);
        }
        String skinName = SkinManager.getInstance().getThemeName();
        String COLOR_333333 = "#333333";
        String COLOR_ffffff = "#ffffff";
        // Text is white under the "Dark" theme and dark gray otherwise; the same test picks the
        // dialog background tint below.
        int textColorDefault = Color.parseColor("Dark".equals(skinName) ? COLOR_ffffff : COLOR_333333);
        if (titleView == null) {
            titleView = findViewById(R.id.tv_title);
        }
        // Half-picture notices use that default color for the title; all others use the skin's
        // textColor4.
        if (titleView != null) titleView.setTextColor(half_pic ? textColorDefault : SkinAttribute.textColor4);
        okButton = findViewById(R.id.bt_ok);
        if ("Dark".equals(skinName)) {
            dialogView.getBackground().setColorFilter(ContextCompat.getColor(MusicApplication.getInstance(), R.color.color_333333), PorterDuff.Mode.SRC_ATOP);
        } else {
            dialogView.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }
        // Renew or recharge labels apply to the subscription flags, but a non-empty buttonText
        // from the notice overrides any label, including the guide's.
        if (!CMD_SUB_GUIDE.equals(message.getCmd())) {
            if (isSubExpire || isSub3DayExpire) {
                okButton.setText(R.string.renew);
            } else if (isOwnCoin) {
                okButton.setText(R.string.recharge);
            }
        }
        if (!TextUtils.isEmpty(noticeData.buttonText)) {
            okButton.setText(noticeData.buttonText);
        }
        if (styled != 0) {
            FrameLayout noticeLayout = findViewById(R.id.notice_dialog_layout);
            RelativeLayout subsLayout = findViewById(R.id.subs_layout);
            ImageView titleImgSubs = findViewById(R.id.title_img_subs);
            ImageView titleImgSubs2 = findViewById(R.id.title_img_subs2);
            titleImgSubs.getDrawable().setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.DST_ATOP);
            ImageView titleImg = findViewById(R.id.title_img);
            ImageView fullImg = findViewById(R.id.full_img);
            // The subscription variants hide both pictures and the normal title and content, show
            // the subscription block, and set the layout height to 520dp.
            if (isSubExpire || isSub3DayExpire || isOwnCoin) {
                fullImg.setVisibility(View.GONE);
                titleImg.setVisibility(View.GONE);
                subsLayout.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
                contentView.setVisibility(View.GONE);
                noticeLayout.getLayoutParams().height = AppUtils2.dpToPx(520.0F);
                // The content reference is switched to the subscription block's text view, so the
                // message content set at the end lands there.
                contentView = findViewById(R.id.tv_content1);
                contentView.setVisibility(View.VISIBLE);
                contentView.setGravity(Gravity.START);
                contentView.setTextColor(textColorDefault);
                View title_success = findViewById(R.id.sub_title_success);
                title_success.setVisibility(View.GONE);
                if (isSubExpire) {
                    View title_exp = findViewById(R.id.sub_title_exp);
                    title_exp.setVisibility(View.VISIBLE);
                } else if (isSub3DayExpire || isOwnCoin) {
                    View title_note = findViewById(R.id.sub_title_note);
                    title_note.setVisibility(View.VISIBLE);
                    // For the three-day and own-coin variants, the two note drawables are loaded
                    // as placeholders with no URL; only the first is tinted.
                    Drawable placeDrawable = context.getResources().getDrawable(R.drawable.subs_note_01);
                    placeDrawable.setColorFilter(new PorterDuffColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.DST_ATOP));
                    ImageLoader.loadCroppedImage(context, titleImgSubs, null, 9, placeDrawable);
                    placeDrawable = context.getResources().getDrawable(R.drawable.subs_note_02);
                    ImageLoader.loadCroppedImage(context, titleImgSubs2, null, 9, placeDrawable);
                }
            } else {
                subsLayout.setVisibility(View.GONE);
                titleImg.setVisibility(View.VISIBLE);
                ImageLoader.loadCroppedImage(context, titleImg, null, 9, null);
                int def_id = R.drawable.notification_def_half_img;
                if (full_pic) {
                    def_id = R.drawable.notification_def_full_img;
                }
                // The placeholder is the half-picture default unless the notice is FULL. Its first
                // layer is tinted with the skin color, which requires the resource to be a layer
                // list.
                Resources res = context.getResources();
                Drawable placeDrawable = ResourcesCompat.getDrawable(res, def_id, null);
                if (placeDrawable != null) {
                    Drawable drawable = ((LayerDrawable) placeDrawable).getDrawable(0);
                    drawable.setColorFilter(SkinAttribute.imgColor10, PorterDuff.Mode.SRC_ATOP);
                }
                // A non-empty popPic is treated as a path and prefixed with the cached base URL;
                // an empty one is left as it is.
                if (!TextUtils.isEmpty(noticeData.popPic)) {
                    noticeData.popPic = ItemCache.getInstance().getBaseUrl() + noticeData.popPic;
                }
                // HALF shows a cropped picture in the title image. FULL moves the title to
                // 40/36/40dp margins, makes the dialog background fully transparent and loads the
                // full image. Any other or missing picType is shown like HALF.
                if (half_pic) {
                    titleImg.setVisibility(View.VISIBLE);
                    fullImg.setVisibility(View.GONE);
                    ImageLoader.loadCroppedImage(context, titleImg, noticeData.popPic, 9, placeDrawable);
                } else if (full_pic) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(titleView.getLayoutParams());
                    lp.setMargins(AppUtils2.dpToPx(40.0F), AppUtils2.dpToPx(36.0F), AppUtils2.dpToPx(40.0F), 0);
                    titleView.setLayoutParams(lp);
                    dialogView.getBackground().setAlpha(0);
                    fullImg.setVisibility(View.VISIBLE);
                    titleImg.setVisibility(View.GONE);
                    ImageLoader.loadImageWithDrawable(fullImg, noticeData.popPic, placeDrawable);
                } else {
                    titleImg.setVisibility(View.VISIBLE);
                    fullImg.setVisibility(View.GONE);
                    ImageLoader.loadCroppedImage(context, titleImg, noticeData.popPic, 9, placeDrawable);
                }
            }
        }
        // Runs for every layout, so in the guide layout the preset title and content strings are
        // replaced by the message's own title and content.
        if (titleView != null) titleView.setText(message.getTitle());
        if (contentView != null) contentView.setText(message.getContent());
    }

    public Message getMessage() {
        return message;
    }

    /**
     * Returns null after dismissing when the message has no data or the data cannot be parsed.
     * Otherwise it stores the callback, builds the views, records the impression, binds the
     * listeners, shows the dialog and returns it.
     */
    public NotificationsDialog showDialog(DialogHelper.ResultCallback callback) {
        noticeJson = message.getData();
        if (noticeJson == null) {
            dismiss();
            return null;
        }
        parseNoticeData();
        if (noticeData == null) {
            dismiss();
            return null;
        }
        this.listener = callback;
        setupViews();
        trackImpression();
        bindListeners();
        // The window animation is set only when the dialog has a window.
        if (getWindow() != null) getWindow().setWindowAnimations(R.style.AnimNoExitBottom);
        show();
        return this;
    }

    @SuppressWarnings("unused")
    public static class NoticeData implements Serializable {
        private static final String HALF = "HALF";
        private static final String FULL = "FULL";
        private DeeplinkData deeplinkData;
        private String androidPackage;
        private String buttonText;
        private String linkType;
        private String url;
        private String popPic;
        private String picType;
        private EvtData subDetail;
        private int msgType = -1;
        private String userGroupId;

        public EvtData getSubDetail() {
            return subDetail;
        }

        public void setSubDetail(EvtData subDetail) {
            this.subDetail = subDetail;
        }

        public String getUserGroupId() {
            return userGroupId;
        }

        public void setUserGroupId(String userGroupId) {
            this.userGroupId = userGroupId;
        }
    }

    /**
     * Keeps the context for launching screens and loading images; setupViews later casts it to
     * Activity.
     */
    public NotificationsDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        sourceEvtData = new SourceEvtData("PopUp", "PopUp");
    }

    @SuppressWarnings("unused")
    private static class DeeplinkData implements Serializable {
        private String actionKey;
        private ActionArgs actionArgs;
        private JsonArray dataStr;
    }

    @SuppressWarnings("unused")
    private static class ActionArgs implements Serializable {
        private String colID;
        private String videoID;
        private String videoSource;
        private String metadata;
        private String productID;
        private String buzzID;
        private String placement;
        private String name;
    }
}
