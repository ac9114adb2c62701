/*
 * Static Android helpers that build and show full-screen dialogs, custom toasts and fragment
 * popups for confirmations, network settings, image saving, profile actions, local-music options,
 * privacy consent, app updates and subscription or reward-ad prompts. Most dialog builders follow
 * the same sequence: create a Dialog with the full-screen style, call a setupDialogWindow helper,
 * set a layout, bind texts and click listeners, set the window animation, then call show only
 * while ImageLoader.isContextDestroyed reports the host alive, ignoring exceptions from show and
 * many dismiss calls. Several public entry points funnel into shared cores: showConfirmDialog and
 * showSkinnedConfirmDialog go through showDialog to showVipAwareDialog, and four subscription
 * entry points feed showSubscriptionPopupCore. Analytics events are built by trackPopupEvent,
 * trackNetworkPopupEvent or EvlEventFactory and sent through EvlTracker, while the VIP guide keeps
 * its throttling timestamps in PreferenceUtils.
 */
package com.obrerel.kit.function;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import com.obrerel.biz.adc.util.AppAdUtils;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.privacy.PrivacyConsentListener;
import com.obrerel.biz.privacy.PrivacyLinkListener;
import com.obrerel.biz.privacy.PrivacyLinks;
import com.obrerel.biz.sub.SubscriptionManager2;
import com.obrerel.biz.sub.VIPGuideDialogFragment;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.custom.FullscreenDialogHolder;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.Col;
import com.obrerel.model.Item;
import com.obrerel.model.Music;
import com.obrerel.model.NewClientVersionInfo;
import com.obrerel.model.UpdatePopupStrategyInfo;
import com.obrerel.model.User;
import com.obrerel.model.net.RewardAdMoreScenesStrategie;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.guide.ControllerActivity;
import com.obrerel.ui.guide.NewGuidePageActivity;
import com.obrerel.ui.lock.LockActivity;
import com.obrerel.ui.lock.LockRecommendActivity;
import com.obrerel.ui.play.MusicPlayerCoverActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.NavigationUtils;
import com.obrerel.util.PerformanceLevel;
import com.obrerel.util.PermissionUtils;
import prefs.PreferenceUtils;
import app.core.ActionCallback;
import app.core.AppFlags;
import app.image.ImageLoader;
import app.ads.RewardAdManager2;
import app.evl.tracking.EvlTracker;
import promo.config.RewardAdConfigManager;
import app.share.ShareCallbackManager;
import app.share.ShareDialogs;
import skin.SkinManager;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

/**
 * Holds no instance state; every method is static and works on the Activity or Context passed in,
 * which also owns each dialog, toast or fragment created.
 */
public class DialogHelper {

    /**
     * Uses the localized yes and cancel labels with needSkin false, so the done button keeps its
     * layout colour; the path ends in showVipAwareDialog, which casts the activity to
     * BaseActivity, so a plain Activity here throws ClassCastException.
     */
    public static void showConfirmDialog(Activity activity, String message, ActionCallback callback, Object content) {
        showDialog(activity, message, activity.getString(R.string.yes),
                activity.getString(R.string.cancel), callback, content, false);
    }

    /**
     * Same as showConfirmDialog except needSkin is true, so showVipAwareDialog recolours the done
     * button through SkinManager.setTextColor2 with SkinAttribute.textColor1.
     */
    public static void showSkinnedConfirmDialog(Activity activity, String message, ActionCallback callback, Object content) {
        showDialog(activity, message, activity.getString(R.string.yes),
                activity.getString(R.string.cancel), callback, content, true);
    }

    /**
     * Reuses a shared notifications layout, hides every variant except the network title block,
     * fills the title and content views with the given texts and labels the OK button; OK
     * dismisses the dialog, opens the system wireless settings screen and logs a click, while the
     * cancel button and back press only dismiss.
     */
    public static void showNetworkDialog(Activity activity,String title, String number, String buttonText, ResultCallback resultCallback){
        Dialog vipDialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        setupDialogWindow(vipDialog, activity, R.color.black);
        vipDialog.setContentView(R.layout.dialog_notifications_layout);

        // Picks white text when the skin theme name equals "Dark" and dark grey for any other
        // name, including null.
        int textColor = Color.parseColor("Dark".equals(SkinManager.getInstance().getThemeName()) ? "#ffffff" : "#333333");
        // getDimension already returns pixels, which is why the title later applies this value
        // with COMPLEX_UNIT_PX; using SP there would scale it a second time.
        float textNormalSize = activity.getResources().getDimension(R.dimen.item_margin_left);
        View dialog_layout = vipDialog.findViewById(R.id.dialog_layout);

        FrameLayout notice_dialog_layout  = vipDialog.findViewById(R.id.notice_dialog_layout);
        // Fixes the container height at 400 dp converted to pixels, overriding whatever height the
        // layout declares.
        notice_dialog_layout.getLayoutParams().height =  AppUtils2.dpToPx(400.0F);

        Button bt_ok = vipDialog.findViewById(R.id.bt_ok);
        // SRC_ATOP keeps the alpha of the button background shape but replaces its colour with the
        // skin colour, so rounded corners survive the tint.
        bt_ok.getBackground().setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
        bt_ok.setText(buttonText);
        dialog_layout.getBackground().setColorFilter(SkinAttribute.bgColor5, PorterDuff.Mode.SRC_ATOP);


        RelativeLayout subs_layout = vipDialog.findViewById(R.id.subs_layout);
        ImageView title_img_subs = vipDialog.findViewById(R.id.title_img_subs);
        ImageView title_img_subs2 = vipDialog.findViewById(R.id.title_img_subs2);
        ImageView title_img = vipDialog.findViewById(R.id.title_img);
        ImageView full_img = vipDialog.findViewById(R.id.full_img);
        ImageView sub_title_bg = vipDialog.findViewById(R.id.sub_title_bg);

        // The two decorative drawables are tinted with the same skin colour before being handed to
        // ImageLoader, so the artwork follows the current skin rather than the drawable's own
        // colours.
        Drawable drawable1 = activity.getResources().getDrawable(R.drawable.set_net01);
        drawable1.setColorFilter(new PorterDuffColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.DST_ATOP));
        ImageLoader.loadCroppedImage(activity, title_img_subs, null, 9, drawable1);



        Drawable drawable2 = activity.getResources().getDrawable(R.drawable.set_net02);
        drawable2.setColorFilter(new PorterDuffColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.DST_ATOP));
        ImageLoader.loadImageWithDrawable(sub_title_bg, null, drawable2);

        // The layout holds several header variants; these visibility calls leave only subs_layout
        // and the network title showing, so changing the layout ids requires updating this list.
        full_img.setVisibility(View.GONE);
        title_img_subs2.setVisibility(View.GONE);
        title_img.setVisibility(View.GONE);
        subs_layout.setVisibility(View.VISIBLE);
        vipDialog.findViewById(R.id.sub_title_note).setVisibility(View.GONE);
        vipDialog.findViewById(R.id.sub_title_exp).setVisibility(View.GONE);
        vipDialog.findViewById(R.id.sub_title_success).setVisibility(View.GONE);
        vipDialog.findViewById(R.id.set_network_title).setVisibility(View.VISIBLE);


        TextView tv_title = vipDialog.findViewById(R.id.tv_title);
        TextView tvContent = vipDialog.findViewById(R.id.tv_content);
        tv_title.setText(title);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textNormalSize);
        tv_title.setTextColor(textColor);
        tv_title.setMaxLines(2);
        tv_title.setGravity(Gravity.START);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv_title.getLayoutParams();
        // The same 18 dp margin is applied to the title and the content; the casts assume the
        // title sits in a RelativeLayout and the content in a LinearLayout, and a different parent
        // in the layout would throw ClassCastException.
        int space18 = DensityUtils.dpToPx(activity, 18.0F);//边距
        lp.leftMargin = space18;
        lp.rightMargin = space18;
        tv_title.setLayoutParams(lp);


        LinearLayout.LayoutParams tvContentParams = (LinearLayout.LayoutParams) tvContent.getLayoutParams();
        tvContentParams.leftMargin = space18;
        tvContentParams.rightMargin = space18;
        tvContent.setText(number);
        tvContent.setLayoutParams(tvContentParams);
        // The impression is logged once the views are bound, before the alive check that guards
        // show.
        trackNetworkPopupEvent("POPUPNETON_IMPRESS", null, "NETON", "","");

        // Dismisses first, then launches the settings screen, then logs the click, so the click
        // event is sent even if starting the settings activity throws.
        bt_ok.setOnClickListener(v -> {
            vipDialog.dismiss();
            activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            trackNetworkPopupEvent("POPUPNETON_CLICK", null, "NETON", "","");
        });
        // Back press or cancel dismisses only while the activity is alive; exceptions from a
        // dismiss on a dying window are swallowed.
        vipDialog.setOnCancelListener(dialog -> {
            try {
                if (!ImageLoader.isContextDestroyed(activity)) {
                    vipDialog.dismiss();
                }
            } catch (Exception e) {
            }
        });
        vipDialog.findViewById(R.id.bt_cancel).setOnClickListener(v -> {
            try {
                if (!ImageLoader.isContextDestroyed(activity)) {
                    vipDialog.dismiss();
                }
            } catch (Exception e) {
            }
        });
        // A window can be null only in unusual states, so the animation is set behind a null check
        // rather than assumed.
        if (vipDialog.getWindow() != null) {
            vipDialog.getWindow().setWindowAnimations(R.style.AnimNoExitBottom);
        }
        // Showing on a destroyed activity would fail, so show is skipped in that case and any
        // remaining exception is ignored.
        try {
            if (!ImageLoader.isContextDestroyed(activity)) {
                vipDialog.show();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Forwards to showVipAwareDialog with isVip false and returns the same Dialog, which exists
     * even when it was never shown.
     */
    public static Dialog showDialog(Activity activity, String message, String yesStr, String cancelStr,
                                   ActionCallback callback, Object content, boolean needSkin) {
        return showVipAwareDialog(activity, message, yesStr, cancelStr, callback, content, needSkin, false);
    }

    /**
     * Builds a two-button confirmation, registers it with the host through BaseActivity.setDialog
     * and returns it; on Android 11 (API 30) and later every close path hides the content view at
     * once and dismisses the window 50 ms later, while older versions dismiss immediately.
     */
    public static Dialog showVipAwareDialog(Activity activity, String message, String yesStr, String cancelStr,
                                             ActionCallback callback, Object content, boolean needSkin,
                                             boolean isVip) {

        Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        ((BaseActivity) activity).setDialog(dialog);
        setupDialogWindow(dialog, activity, R.color.black);
        dialog.setContentView(R.layout.dialog_yes_cancel_layout);
        View dialog_layout = dialog.findViewById(R.id.dialog_layout);
        emptyDialogLayout(dialog_layout);

        TextView tvShow = dialog.findViewById(R.id.tv_show);
        TextView btDone = dialog.findViewById(R.id.btn_done);
        TextView btCancel = dialog.findViewById(R.id.btn_cancel);

        tvShow.setText(message);
        btDone.setText(yesStr);
        btCancel.setText(cancelStr);

        // The cancel label gets textColor3 only when it equals the localized be_vip_later string
        // exactly; any other label keeps the layout colour.
        if (activity.getString(R.string.be_vip_later).equals(cancelStr)) {
            btCancel.setTextColor(SkinAttribute.textColor3);
        }

        if (needSkin) {
            SkinManager.getInstance().setTextColor2(btDone, SkinAttribute.textColor1);
        }

        // For VIP callers under theme types 2 or 3 all three texts switch to textColor4_w; because
        // this runs after the needSkin step, it overrides the done colour set there.
        if (isVip && (SkinManager.getInstance().getThemeType() == 2 || SkinManager.getInstance().getThemeType() == 3)) {
            int textColor4 = ContextCompat.getColor(MusicApplication.getInstance(), R.color.textColor4_w);
            tvShow.setTextColor(textColor4);
            btDone.setTextColor(textColor4);
            btCancel.setTextColor(textColor4);
        }

        // callback is invoked without a null check, so callers must pass one; it runs before the
        // dialog closes, so any dialog it opens appears while this one is still dismissing.
        btDone.setOnClickListener(v -> {
            callback.onAction(content);
            // On API 30+ the content disappears immediately and the dismissal is posted to the
            // layout's message queue with a 50 ms delay, so the window closes after one more frame
            // has been drawn without its content.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                dialog_layout.setVisibility(View.GONE);
                dialog_layout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                }, 50);
            } else {
                dialog.dismiss();
            }
        });

        // A tap on the outer layout closes the dialog without calling the callback, acting as a
        // silent cancel.
        dialog_layout.setOnClickListener((v) -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                dialog_layout.setVisibility(View.GONE);
                dialog_layout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                }, 50);
            } else {
                dialog.dismiss();
            }
        });

        // Back press uses the same hide-then-delay pattern as the buttons; dismiss does not
        // trigger this cancel listener again, so it runs once per back press.
        dialog.setOnCancelListener(dialog1 -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                dialog_layout.setVisibility(View.GONE);
                dialog_layout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                }, 50);
            } else {
                dialog.dismiss();
            }
        });

        // Only this delayed path rechecks that the activity is alive, since it may be destroyed
        // during the 50 ms wait before the posted dismissal runs.
        btCancel.setOnClickListener((v) -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                dialog_layout.setVisibility(View.GONE);
                dialog_layout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!ImageLoader.isContextDestroyed(activity)) {
                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                        }
                    }
                }, 50);
            } else {
                dialog.dismiss();
            }
        });

        if (dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(R.style.AnimNoExitBottom);
        }
        try {
            if (!ImageLoader.isContextDestroyed(activity)) {
                dialog.show();
            }
        } catch (Exception e) {
        }
        // Returned even if show was skipped for a destroyed activity, so callers holding it should
        // not assume it is visible.
        return dialog;
    }

    /**
     * Shows a save-image sheet registered on the BaseActivity host; the save button calls the
     * callback with the Integer 1 and then dismisses, while outer taps and back press only
     * dismiss, each guarded by the alive check.
     */
    public static void showSaveImageDialog(Activity activity, ActionCallback callback) {
        Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        ((BaseActivity) activity).setDialog(dialog);
        setupDialogWindow(dialog, activity, R.color.black);
        dialog.setContentView(R.layout.dialog_save_image_layout);
        View dialog_layout = dialog.findViewById(R.id.dialog_layout);
        emptyDialogLayout(dialog_layout);

        // The callback runs before the dismiss and receives 1 as its content; callback is not
        // null-checked.
        dialog.findViewById(R.id.save_btn).setOnClickListener((v) -> {
            callback.onAction(1);
            try {
                if (!ImageLoader.isContextDestroyed(activity)) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
            }
        });

        // A tap on the outer layout closes the sheet without notifying the callback.
        dialog_layout.setOnClickListener((v) -> {
            try {
                if (!ImageLoader.isContextDestroyed(activity)) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
            }
        });

        dialog.setOnCancelListener(dialog1 -> {
            try {
                if (!ImageLoader.isContextDestroyed(activity)) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
            }
        });
        if (dialog.getWindow() != null)
            dialog.getWindow().setWindowAnimations(R.style.AnimNoExitBottom);
        try {
            if (!ImageLoader.isContextDestroyed(activity)) {
                dialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Decides whether to show the reward or VIP guide fragment and, if so, records the time and
     * shows it under tag vip_guide_main; a long chain of early returns covers crashed sessions,
     * destroyed or non-fragment activities, excluded screens, ads on screen, an existing guide,
     * missing consent or permissions, subscribers and the display interval.
     */
    public static void showVipGuideDialog(Activity activity) {
        // Once AppFlags.crashReported is set, the guide is never shown for the rest of the
        // process.
        if (AppFlags.crashReported) {
            return;
        }
        if (ImageLoader.isContextDestroyed(activity)) return;
        // Only a FragmentActivity has the support FragmentManager needed to show and look up the
        // guide fragment, so any other activity returns here.
        FragmentManager fm = activity instanceof FragmentActivity
                ? ((FragmentActivity) activity).getSupportFragmentManager()
                : null;
        if (fm == null) return;

        // Guide, controller and lock screens never host this guide.
        if (activity instanceof ControllerActivity ||
                activity instanceof NewGuidePageActivity ||
                activity instanceof LockActivity ||
                activity instanceof LockRecommendActivity) {
            return;
        }
        if (AppAdUtils.getInstance().isAdShowing()) {
            return;
        }
        // The tag lookup prevents a second guide fragment while one is already attached to this
        // FragmentManager.
        Fragment existing = fm.findFragmentByTag("vip_guide_main");
        if (existing != null) return;
        // On the player cover screen the guide additionally waits until the
        // private_policy_and_eula preference is true and no required permission is missing.
        if(activity instanceof MusicPlayerCoverActivity){
            if(!PreferenceUtils.getBoolean("private_policy_and_eula",false)){
                return;
            }
            if(PermissionUtils.getMissingPermissions(activity,false).size()>0) return;
        }

        // Subscribers never see this guide.
        if (UserManager.getInstance().hasSubscription()) return;

        // Holds the last display time in epoch milliseconds; 0 means the guide has never been
        // scheduled.
        long shown = PreferenceUtils.getLong("main_guide_watch_reward_time2", 0L);
        long firstDelay = RewardAdConfigManager.getInstance().getFirstDisplayDelay();
        // With a positive first delay, the very first call only stamps the current time and
        // returns, starting the delay clock; with firstDelay 0 nothing is stamped and the interval
        // check below passes at once because now minus 0 is far larger than 0.
        if (shown == 0 && firstDelay > 0) {
            PreferenceUtils.putLong("main_guide_watch_reward_time2", System.currentTimeMillis());
            return;
        }

        boolean mainGuideFirstDisplay = PreferenceUtils.getBoolean("main_guide_first_display", true);
        // Before the first display the wait is firstDelay seconds times 1000, for example 30 gives
        // 30000 ms; afterwards getInterval is treated as hours, for example 2 times 3.6E06 gives
        // 7200000 ms.
        float interval = mainGuideFirstDisplay ? (firstDelay * 1000L) : RewardAdConfigManager.getInstance().getInterval() * 3.6E06F;
        // Only a difference strictly between 0 and the interval blocks; for example a stamp at
        // 10:00:00 with a 30 s first delay blocks a call at 10:00:20 (20000 < 30000) but not one
        // at 10:00:31, and a clock set backwards (negative difference) never blocks.
        long timeDifference = System.currentTimeMillis() - shown;
        if (timeDifference > 0 && timeDifference < interval) return;

        String strWatchNow = null;
        // Scene 14 is the default guide; when rewarded interstitials come first the scene becomes
        // 15 and the main button text stays null, otherwise it is the localized watch_now label.
        int sceneType = 14;
        boolean isAdGuide = RewardAdConfigManager.getInstance().isRewardedInterstitialFirst();
        if (isAdGuide) {
            sceneType = 15;
        } else {
            strWatchNow = activity.getResources().getString(R.string.watch_now);
        }

        // The first-display flag is cleared and the time stamped before the fragment is shown, so
        // the next interval counts from this attempt even if showing fails.
        PreferenceUtils.putBoolean("main_guide_first_display", false);
        PreferenceUtils.putLong("main_guide_watch_reward_time2", System.currentTimeMillis());
        VIPGuideDialogFragment.newInstance(sceneType)
                .setTitle(activity.getResources().getString(R.string.adcoins_free_mode_default_title))
                .setMainButton(strWatchNow, fragment -> {
                    String space;
                    String btnEvent;
                    if (isAdGuide) {
                        if (RewardAdConfigManager.getInstance().isPopupSpaceAllowed()) {
                            space = "lite-popup-rewarded";
                        } else {
                            space = "lite-scene-guide-rewarded";
                        }
                        btnEvent = "SUREADCTAGUIDE_CLICK";
                    } else {
                        space = "lite-scene-guide-rewarded";
                        btnEvent = "SUREVICTAGUIDE_CLICK";
                    }
                    EvlTracker.getInstance().reportClick(btnEvent);
                    RewardAdManager2.getInstance().requestRewardedAd(activity, space, null, 14);
                })
                .setCloseListener(fragment -> {
                    String btnEvent = isAdGuide ? "SUREADCLOGUIDE_CLICK" : "SUREVICLOGUIDE_CLICK";
                    EvlTracker.getInstance().reportClick(btnEvent);
                })
                .showInActivity(activity, "vip_guide_main");
        // The impression id is chosen by the same isAdGuide flag and reported right after
        // showInActivity is called.
        String impressId = isAdGuide ? "SUREADGUIDE_IMPRESS" : "SUREVIGUIDE_IMPRESS";
        EvlTracker.getInstance().reportImpress(impressId);
    }

    /**
     * Shows a bottom action sheet for a user profile and returns it; share is always offered,
     * while report and block appear only when isMy is false, and each of those closes the sheet,
     * requires login and then asks for confirmation through showFullYesCancelDialog before posting
     * a LiveEventBus message that listeners elsewhere act on.
     */
    public static Dialog showOtherProfileDialog(Activity activity, ShareCallbackManager shareCallbackManager, User user,
                                                boolean isMy, boolean isFriend,
                                                FullscreenDialogHolder fullscreenDialogHolder) {
        // 创建底部动作面板对话框
        Dialog bottomSheetDialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        // Window setup here comes from LoginDialogHelper rather than the setupDialogWindow in this
        // class.
        LoginDialogHelper.setupDialogWindow(bottomSheetDialog, activity, R.color.black);
        bottomSheetDialog.setContentView(R.layout.dialog_comment_other_profile_layout);
        View dialog_layout = bottomSheetDialog.findViewById(R.id.dialog_content_layout);
        SkinManager.getInstance().applyBackgroundColor(dialog_layout);

        // 隐藏转赠币功能
        bottomSheetDialog.findViewById(R.id.transfer_coins_tx).setVisibility(View.GONE);

        // 背景点击关闭对话框
        bottomSheetDialog.findViewById(R.id.layout).setOnClickListener(v -> bottomSheetDialog.dismiss());

        // 与朋友分享链接
        bottomSheetDialog.findViewById(R.id.share_with_friends_tx).setOnClickListener(v -> {
            // isQuickClick drops rapid repeat taps so one tap cannot open several share dialogs.
            if (AppUtils2.isQuickClick()) {
                return;
            }
            ShareDialogs.shareUser(activity, shareCallbackManager, user, isMy, null, null);
        });

        // 非本人资料时，显示举报/屏蔽功能
        if (!isMy) {
            TextView reportButton = bottomSheetDialog.findViewById(R.id.tv_report);
            TextView blockButton = bottomSheetDialog.findViewById(R.id.tv_block);
            reportButton.setVisibility(View.VISIBLE);
            blockButton.setVisibility(View.VISIBLE);

            // 根据屏蔽状态更新阻止按钮文本
            if (isFriend) {
                // When isFriend is true the button and its confirmation use the unblock strings;
                // otherwise they use the block strings.
                blockButton.setText(activity.getResources().getString(R.string.unblock));
            } else {
                blockButton.setText(activity.getResources().getString(R.string.block));
            }

            // 举报按钮：点击触发举报确认
            reportButton.setOnClickListener(v -> {
                if (AppUtils2.isQuickClick()) {
                    return;
                }
                // The sheet closes before the login check, so a logged-out user sees the login
                // dialog in its place rather than on top of it.
                bottomSheetDialog.dismiss();

                // 未登录用户需先登录
                if (!UserManager.getInstance().isLoggedIn()) {
                    LoginDialogHelper.showLoginDialog(activity);
                    return;
                }

                // 显示举报确认对话框
                showFullYesCancelDialog(activity,
                        activity.getResources().getString(R.string.report_user_sure),
                        activity.getResources().getString(R.string.yes),
                        activity.getResources().getString(R.string.cancel),
                        new ActionCallback() {
                            @Override
                            public void onAction(Object content) {
                                // Posting to the notification_report_user channel is the only
                                // effect of confirming; the dialog itself performs no report, and
                                // the payload is the channel name itself.
                                LiveEventBus.get("notification_report_user").post("notification_report_user");
                            }
                        }, null, null, false, true, false, false);
            });

            // 屏蔽/解除屏蔽按钮：点击触发对应操作
            blockButton.setOnClickListener(v -> {
                if (AppUtils2.isQuickClick()) {
                    return;
                }
                bottomSheetDialog.dismiss();

                // 未登录用户需先登录
                if (!UserManager.getInstance().isLoggedIn()) {
                    LoginDialogHelper.showLoginDialog(activity);
                    return;
                }

                // 根据屏蔽状态显示对应确认对话框
                String confirmMessage;
                if (isFriend) {
                    confirmMessage = activity.getResources().getString(R.string.unblock_user_sure);
                } else {
                    confirmMessage = activity.getResources().getString(R.string.block_user_sure);
                }

                // The flags give a default done colour, outer-tap close enabled, no red yes button
                // and close actions allowed; cancelCallback is null, so declining or tapping
                // outside does nothing beyond closing.
                showFullYesCancelDialog(activity,
                        confirmMessage,
                        activity.getResources().getString(R.string.yes),
                        activity.getResources().getString(R.string.cancel),
                        new ActionCallback() {
                            @Override
                            public void onAction(Object content) {
                                // Confirming posts to notification_block_user whether the action
                                // is block or unblock, so subscribers must read the current state
                                // themselves to know which one was confirmed.
                                LiveEventBus.get("notification_block_user").post("notification_block_user");
                            }
                        }, null, null, false, true, false, false);
            });
        }

        // 对话框取消事件处理
        bottomSheetDialog.setOnCancelListener(dialog -> {
            try {
                if (!ImageLoader.isContextDestroyed(activity)) {
                    bottomSheetDialog.dismiss();
                }
            } catch (Exception e) {
            }
        });

        // 对话框显示动画设置
        if (bottomSheetDialog.getWindow() != null) {
            // Show sits inside the window null check, so a null window means the sheet is never
            // shown yet still returned to the caller.
            bottomSheetDialog.getWindow().setWindowAnimations(R.style.AnimBottom);
            try {
                if (!ImageLoader.isContextDestroyed(activity)) {
                    bottomSheetDialog.show();
                }
            } catch (Exception e) {
            }
        }

        return bottomSheetDialog;
    }

    /**
     * Shows a centred short toast with a custom view; the layout's layouBg background must be a
     * GradientDrawable or the cast throws ClassCastException.
     */
    public static void showPlaylistCreatedToast(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.toast_playlist_create_successfuly,
                null);

        View layouBg = layout.findViewById(R.id.layouBg);

        GradientDrawable myGrad = (GradientDrawable) layouBg.getBackground();
        // Fill and stroke use the same colour and the stroke width is 0, so no visible border is
        // drawn.
        myGrad.setColor(context.getResources().getColor(R.color.color_95000000));
        myGrad.setStroke(0, context.getResources().getColor(R.color.color_95000000));
        layouBg.setBackground(myGrad);

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        try {
            // The alive check also applies to a plain Context; show is skipped when it reports the
            // context destroyed.
            if (!ImageLoader.isContextDestroyed(context)) toast.show();
        } catch (Exception e) {

        }
    }

    /**
     * Receives a result code and text; every call in this class passes 0 and null, so
     * implementations can treat the call as a plain closed notification.
     */
    public interface ResultCallback {
        void onResult(int resultCode, String res);
    }

    /**
     * A lighter confirmation that is not registered with BaseActivity, so any Activity works; done
     * runs the callback and dismisses, while outer taps and back press dismiss directly and only
     * the cancel button checks that the activity is alive.
     */
    public static void showSimpleConfirmDialog(Activity activity, String message, ActionCallback callback, Object content) {
        Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        setupDialogWindow(dialog, activity, R.color.black);
        dialog.setContentView(R.layout.dialog_yes_cancel_layout);
        View dialog_layout = dialog.findViewById(R.id.dialog_layout);
        TextView tvShow = dialog.findViewById(R.id.tv_show);
        tvShow.setText(message);
        TextView btDone = dialog.findViewById(R.id.btn_done);
        btDone.setText(activity.getString(R.string.yes));
        TextView btCancel = dialog.findViewById(R.id.btn_cancel);
        btCancel.setText(activity.getString(R.string.cancel));
        dialog.findViewById(R.id.btn_done).setOnClickListener(v -> {
            // callback is called without a null check and before the dialog closes.
            callback.onAction(content);
            dialog.dismiss();
        });
        dialog_layout.setOnClickListener((v) -> {
            dialog.dismiss();
        });

        dialog.setOnCancelListener(dialog1 -> dialog.dismiss());
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            try {
                if (!ImageLoader.isContextDestroyed(activity)) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
            }
        });
        if (dialog.getWindow() != null)
            dialog.getWindow().setWindowAnimations(R.style.AnimNoExitBottom);
        try {
            if (!ImageLoader.isContextDestroyed(activity)) {
                dialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Forwards with isDownload false and no dismiss listener, so no download analytics are sent.
     */
    public static void showNotVipDialog(Activity activity, String message, int playSource) {
        showNotVipDialogDetailed(activity, message, playSource, false, null);
    }

    /**
     * Returns early for a destroyed activity, then shows the not-VIP prompt whose subscribe button
     * closes it and opens the subscribe scene 0; impression and click events are sent only when
     * isDownload is true.
     */
    public static void showNotVipDialogDetailed(Activity activity, String message, int playSource, boolean isDownload, DialogInterface.OnDismissListener dismissListener) {
        if (ImageLoader.isContextDestroyed(activity)) return;
        Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        setupDialogWindow(dialog, activity, R.color.black);
        dialog.setContentView(R.layout.not_vip_dialog);

        View dialog_layout = dialog.findViewById(R.id.dialog_layout);
        SkinManager.getInstance().applyBackgroundColor(dialog_layout);

        TextView tvShow = dialog.findViewById(R.id.tv_show);
        tvShow.setText(message);
        String sureText = activity.getResources().getString(R.string.subscribe_now);
        Button btn = dialog.findViewById(R.id.btnSubNow);
        btn.setText(sureText);
        btn.setOnClickListener(v -> {
            dialog.dismiss();
            EvtData click_data = new EvtData();
            // The keyword joins the message and the button label with no separator, so message X
            // and label Subscribe now give XSubscribe now.
            click_data.setKeyword(message + sureText);
            if (isDownload) {
                EvlEvent evl_download_popup_click = new EvlEvent();
                evl_download_popup_click.setEvtID("DOWNLOADSUBPOPUP_CLICK");
                evl_download_popup_click.setEvtCat("ACT");
                evl_download_popup_click.setEvtTrigger("CLICK");
                evl_download_popup_click.setEvtData(click_data);
                EvlTracker.getInstance().sendEvent(evl_download_popup_click);
            }
            // The subscribe scene opens after the dialog is dismissed, so the dismiss listener has
            // already run by this point.
            SubscriptionManager2.openSubscribeScene(activity, 0);
        });
        // Cancel has no alive check and no analytics; the layout registers no outer-tap handler,
        // so back press is the only other way to close.
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });
        if (dialog.getWindow() != null)
            dialog.getWindow().setWindowAnimations(R.style.AnimNoExitBottom);
        // The dismiss listener fires for every close, including the subscribe path, so callers
        // cannot tell from it which button was used.
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        // The download impression is logged before the alive check on show, with the same keyword
        // as the click event.
        if (isDownload) {
            EvtData monitor_data = new EvtData();
            monitor_data.setKeyword(message + sureText);

            EvlEvent evl_download_popup_impress = new EvlEvent();
            evl_download_popup_impress.setEvtID("DOWNLOADSUBPOPUP_IMPRESS");
            evl_download_popup_impress.setEvtCat("ACT");
            evl_download_popup_impress.setEvtTrigger("IMPRESS");
            evl_download_popup_impress.setEvtData(monitor_data);
            EvlTracker.getInstance().sendEvent(evl_download_popup_impress);
        }

        try {
            if (!ImageLoader.isContextDestroyed(activity)) {
                dialog.show();
            }
        } catch (Exception e) {
        }
    }
    /**
     * General yes or cancel dialog: yes runs callback then closes; the cancel button always closes
     * and then runs cancelCallback; emptyClickClose adds outer-tap and back-press close, and
     * disableCloseAction stops cancelCallback on just those two paths.
     */
    public static Dialog showFullYesCancelDialog(Activity activity, String message, String yesBtnStr, String cancelBtnStr, ActionCallback callback, ActionCallback cancelCallback, Object content,
                                                  boolean setBtnDoneWhiteColor, boolean emptyClickClose, boolean yesBtnColorRed, boolean disableCloseAction) {
        Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        setupDialogWindow(dialog, activity, R.color.black);
        dialog.setContentView(R.layout.dialog_yes_cancel_layout);
        View dialog_layout = dialog.findViewById(R.id.dialog_layout);
        emptyDialogLayout(dialog_layout);
        TextView tvShow = dialog.findViewById(R.id.tv_show);
        tvShow.setText(message);
        TextView btDone = dialog.findViewById(R.id.btn_done);
        btDone.setText(yesBtnStr);
        // Both colour flags may be set; red is applied after the skin colour, so red wins.
        if (setBtnDoneWhiteColor) {
            SkinManager.getInstance().setTextColor2(btDone, SkinAttribute.textColor1);
        }
        if (yesBtnColorRed) {
            btDone.setTextColor(activity.getResources().getColor(R.color.dialog_red_yes));
        }
        TextView btCancel = dialog.findViewById(R.id.btn_cancel);
        btCancel.setText(cancelBtnStr);
        dialog.findViewById(R.id.btn_done).setOnClickListener(v -> {
            if (callback != null) {
                callback.onAction(content);
            }
            dialog.dismiss();
        });
        // Without emptyClickClose neither handler below is installed, so back press closes the
        // dialog by the default cancel behaviour and cancelCallback is not called.
        if (emptyClickClose) {
            dialog_layout.setOnClickListener((v) -> {
                dialog.dismiss();
                // With disableCloseAction true, an outer tap closes silently while the cancel
                // button still reports to cancelCallback.
                if (cancelCallback != null && !disableCloseAction) {
                    cancelCallback.onAction(content);
                }
            });
            // dismiss does not re-enter this cancel listener, so cancelCallback runs at most once
            // per back press.
            dialog.setOnCancelListener(dialog1 -> {
                try {
                    if (!ImageLoader.isContextDestroyed(activity)) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {

                }
                if (cancelCallback != null && !disableCloseAction) {
                    cancelCallback.onAction(content);
                }
            });
        }
        // Here the dismiss has no alive check, and cancelCallback runs after the dialog closes
        // regardless of disableCloseAction.
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            dialog.dismiss();
            if (cancelCallback != null) {
                cancelCallback.onAction(content);
            }
        });
        if (dialog.getWindow() != null)
            dialog.getWindow().setWindowAnimations(R.style.AnimNoExitBottom);
        try {
            if (!ImageLoader.isContextDestroyed(activity)) {
                dialog.show();
            }
        } catch (Exception e) {
        }
        // Returned whether or not show ran, so callers can close it later.
        return dialog;
    }

    public static void emptyDialogLayout(View layout) {
    }

    /**
     * Adds FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS when the dialog has a window, so the window draws its
     * own status and navigation bar backgrounds; any exception is swallowed, so setup never stops
     * a dialog from being built.
     */
    public static void setupDialogWindow(Dialog dialog, Activity activity, int color) {
        try {
            Window window = dialog.getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        } catch (Exception e) {

        }
    }
    /**
     * Same toast construction as showPlaylistCreatedToast, using the toast_image_save layout,
     * which must also hold a GradientDrawable background on layouBg.
     */
    public static void showImageSavedToast(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.toast_image_save, null);

        View layouBg = layout.findViewById(R.id.layouBg);
        GradientDrawable myGrad = (GradientDrawable) layouBg.getBackground();
        myGrad.setColor(context.getResources().getColor(R.color.color_95000000));
        myGrad.setStroke(0, context.getResources().getColor(R.color.color_95000000));
        layouBg.setBackground(myGrad);

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        try {
            if (!ImageLoader.isContextDestroyed(context)) toast.show();
        } catch (Exception e) {

        }
    }

    /**
     * Shows a local-music options sheet with display-files, sort and manage entries; each entry
     * closes the sheet and then calls its listener with a null View, so listeners must not rely on
     * the View argument; the sort entry is hidden when sortListener is null, and no window
     * animation is set.
     */
    public static void showLocalMusicOperationDialog(Activity activity, View.OnClickListener displayFilesListener, View.OnClickListener sortListener, View.OnClickListener manageListener) {
        // 创建设置全屏样式的对话框
        Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        
        // 配置对话框窗口属性
        LoginDialogHelper.setupDialogWindow(dialog, activity, R.color.black);
        
        // 设置对话框布局
        dialog.setContentView(R.layout.local_music_operation_dialog);

        // 获取对话框视图
        View dialog_layout = dialog.findViewById(R.id.blur_dialog_view);
        View rootView = dialog.findViewById(R.id.layoutfilter);

        SkinManager.getInstance().applyBackgroundColor(rootView);

        // 设置"显示文件"按钮的点击事件
        View displayFilesLayout = dialog.findViewById(R.id.fl_display_files);
        // Dismisses only while the activity is alive, then calls the display-files listener when
        // one was given.
        displayFilesLayout.setOnClickListener(v -> {
            try {
                // 如果Activity未销毁，则关闭对话框
                if (!ImageLoader.isContextDestroyed(activity)) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
            }
            // 执行传入的点击监听器
            if (displayFilesListener != null) {
                displayFilesListener.onClick(null);
            }
        });

        // 设置排序按钮点击事件（可选）
        View sortLayout = dialog.findViewById(R.id.fl_sort);
        // dismissAndClickListener calls its listener without a null check, which is why it is only
        // reached inside this non-null branch.
        if (sortListener != null) {
            sortLayout.setOnClickListener(v -> {
                dismissAndClickListener(activity, dialog, sortListener, v);
            });
        } else {
            // 如果没有排序功能，隐藏该按钮
            sortLayout.setVisibility(View.GONE);
        }

        // 设置管理按钮点击事件
        View layout3 = dialog.findViewById(R.id.fl_manage);
        // Routes through dismissAndNotifyListener, whose dismiss has no alive check, and tolerates
        // a null manageListener.
        layout3.setOnClickListener(v -> {
            dismissAndNotifyListener(dialog, manageListener, v);
        });

        // 点击对话框外部关闭
        dialog_layout.setOnClickListener(v -> {
            try {
                if (!ImageLoader.isContextDestroyed(activity)) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
            }
        });
        
        // 显示对话框
        try {
            if (!ImageLoader.isContextDestroyed(activity)) {
                dialog.show();
            }
        } catch (Exception e) {
        }
    }

    // 关闭对话框并执行点击监听器
    private static void dismissAndClickListener(Activity activity, Dialog dialog, View.OnClickListener listener, View v) {
        try {
            if (!ImageLoader.isContextDestroyed(activity)) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
        // The listener receives null instead of the clicked view v, matching the other entries of
        // the sheet.
        listener.onClick(null);
    }

    // 关闭对话框并通知监听器
    private static void dismissAndNotifyListener(Dialog dialog, View.OnClickListener listener, View v) {
        // Dismisses without checking that the activity is alive, unlike dismissAndClickListener.
        dialog.dismiss();
        if (listener != null) {
            listener.onClick(null);
        }
    }

    /**
     * Translucent yes or cancel dialog; yes runs callback and closes, while the outer layout, back
     * press and the cancel button each close and then run cancelCallback, so every way of
     * declining reports once.
     */
    public static void showTranslucentYesCancelDialog(Activity activity, String message, String yesBtnStr, String cancelBtnStr, ActionCallback callback, ActionCallback cancelCallback, Object content, boolean setBtnDoneWhiteColor) {
        Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        setupDialogWindow(dialog, activity, R.color.black);
        dialog.setContentView(R.layout.dialog_translucency_yes_cancel_layout);

        View dialog_layout = dialog.findViewById(R.id.dialog_layout);
        emptyDialogLayout(dialog_layout);

        TextView tvShow = dialog.findViewById(R.id.tv_show);
        tvShow.setText(message);

        TextView btDone = dialog.findViewById(R.id.btn_done);
        btDone.setText(yesBtnStr);
        if (setBtnDoneWhiteColor) {
            SkinManager.getInstance().setTextColor2(btDone, SkinAttribute.textColor1);
        }
        TextView btCancel = dialog.findViewById(R.id.btn_cancel);
        btCancel.setText(cancelBtnStr);

        // The empty listener makes the message view clickable, so taps on it are consumed there
        // and do not reach a parent's click listener that would close the dialog.
        tvShow.setOnClickListener(v -> {
        });

        dialog.findViewById(R.id.btn_done).setOnClickListener(v -> {
            if (callback != null) {
                callback.onAction(content);
            }
            try {
                if (!ImageLoader.isContextDestroyed(activity)) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
            }
        });

        // Here the dismiss precedes cancelCallback without an alive check, while the back and
        // cancel-button paths do check.
        dialog_layout.setOnClickListener((v) -> {
            dialog.dismiss();
            if (cancelCallback != null) {
                cancelCallback.onAction(content);
            }
        });

        dialog.setOnCancelListener(dialog1 -> {
            try {
                if (!ImageLoader.isContextDestroyed(activity)) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
            }
            if (cancelCallback != null) {
                cancelCallback.onAction(content);
            }
        });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            try {
                if (!ImageLoader.isContextDestroyed(activity)) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
            }
            if (cancelCallback != null) {
                cancelCallback.onAction(content);
            }
        });

        if (dialog.getWindow() != null)
            dialog.getWindow().setWindowAnimations(R.style.AnimNoExitBottom);
        try {
            if (!ImageLoader.isContextDestroyed(activity)) {
                dialog.show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * One-button translucent notice whose callbacks always receive null; OK runs callback and
     * closes, back press runs cancelCallback before closing, and the dialog is returned even if
     * not shown.
     */
    public static Dialog showTranslucentOkDialog(Activity activity, String message, ActionCallback callback, ActionCallback cancelCallback) {
        Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        setupDialogWindow(dialog, activity, R.color.black);
        dialog.setContentView(R.layout.dialog_translucency_ok_layout);

        View dialog_layout = dialog.findViewById(R.id.dialog_layout);
        emptyDialogLayout(dialog_layout);

        // Clearing both layout listeners leaves outer taps with no action, so only OK and back
        // press close this dialog.
        dialog.findViewById(R.id.dialog_layout).setOnClickListener(null);
        dialog.findViewById(R.id.dialog_content_layout).setOnClickListener(null);
        dialog.setOnCancelListener(dialog1 -> {
            if (cancelCallback != null) {
                cancelCallback.onAction(null);
            }
            dialog.dismiss();
        });

        TextView tvShow = dialog.findViewById(R.id.tv_show);
        tvShow.setText(message);

        dialog.findViewById(R.id.btn_done).setOnClickListener(v -> {
            if (callback != null) {
                callback.onAction(null);
            }
            try {
                if (!ImageLoader.isContextDestroyed(activity)) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
            }
        });

        if (dialog.getWindow() != null)
            dialog.getWindow().setWindowAnimations(R.style.AnimNoExitBottom);
        try {
            if (!ImageLoader.isContextDestroyed(activity)) {
                dialog.show();
            }
        } catch (Exception e) {
        }
        return dialog;
    }

    /**
     * Uses the caller's playSource with no dismiss listener, custom texts or observer; returns
     * whether the popup was shown.
     */
    public static boolean showSubscriptionPopupDefault(Activity activity, int listenSceneType, int playSource, Item item) {
        return showSubscriptionPopupCore(activity, listenSceneType, playSource, item, null, null, null, null);
    }

    /**
     * Passes -99 as playSource, so any full subscription page this path opens receives -99; the
     * message and title feed scenes 2 and 19.
     */
    public static boolean showSubscriptionPopupWithDismiss(Activity activity, int listenSceneType, Item item, VIPGuideDialogFragment.DismissListener dismissListener, String message, String title) {
        return showSubscriptionPopupCore(activity, listenSceneType, -99, item, dismissListener, message, title, null);
    }

    /**
     * Runs guard checks, maps listenSceneType to texts, fragment scene, reward strategy and event
     * ids, then shows a VIPGuideDialogFragment; returns false on every guard or redirect and
     * otherwise whether showFromActivity reported the fragment shown.
     */
    private static boolean showSubscriptionPopupCore(Activity activity, int listenSceneType, int playSource, Item item, VIPGuideDialogFragment.DismissListener dismissListener, String message, String title, Observer<Boolean> observer) {
        FragmentManager fm = activity instanceof FragmentActivity
                ? ((FragmentActivity) activity).getSupportFragmentManager()
                : null;
        // A destroyed activity or one without a support FragmentManager cannot host the fragment.
        if (ImageLoader.isContextDestroyed(activity) || fm == null) {
            return false;
        }
        if (!MusicApplication.getInstance().isInForeground()) {
            return false;
        }
        // Unlike the VIP guide, NewGuidePageActivity is not excluded here.
        if (activity instanceof ControllerActivity || activity instanceof LockActivity || activity instanceof LockRecommendActivity) {
            return false;
        }
        // While another ad is on screen, only scenes 3 and 19 may still show this popup.
        if (AppAdUtils.getInstance().isAdShowing() && listenSceneType != 3 && listenSceneType != 19) {
            return false;
        }
        // When reward ads are not enabled the popup is skipped in favour of the full subscription
        // page; the dismiss listener is notified at once since no fragment will call it.
        if (!RewardAdConfigManager.getInstance().isRewardAdShown()) {
            NavigationUtils.openSubscriptionPage(activity, listenSceneType, playSource);
            if (dismissListener != null) dismissListener.onDismiss();
            return false;
        }
        String sourceID = null;
        String sourceType = null;
        // Only Music and Col items supply an id and a type for analytics; any other item or null
        // leaves both null in the events.
        if (item instanceof Music) {
            Music music = (Music) item;
            sourceID = music.getItemID();
            sourceType = "MUSIC";
        } else if (item instanceof Col) {
            Col col = (Col) item;
            sourceID = col.getItemID();
            sourceType = "COL";
        }

        new StringBuilder().append("itemID = ").append(sourceID).append(", itemType = ").append(sourceType);

        // Scene 3 remains for scene 1 without a strategy or for subscribers, and for scenes 2, 5
        // and 6; the other branches set 4 or a strategy scene from 16 to 19.
        int sceneType = 3;
        String strTitle = null;
        String strContent = null;

        String popup_x_event_id = null;
        String popup_vip_button_event = null;
        String popup_module_event_id = null;
        String popup_impress_event_id = null;
        RewardAdMoreScenesStrategie strategy = null;
        // Subscription state is read once here for scenes 2, 17 and 19 and for the button text,
        // while scenes 1 and 3 query it again inside their cases.
        boolean vip = UserManager.getInstance().hasActiveSubscription();
        switch (listenSceneType) {
            // Non-subscribers get the reward variant only when a clickSubscriptionSong strategy
            // exists, which sets scene 16 and the close-event id; without one the scene stays 3
            // and no close event is logged.
            case 1:
                strTitle = activity.getResources().getString(R.string.popupsubc_tp);
                if (!UserManager.getInstance().hasActiveSubscription()) {
                    strContent = activity.getResources().getString(R.string.popupsubt_tp);
                    strategy = RewardAdConfigManager.getInstance().getMoreScenesStrategy("clickSubscriptionSong");
                    if (strategy != null) {
                        sceneType = 16;
                        popup_impress_event_id = "POPUPVI_TP_IMPRESS";
                        popup_module_event_id = "POPUPVI_TPW_CLICK";
                        popup_vip_button_event = "POPUPVI_TPS_CLICK";
                        popup_x_event_id = "POPUPVI_TPC_CLICK";
                    } else {
                        popup_impress_event_id = "POPUPSUB_TP_IMPRESS";
                        popup_module_event_id = "POPUPSUB_TPW_CLICK";
                        popup_vip_button_event = "POPUPSUB_TPS_CLICK";
                    }
                } else {
                    strContent = activity.getResources().getString(R.string.popupsubt_tpo);
                    popup_impress_event_id = "POPUPRE_TP_IMPRESS";
                    popup_module_event_id = "POPUPRE_TPR_CLICK";
                    popup_vip_button_event = "POPUPRE_TPS_CLICK";
                }
                break;
            // The title is the caller's message when non-empty, otherwise the localized default;
            // both subscriber and non-subscriber branches keep scene 3.
            case 2:
                strTitle = TextUtils.isEmpty(message) ? activity.getResources().getString(R.string.popupsubt_tp) : message;
                if (vip) {
                    strContent = activity.getResources().getString(R.string.popupsubt_atpo);
                    popup_impress_event_id = "POPUPRE_TPP_IMPRESS";
                    popup_module_event_id = "POPUPRE_TPPR_CLICK";
                    popup_vip_button_event = "POPUPRE_TPPS_CLICK";
                } else {
                    strContent = activity.getResources().getString(R.string.popupsubt_atp);
                    popup_impress_event_id = "POPUPSUB_TPP_IMPRESS";
                    popup_module_event_id = "POPUPSUB_TPPW_CLICK";
                    popup_vip_button_event = "POPUPSUB_TPPS_CLICK";
                }
                break;
            // Subscribers get scene 4; non-subscribers get scene 17 when a
            // downloadSubscriptionSong strategy exists, otherwise scene 4.
            case 3:
                strTitle = activity.getResources().getString(R.string.popupsubc_td);
                if (UserManager.getInstance().hasActiveSubscription()) {
                    strContent = activity.getResources().getString(R.string.popupsubt_tdo);
                    sceneType = 4;
                    popup_impress_event_id = "POPUPRE_TD_IMPRESS";
                    popup_module_event_id = "POPUPRE_TDR_CLICK";
                    popup_vip_button_event = "POPUPRE_TDS_CLICK";
                } else {
                    strContent = activity.getResources().getString(R.string.popupsubt_td);
                    strategy = RewardAdConfigManager.getInstance().getMoreScenesStrategy("downloadSubscriptionSong");
                    if (strategy != null) {
                        sceneType = 17;
                        popup_impress_event_id = "POPUPVI_TD_IMPRESS";
                        popup_module_event_id = "POPUPVI_TDW_CLICK";
                        popup_vip_button_event = "POPUPVI_TDS_CLICK";
                        popup_x_event_id = "POPUPVI_TDC_CLICK";
                    } else {
                        sceneType = 4;
                        popup_impress_event_id = "POPUPSUB_TD_IMPRESS";
                        popup_module_event_id = "POPUPSUB_TDW_CLICK";
                        popup_vip_button_event = "POPUPSUB_TDS_CLICK";
                    }
                }
                break;
            case 5:
                strContent = activity.getResources().getString(R.string.popupsubt_ap);
                strTitle = activity.getResources().getString(R.string.popupsubc_ap);
                popup_impress_event_id = "POPUPSUB_AP_IMPRESS";
                popup_module_event_id = "POPUPSUB_APW_CLICK";
                popup_vip_button_event = "POPUPSUB_APS_CLICK";
                break;
            case 6:
                strContent = activity.getResources().getString(R.string.popupsubt_pp);
                strTitle = activity.getResources().getString(R.string.popupsubc_pp);
                popup_impress_event_id = "POPUPSUB_PP_IMPRESS";
                popup_module_event_id = "POPUPSUB_PPW_CLICK";
                popup_vip_button_event = "POPUPSUB_PPS_CLICK";
                break;
            // Mirrors scene 3 with the excessFreeDownloadForSpecialCp strategy, which yields scene
            // 19 when present and 4 otherwise.
            case 17:
                strTitle = activity.getResources().getString(R.string.popupsubc_std);
                if (vip) {
                    strContent = activity.getResources().getString(R.string.popupsubt_stdo);
                    sceneType = 4;
                    popup_impress_event_id = "POPUPRE_TDS_IMPRESS";
                    popup_module_event_id = "POPUPRE_TDSR_CLICK";
                    popup_vip_button_event = "POPUPRE_TDSS_CLICK";
                } else {
                    strContent = activity.getResources().getString(R.string.popupsubt_std);
                    strategy = RewardAdConfigManager.getInstance().getMoreScenesStrategy("excessFreeDownloadForSpecialCp");
                    if (strategy != null) {
                        sceneType = 19;
                        popup_impress_event_id = "POPUPVI_STD_IMPRESS";
                        popup_module_event_id = "POPUPVI_STDW_CLICK";
                        popup_vip_button_event = "POPUPVI_STDS_CLICK";
                        popup_x_event_id = "POPUPVI_STDC_CLICK";
                    } else {
                        sceneType = 4;
                        popup_impress_event_id = "POPUPSUB_STD_IMPRESS";
                        popup_module_event_id = "POPUPSUB_STDW_CLICK";
                        popup_vip_button_event = "POPUPSUB_STDS_CLICK";
                    }
                }
                break;
            // The heading is the caller's message, and for non-subscribers the body is the
            // caller's title argument; a downloadSomeSubscriptionSong strategy gives scene 18,
            // otherwise scene 4.
            case 19:
                strTitle = message;
                if (vip) {
                    strContent = activity.getResources().getString(R.string.popupsubt_atdo);
                    sceneType = 4;
                    popup_impress_event_id = "POPUPRE_TDP_IMPRESS";
                    popup_module_event_id = "POPUPRE_TDPR_CLICK";
                    popup_vip_button_event = "POPUPRE_TDPS_CLICK";
                } else {
                    strContent = title;
                    strategy = RewardAdConfigManager.getInstance().getMoreScenesStrategy("downloadSomeSubscriptionSong");
                    if (strategy != null) {
                        sceneType = 18;
                        popup_impress_event_id = "POPUPVI_TDP_IMPRESS";
                        popup_module_event_id = "POPUPVI_TDPW_CLICK";
                        popup_vip_button_event = "POPUPVI_TDPS_CLICK";
                        popup_x_event_id = "POPUPVI_TDPC_CLICK";
                    } else {
                        sceneType = 4;
                        popup_impress_event_id = "POPUPSUB_TDP_IMPRESS";
                        popup_module_event_id = "POPUPSUB_TDPW_CLICK";
                        popup_vip_button_event = "POPUPSUB_TDPS_CLICK";
                    }
                }
                break;
            // Any other scene opens the full subscription page instead of a popup, notifies the
            // dismiss listener and returns false.
            default:
                NavigationUtils.openSubscriptionPage(activity, listenSceneType, playSource);
                if (dismissListener != null) dismissListener.onDismiss();
                return false;
        }

        // One EvtData instance carries the item id, type and network state for every impression
        // and click of this popup, including those fired later from the button closures.
        EvtData evtData = new EvtData();
        evtData.setItemID(sourceID);
        evtData.setItemType(sourceType);
        evtData.setNetworkState();
        VIPGuideDialogFragment fragment = VIPGuideDialogFragment.newInstance(sceneType)
                .setPrimaryTitle(strContent)
                .setTitle(strTitle)
                .setRewardStrategy(strategy);
        // Subscribers see the popupsub_wvo label; others see watch_now.
        String mainButtonText = activity.getResources().getString(vip ? R.string.popupsub_wvo : R.string.watch_now);
        // Lambdas may only capture effectively final locals, so the reassigned event-id variables
        // are copied into final ones here.
        String finalPopup_module_event_id = popup_module_event_id;
        String finalPopup_vip_button_event = popup_vip_button_event;
        VIPGuideDialogFragment guideFragment = fragment
                .setMainButton(mainButtonText, clickedFragment -> {
                    // A click whose main button carries the tag notManual is not counted; a
                    // missing button or tag counts as a manual click.
                    View tvBtnMain = clickedFragment.tvBtnMain;
                    // clicks on a button tagged "notManual" are not reported
                    if (!(tvBtnMain != null && tvBtnMain.getTag() != null
                            && TextUtils.equals(clickedFragment.tvBtnMain.getTag().toString(), "notManual"))) {
                        EvlEvent clickEvent = EvlEventFactory.buildItemClickEvent(finalPopup_module_event_id, evtData);
                        EvlTracker.getInstance().sendEvent(clickEvent);
                    }
                    // Maps the popup scene to the ad scene: 3 gives 16, 19 gives 17, 1 gives 15,
                    // anything else -1; scenes 3 and 19 also register the caller's observer on the
                    // BaseActivity, so that cast must hold there.
                    int adScene;
                    if (listenSceneType == 3) {
                        ((BaseActivity) activity).setResultObserver(observer);
                        adScene = 16;
                    } else if (listenSceneType == 19) {
                        ((BaseActivity) activity).setResultObserver(observer);
                        adScene = 17;
                    } else if (listenSceneType == 1) {
                        adScene = 15;
                    } else {
                        adScene = -1;
                    }
                    // Subscription is rechecked at click time: subscribers get the subscribe
                    // dialog, others request a rewarded ad in the strategy's ad space, or the
                    // scene-guide space when no strategy was attached.
                    if (UserManager.getInstance().hasActiveSubscription()) {
                        RewardAdManager2.getInstance().openSubscribeDialog(activity, false, adScene);
                    } else {
                        String space = clickedFragment.getRewardStrategy() != null
                                ? clickedFragment.getRewardStrategy().getMhPopAdSpace()
                                : "lite-scene-guide-rewarded";
                        RewardAdManager2.getInstance().requestRewardedAd(activity, space, null, adScene);
                    }
                })
                .setSecondButton(activity.getResources().getString(R.string.subscribe), 2, clickedFragment -> {
                    // The second button, built with its label and the argument 2, always opens the
                    // full subscription page; with a strategy the click goes out with the item
                    // data through EvlEventFactory, otherwise as a plain id via reportClick.
                    NavigationUtils.openSubscriptionPage(activity, listenSceneType, playSource);
                    if (clickedFragment.getRewardStrategy() != null) {
                        EvlEvent clickEvent = EvlEventFactory.buildItemClickEvent(finalPopup_vip_button_event, evtData);
                        EvlTracker.getInstance().sendEvent(clickEvent);
                    } else {
                        EvlTracker.getInstance().reportClick(finalPopup_vip_button_event);
                    }
                })
                .setDismissListener(dismissListener);
        // A close-event id is set only in the strategy branches, so the close listener exists only
        // for reward variants.
        if (!TextUtils.isEmpty(popup_x_event_id)) {
            String finalPopup_x_event_id = popup_x_event_id;
            guideFragment.setCloseListener(clickedFragment -> {
                EvlEvent closeEvent = EvlEventFactory.buildItemClickEvent(finalPopup_x_event_id, evtData);
                EvlTracker.getInstance().sendEvent(closeEvent);
            });
        }
        // The impression is sent only when showFromActivity reports that the fragment was actually shown.
        boolean shown = guideFragment.showFromActivity(activity);
        if (shown) {
            EvlEvent impressEvent = EvlEventFactory.buildItemImpressEvent(popup_impress_event_id, evtData);
            EvlTracker.getInstance().sendEvent(impressEvent);
        }
        // A false result means no popup appeared, whether from a guard, a redirect to the
        // subscription page or a failed show.
        return shown;
    }

    /**
     * Supplies message and title texts together with an observer, which is registered only for
     * scenes 3 and 19 when the main button is tapped.
     */
    public static boolean showSubscriptionPopupWithText(Activity activity, int listenSceneType, Item item, String message, String title, Observer<Boolean> observer) {
        return showSubscriptionPopupCore(activity, listenSceneType, -99, item, null, message, title, observer);
    }
    /**
     * Like the text variant but with no custom texts, so scenes 2 and 19 fall back to their
     * defaults or a null heading.
     */
    public static boolean showSubscriptionPopupWithObserver(Activity activity, int listenSceneType, Item item, Observer<Boolean> observer) {
        return showSubscriptionPopupCore(activity, listenSceneType, -99, item, null, null, null, observer);
    }

    /**
     * Shows a consent dialog whose body is linked HTML through PrivacyLinks; OK closes and calls
     * onAccept, cancel closes and calls onRefuse, and back press closes and finishes the host
     * activity without calling the consent listener.
     */
    public static void showPrivacyDialog(Activity activity, String title, String message, String okBtnStr, String cancelBtnStr,
                                         PrivacyConsentListener consentListener, PrivacyLinkListener linkListener) {
        // A null, destroyed or finishing activity returns before any dialog is created.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) return;
        Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        dialog.setContentView(R.layout.dialog_ndpr_layout);
        setupDialogWindow(dialog, activity, R.color.black);

        TextView tv_title = dialog.findViewById(R.id.tv_title);
        TextView tv_content = dialog.findViewById(R.id.tv_content);
        TextView bt_ok = dialog.findViewById(R.id.bt_ok);
        TextView bt_cancel = dialog.findViewById(R.id.bt_cancel);

        tv_title.setText(title);
        bt_ok.setText(okBtnStr);
        bt_cancel.setText(cancelBtnStr);

        PrivacyLinks.setLinkedHtmlText(activity, tv_content, message, linkListener);

        bt_ok.setOnClickListener(v -> {
            try {
                if (!ImageLoader.isContextDestroyed(activity)) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
            }
            if (consentListener != null) {
                consentListener.onAccept();
            }
        });
        bt_cancel.setOnClickListener(v -> {
            try {
                if (!ImageLoader.isContextDestroyed(activity)) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
            }
            if (consentListener != null) {
                consentListener.onRefuse();
            }
        });
        dialog.setOnCancelListener(dialog1 -> {
            try {
                if (!ImageLoader.isContextDestroyed(activity)) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
            }
            if (activity != null) activity.finish();
        });
        if (dialog.getWindow() != null)
            dialog.getWindow().setWindowAnimations(R.style.AnimNoExitBottom);
        // Outside touches cannot cancel, so back press is the only route to the finish-on-cancel
        // path.
        dialog.setCanceledOnTouchOutside(false);
        try {
            if (!ImageLoader.isContextDestroyed(activity)) {
                dialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows an update prompt from a nullable strategy; with a null info the layout's default
     * title, content and button text stay and no events are sent; OK opens the store page for this
     * package, and every close path reports onResult(0, null).
     */
    public static Dialog showUpdatePopup(Activity activity, UpdatePopupStrategyInfo info, ResultCallback callback) {
        Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        PerformanceLevel.getDeviceLevel();
        dialog.setContentView(R.layout.dialog_update_info_layout4);

        ImageView imageView = dialog.findViewById(R.id.premium_img);
        // The image view must already hold a drawable, since its drawable is tinted directly
        // without a null check.
        imageView.getDrawable().setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);

        setupDialogWindow(dialog, activity, R.color.black);

        View dialog_layout = dialog.findViewById(R.id.dialog_layout);
        Button bt_ok = dialog.findViewById(R.id.bt_ok);

        SkinManager.getInstance().applyBackgroundColor(dialog_layout);

        // 设置按钮文本（如果提供）

        if(info != null){
            String buttonText = info.getButtonText();
            if (!TextUtils.isEmpty(buttonText)) {
                bt_ok.setText(buttonText);
            }
        }

        if(info != null){
            ((TextView) dialog.findViewById(R.id.tv_title)).setText(info.getTitle());
            ((TextView) dialog.findViewById(R.id.tv_content)).setText(info.getContent());
        }


        if(info != null){
            // The sID is turned into text by concatenating with an empty string, so a null value
            // is sent as the text null.
            trackPopupEvent("POPUPUPDATENEW_IMPRESS", null, "UPDATE",info.getsID()+"");
        }


        bt_ok.setOnClickListener((v) -> {
            dialog.dismiss();
            if(info != null){
                trackPopupEvent("POPUPUPDATECTANEW_CLICK", null, "UPDATE",info.getsID()+"");
            }
            // The store page opened is the one for this app's own package name.
            AppUtils3.openAppInStore(activity, activity.getPackageName());
            if (callback != null) {
                callback.onResult(0, null);
            }
        });
        dialog.setOnCancelListener(dialog1 -> {
            try {
                if (!ImageLoader.isContextDestroyed(activity)) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
            }
            if (callback != null) {
                callback.onResult(0, null);
            }
        });
        dialog.findViewById(R.id.bt_cancel).setOnClickListener(v -> {
            try {
                if (!ImageLoader.isContextDestroyed(activity)) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
            }
            if (callback != null) {
                callback.onResult(0, null);
            }
        });
        if (dialog.getWindow() != null)
            dialog.getWindow().setWindowAnimations(R.style.AnimNoExitBottom);
        try {
            if (!ImageLoader.isContextDestroyed(activity)) dialog.show();
        } catch (Exception ignore) {

        }
        return dialog;
    }

    /**
     * Returns null, showing nothing, when no cached version info exists or its version code is not
     * greater than the installed one; otherwise builds a numbered changelog dialog with an
     * optional don't-show-again checkbox and returns it.
     */
    public static Dialog showUpdateDialog(Activity activity, boolean needShowSkipBtn, ResultCallback resultCallback) {
        NewClientVersionInfo newClientVersionInfo = ItemCache.getInstance().getClientVersionInfo();
        if (newClientVersionInfo == null || newClientVersionInfo.getVersionCode() <= AppUtils3.getVersionCode()) {
            return null;
        }
        // Substitutes the version name into the {$targetName} placeholder of the localized
        // new-version text.
        String title = FormatUtils.replaceIfNotEmpty("{$targetName}", newClientVersionInfo.getVersionName(),
                activity.getApplicationContext().getString(R.string.replace_new_version));
        StringBuffer stringBuffer = new StringBuffer();
        int i = 0;
        // Builds a numbered list, so items Bug fixes and Faster become 1. Bug fixes and 2. Faster,
        // each followed by a newline; getItems must not return null.
        for (String info : newClientVersionInfo.getItems()) {
            stringBuffer.append(++i).append(". ").append(info).append("\n");
        }
        Dialog vipDialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        vipDialog.setContentView(R.layout.dialog_update_info_layout2);
        View dialog_layout = vipDialog.findViewById(R.id.dialog_layout);
        TextView tv_title = vipDialog.findViewById(R.id.tv_title);
        TextView tv_content = vipDialog.findViewById(R.id.tv_content);
        tv_title.setText(title);
        tv_content.setText(stringBuffer.toString());
        CheckBox dontShowCheckBox = vipDialog.findViewById(R.id.update_checkbox);
        Button bt_ok = vipDialog.findViewById(R.id.bt_ok);
        bt_ok.getBackground().setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
        SkinManager.getInstance().applyBackgroundColor(dialog_layout);
        ImageView imageView = vipDialog.findViewById(R.id.premium_img);
        imageView.getDrawable().setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);

        String buttonText = newClientVersionInfo.getButtonText();
        if (!TextUtils.isEmpty(buttonText)) {
            bt_ok.setText(buttonText);
        }

        // getIsForceUpdate must not be null because equals is called on it; the checkbox is hidden
        // for forced updates or when the caller disallows skipping.
        if (newClientVersionInfo.getIsForceUpdate().equals("T") || !needShowSkipBtn) {
            dontShowCheckBox.setVisibility(View.GONE);
        }
        trackNetworkPopupEvent("POPUPUPDATE_IMPRESS", null, "UPDATE", "", "");

        vipDialog.findViewById(R.id.bt_cancel).setOnClickListener(v -> {
            vipDialog.dismiss();
            // preferences_key_update is first set to F; for a non-forced update it ends F when the
            // box is checked and T when unchecked, and a forced update leaves F.
            PreferenceUtils.putString("preferences_key_update", "F");
            if (newClientVersionInfo.getIsForceUpdate().equals("F") && dontShowCheckBox.isChecked()) {
                PreferenceUtils.putString("preferences_key_update", "F");
            } else if (newClientVersionInfo.getIsForceUpdate().equals("F") && !dontShowCheckBox.isChecked()) {
                PreferenceUtils.putString("preferences_key_update", "T");
            }
            if (resultCallback != null) {
                resultCallback.onResult(0, null);
            }
        });
        // Back press closes and reports the result without touching preferences_key_update.
        vipDialog.setOnCancelListener(dialog1 -> {
            vipDialog.dismiss();
            if (resultCallback != null) {
                resultCallback.onResult(0, null);
            }
        });
        bt_ok.setOnClickListener(v -> {
            try {
                if (!ImageLoader.isContextDestroyed(activity)) {
                    vipDialog.dismiss();
                }
            } catch (Exception e) {
            }
            trackNetworkPopupEvent("POPUPUPDATECTA_CLICK", null, "UPDATE","","");
            // When the store app with package com.android.vending is installed the market app
            // opens for this package; otherwise the web route is used.
            if (AppUtils3.isAppInstalled(activity.getApplicationContext(), "com.android.vending")) {
                AppUtils3.openMarket(
                        activity.getApplicationContext().getPackageName(),
                        "com.android.vending");
            } else {
                AppUtils3.openPlayStoreWeb(
                        activity.getApplicationContext().getPackageName());
            }
            if (resultCallback != null) {
                resultCallback.onResult(0, null);
            }
        });
        if (vipDialog.getWindow() != null)
            vipDialog.getWindow().setWindowAnimations(R.style.AnimNoExitBottom);
        try {
            if (!ImageLoader.isContextDestroyed(activity)) {
                vipDialog.show();
            }
        } catch (Exception e) {

        }
        return vipDialog;
    }


    /**
     * Sends an ACT event with the item id as sID; the trigger comes from the event id, so
     * POPUPUPDATENEW_IMPRESS gets IMPRESS and any id without that substring, such as
     * POPUPUPDATECTANEW_CLICK, gets CLICK.
     */
    private static void trackPopupEvent(String evlEvent, String _s, String type, String item_id) {
        EvtData data = new EvtData();
        data.setsID(item_id);
        EvlEvent mEvlEvent = new EvlEvent();
        mEvlEvent.setEvtID(evlEvent);
        mEvlEvent.setEvtCat("ACT");
        if (evlEvent.contains("IMPRESS")) {
            mEvlEvent.setEvtTrigger("IMPRESS");
        } else {
            mEvlEvent.setEvtTrigger("CLICK");
        }
        mEvlEvent.setEvtData(data);
        EvlTracker.getInstance().sendEvent(mEvlEvent);
    }

    /**
     * Sends an ACT event carrying cmd and message id, which every call here passes as empty
     * strings; network state is attached only for POPUPNETON_IMPRESS and POPUPNETON_CLICK, and the
     * trigger follows the same IMPRESS substring rule as trackPopupEvent.
     */
    private static void trackNetworkPopupEvent(String evlEvent, String _s, String type, String mg_ID,String cmd) {
        EvtData data = new EvtData();
        data.setCmd(cmd);
        data.setMsgID(mg_ID);
        if("POPUPNETON_IMPRESS".equals(evlEvent) || "POPUPNETON_CLICK".equals(evlEvent)){
            data.setNetworkState();
        }
        EvlEvent mEvlEvent = new EvlEvent();
        mEvlEvent.setEvtID(evlEvent);
        mEvlEvent.setEvtCat("ACT");
        if (evlEvent.contains("IMPRESS")) {
            mEvlEvent.setEvtTrigger("IMPRESS");
        } else {
            mEvlEvent.setEvtTrigger("CLICK");
        }
        mEvlEvent.setEvtData(data);
        EvlTracker.getInstance().sendEvent(mEvlEvent);
    }


}
