/*
 * Builds the rows of the account settings screen shown by BPAccountActivity. Items of type 1 get a
 * settings row, and items of type 2 get a subscription view that opens the subscribe flow. Each
 * bind of a settings row follows a fixed order: it reads the saved preferences into fields, looks
 * up the views, then sets listeners and visibility, so every toggle is set from stored values
 * before this bind attaches its listeners. Toggle changes are written straight back to
 * preferences, and crossfade changes also reach the live player. One onClick switch sends taps to
 * other activities, a version check request, the store, or a logout confirmation dialog.
 */
package com.obrerel.ui.home.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.lifecycle.ViewModelProvider;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayerController2;
import com.obrerel.biz.sub.SubscriptionManager2;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.kit.widget.customBubbleSeekBar.CrossFadeSeekBar;
import com.obrerel.lib.util.ActivityLauncher;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.AccountItem;
import com.obrerel.model.NewClientVersionInfo;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.account.BPAccountActivity;
import com.obrerel.ui.account.view.SubscribeView;
import com.obrerel.ui.download.activity.DownloadManagementActivity;
import com.obrerel.ui.equalizer.activity.AudioEffectActivity;
import com.obrerel.ui.mall.control.WebManager;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.setting.AboutActivity;
import com.obrerel.ui.setting.AudioSettingActivity;
import com.obrerel.ui.setting.CacheManagementActivity;
import com.obrerel.ui.setting.DeleteAccountActivity;
import com.obrerel.ui.setting.FeedbackActivity;
import com.obrerel.ui.setting.LanguageSettingActivity;
import com.obrerel.ui.setting.ResetPasswordActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.ui.web.WebViewCommonActivity;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.UiUtils;
import com.obrerel.util.trackpoint.TrackPointMultiAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galviza.obrerel.lite.R;

import account.ui.AccountViewModel;

import app.net.ApiClient;
import app.net.ErrorObserver;
import app.net.HostConfig;

import event.EvtDataObserver;

import app.rx.android.MainThreadScheduler;

import prefs.ConfigPreferences;
import prefs.PreferenceUtils;

import app.rx.Schedulers;

import app.evl.tracking.EvlTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Multi-type adapter that also serves as the shared click listener for most rows, so every view
 * registered with setOnClickListener(this) is handled by the id switch in onClick.
 */
public class BPAccountAdapter extends TrackPointMultiAdapter<AccountItem> implements View.OnClickListener {
    /**
     * View references captured from the most recent settings-row bind. Listeners and helpers read
     * them later, so they always point at the last bound row.
     */
    private ToggleButton tlLockScreen, tlDataSaver, tlPlayScreen, btnCrossfade;
    private CrossFadeSeekBar seekBarCrossfade;
    private TextView tvCache, tvVersionNew, tvLanguage;

    /**
     * Host activity, used as the Context, to launch activities for result, and to show the loading
     * state.
     */
    private final BPAccountActivity mContext;
    /**
     * In-memory copies of the stored toggle states. They are reloaded from preferences on every
     * bind and updated by the toggle listeners.
     */
    private boolean mCloseLockScreenOpened, crossfadeOpened, isDataSave, isPlayScreenOpened;
    /**
     * Crossfade duration in milliseconds. It is divided by 1000 to get the seek bar progress in
     * seconds, so the default 10000 shows as 10.
     */
    private int currentCrossFadeDuration = 10000;
    /**
     * Set only when a type-2 row is bound, so it stays null until then and refreshSubscribe checks
     * for that.
     */
    private SubscribeView mSubscribeView;
    /**
     * Data source of the AccountViewModel, scoped to the host activity. Other users of that view
     * model in the same activity get the same instance.
     */
    private final EvtDataObserver mAccountTracker;


    /**
     * Registers layouts for view types 1 and 2 only, and resolves the activity-scoped view model
     * for tracking.
     */
    public BPAccountAdapter(BPAccountActivity context, List<AccountItem> items) {
        super(items);
        this.mContext = context;
        addItemType(1, R.layout.item_account_setting);
        addItemType(2, R.layout.item_account_subscribe_layout);
        mAccountTracker = new ViewModelProvider(context, new ViewModelProvider.AndroidViewModelFactory(context.getApplication())).get(AccountViewModel.class).getDataSource();
    }

    /**
     * Sends each row to its binder by view type. Any other type gets no binding here.
     */
    @Override
    protected void convert(BaseViewHolderEx helper, AccountItem item) {
        int viewType = helper.itemViewType();
        switch (viewType) {
            case 1:
                convertNormal(helper);
                break;
            case 2:
                // Stores the row root so refreshSubscribe can reach it later. The cast relies on
                // the type-2 layout having a SubscribeView as its root.
                mSubscribeView = (SubscribeView) helper.itemView();
                helper.getViewOrNull(R.id.subscribeView).setOnClickListener(this);
                convertSubscribe();
                break;
        }
    }

    /**
     * The order matters: preferences must be read before setOnCheckedChangeListener uses the flag
     * fields, and initSettingView must fill the view fields before initCacheManagement,
     * setOnCheckedChangeListener and initLanguage use them.
     */
    private void convertNormal(BaseViewHolderEx helper) {
        getSharedPreferences();
        initSettingView(helper);
        initCacheManagement();
        addOnClickListener(helper);
        setOnCheckedChangeListener();
        setViewVisibility(helper);
        initLanguage();
        setVisibility(helper);
    }

    private void convertSubscribe() {
    }

    /**
     * Loads the stored toggle states with their defaults. Lock screen and data saver default to
     * on, crossfade defaults to off, and the duration defaults to 10000 ms.
     */
    private void getSharedPreferences() {
        mCloseLockScreenOpened = ConfigPreferences.getInstance().getBoolean("palmmusic",
                "preferences_key_close_lock_screen_opened", true);
        isDataSave = ConfigPreferences.getInstance().getBoolean("palmmusic",
                "preferences_key_data_saver", true);
        // The play-screen default depends on the build: it is off when isAndroidBuild is true and
        // on otherwise. This matches the row being hidden on those builds.
        if (AppUtils3.isAndroidBuild()) {
            isPlayScreenOpened = PreferenceUtils.getBoolean("preferences_key_close_play_screen_opened", false);
        } else {
            isPlayScreenOpened = PreferenceUtils.getBoolean("preferences_key_close_play_screen_opened", true);
        }
        crossfadeOpened = PreferenceUtils.getBoolean("preferences_key_crossfade_opened", false);
        currentCrossFadeDuration = PreferenceUtils.getInt("preferences_key_crossfade_progress", 10000);

    }

    /**
     * Captures the row's views into fields and applies build-specific visibility, the version
     * label and the logout button border.
     */
    private void initSettingView(BaseViewHolderEx helper) {
        tvLanguage = (TextView) helper.getViewOrNull(R.id.tv_tag_language_type);
        tvVersionNew = (TextView) helper.getViewOrNull(R.id.tv_tag_version_new);
        tvCache = (TextView) helper.getViewOrNull(R.id.tv_cache);
        tlLockScreen = (ToggleButton) helper.getViewOrNull(R.id.iv_close_lock_screen_arrow);
        tlDataSaver = (ToggleButton) helper.getViewOrNull(R.id.iv_close_data_saver_arrow);
        tlPlayScreen = (ToggleButton) helper.getViewOrNull(R.id.iv_close_play_screen_arrow);
        btnCrossfade = (ToggleButton) helper.getViewOrNull(R.id.btnCrossfade);
        seekBarCrossfade = (CrossFadeSeekBar) helper.getViewOrNull(R.id.crossfadeSeek);
        // On builds where isAndroidBuild is true, the lock-screen and play-screen rows are removed
        // from the layout with GONE.
        if (AppUtils3.isAndroidBuild()) {
            helper.getViewOrNull(R.id.layoutlockScreen).setVisibility(View.GONE);
            helper.getViewOrNull(R.id.layoutPlayScreen).setVisibility(View.GONE);
        } else {
            helper.getViewOrNull(R.id.layoutlockScreen).setVisibility(View.VISIBLE);
            helper.getViewOrNull(R.id.layoutPlayScreen).setVisibility(View.VISIBLE);
        }
        // The version label is "V" followed by versionName, so versionName 1.2 shows "V1.2". The
        // new-version badge appears only when the cached server info reports a higher version code
        // than the installed one. If the package lookup throws, both steps are skipped.
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            TextView tvVersion = (TextView) helper.getViewOrNull(R.id.tv_tag_version);
            String verName = "V" + info.versionName;
            tvVersion.setText(verName);
            NewClientVersionInfo cInfo = ItemCache.getInstance().getClientVersionInfo();
            if (cInfo != null && cInfo.getVersionCode() > AppUtils3.getVersionCode()) {
                tvVersionNew.setVisibility(View.VISIBLE);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        // Initializes the seek bar before setOnCheckedChangeListener sets its progress and
        // listener.
        seekBarCrossfade.init();
        // Gives the logout button's background a 1 dp border in the current skin colour. The cast
        // assumes that background is a GradientDrawable.
        GradientDrawable drawable = (GradientDrawable) helper.getViewOrNull(R.id.tv_logout).getBackground();
        drawable.setStroke(DensityUtils.dpToPx(mContext, 1.0F), SkinAttribute.imgColor3);
    }

    /**
     * Sends every settings entry to this adapter's onClick.
     */
    private void addOnClickListener(BaseViewHolderEx helper) {

        helper.getViewOrNull(R.id.tv_audio_quality).setOnClickListener(this);
        helper.getViewOrNull(R.id.rl_cache_management).setOnClickListener(this);
        helper.getViewOrNull(R.id.tv_download_manager).setOnClickListener(this);
        helper.getViewOrNull(R.id.tv_equalizer).setOnClickListener(this);
        helper.getViewOrNull(R.id.tv_change_pwd).setOnClickListener(this);
        helper.getViewOrNull(R.id.rl_language).setOnClickListener(this);
        helper.getViewOrNull(R.id.tv_help).setOnClickListener(this);
        helper.getViewOrNull(R.id.tv_feedback).setOnClickListener(this);
        helper.getViewOrNull(R.id.tv_notification_setting).setOnClickListener(this);
        helper.getViewOrNull(R.id.tv_about).setOnClickListener(this);
        helper.getViewOrNull(R.id.rl_update).setOnClickListener(this);
        helper.getViewOrNull(R.id.tv_appRate).setOnClickListener(this);
        // On this channel the rate and update rows are hidden. Their listeners are still attached
        // but cannot be tapped.
        if (AppUtils3.getChannel().equals("and_lite_ss")){
            helper.getViewOrNull(R.id.tv_appRate).setVisibility(View.GONE);
            helper.getViewOrNull(R.id.rl_update).setVisibility(View.GONE);
        }
        helper.getViewOrNull(R.id.tv_logout).setOnClickListener(this);
    }

    /**
     * Routes a tap by view id. The numbers 4, 3 and 5 passed to startActivityForResult identify
     * which screen returned in the activity's result callback.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_audio_quality:
                AudioSettingActivity.start(mContext);
                break;
            case R.id.rl_cache_management:
                // Opens cache management for a result, then sends a CM_CLICK event that carries
                // the network state.
                mContext.startActivityForResult(new Intent(mContext, CacheManagementActivity.class), 4);
                EvtData data = new EvtData();
                data.setNetworkState();
                EvlEvent clickEvent = EvlEventFactory.buildClickEventWithData("CM_CLICK", data);
                EvlTracker.getInstance().sendEvent(clickEvent);
                break;
            case R.id.tv_download_manager:
                // The download manager opens only through requireLogin, which receives the launch
                // as a callback.
                UiUtils.requireLogin(mContext, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityLauncher.startActivity(mContext, DownloadManagementActivity.class);
                    }
                });
                break;
            case R.id.tv_equalizer:
                // The equalizer entry does nothing on builds where isAndroidBuild is true.
                if (AppUtils3.isAndroidBuild()) {
                    return;
                }

                boolean isMultiWindow = false;
                // isInMultiWindowMode exists only from API 24 (N), so older devices are treated as
                // never in multi-window mode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    isMultiWindow = mContext.isInMultiWindowMode();
                }

                if (isMultiWindow) {
                    ToastUtils.showToastResId(R.string.not_support_multiscreen);
                } else {
                    // If this external package can be launched it handles the equalizer. Otherwise
                    // the in-app AudioEffectActivity opens.
                    String appPackage = "com.reallytek.boommaxx";
                    if (AppUtils2.isAppLaunchable(appPackage, mContext)) {
                        AppUtils2.launchApp(appPackage, mContext);
                    } else {
                        mContext.startActivity(new Intent(mContext, AudioEffectActivity.class));
                    }
                }
                break;
            case R.id.tv_change_pwd:
                UiUtils.requireLogin(mContext, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mContext.startActivityForResult(new Intent(mContext, ResetPasswordActivity.class), 3);
                    }
                });
                break;
            case R.id.rl_language:
                mContext.startActivity(new Intent(mContext, LanguageSettingActivity.class));
                break;
            case R.id.tv_help:
                // The help page URL is built from the configured web host. If WebManager
                // recognizes the URL, it opens the page itself. Otherwise a WebViewCommonActivity
                // is started with a title, the URL and the "Help" function tag as extras.
                String url = HostConfig.webHost + "/help";
                if (WebManager.isNCWeb(url)) {
                    WebManager.startAccountAcitivity(mContext, url, "Help");
                } else {
                    Intent intentHelp = new Intent(mContext, WebViewCommonActivity.class);
                    intentHelp.putExtra("title_key", mContext.getResources().getString(R.string.help));
                    intentHelp.putExtra("url_key", url);
                    intentHelp.putExtra("ACCOUNTFUNCTION_KEY", "Help");
                    mContext.startActivity(intentHelp);
                }
                break;
            case R.id.tv_feedback:
                Intent feedBackIntent = new Intent(mContext, FeedbackActivity.class);
                mContext.startActivity(feedBackIntent);
                break;
            case R.id.tv_notification_setting:
                AppUtils2.openAppSettings(mContext);
                break;
            case R.id.tv_about:
                mContext.startActivity(new Intent(mContext, AboutActivity.class));
                break;
            case R.id.rl_update:
                checkUpdateVersion();
                break;
            case R.id.tv_logout:
                // The logout dialog is offered only to a logged-in user. For logged-out users
                // setVisibility also makes the button INVISIBLE.
                if (UserManager.getInstance().isLoggedIn()) {
                    showLogoutRetainDialog();
                }
                break;
            case R.id.tv_appRate:
                // Opens the store app when the store package is installed, and the store web page
                // for this package otherwise. handleUpdateVersion uses the same path.
                if (AppUtils3.isAppInstalled(mContext, "com.android.vending")) {
                    AppUtils3.openMarket(mContext.getApplication().getPackageName(), "com.android.vending");
                } else {
                    AppUtils3.openPlayStoreWeb(mContext.getPackageName());
                }
                break;
            case R.id.subscribeView:
                SubscriptionManager2.openSubscribeScene(mContext,0);
                break;
        }
    }

    /**
     * Shows the loading state, requests the latest client version on the io scheduler, and handles
     * the reply on the main thread. Both callbacks return early once the activity is finishing,
     * which leaves the loading state as it is.
     */
    private void checkUpdateVersion() {
        BPAccountActivity activity = mContext;
        activity.setLoadingVisible(true);
        ApiClient.getMainApi().checkClientVersion().subscribeOn(Schedulers.io()).observeOn(MainThreadScheduler.mainThread()).subscribe(new ErrorObserver<JsonObject>() {
            @Override
            protected void onFailure(ResultException e) {
                if(mContext.isFinishing()) return;
                activity.setLoadingVisible(false);
                ToastUtils.postToastText(e.getDesc());
            }

            @Override
            protected void onData(JsonObject data) {
                if(mContext.isFinishing()) return;
                activity.setLoadingVisible(false);
                handleUpdateVersion(data);
            }
        });
    }

    /**
     * Acts only on a reply whose code is exactly "0" and that has a non-null newClientVersionInfo
     * object. Any other reply returns with no message. If the parsed version code is 120 and the
     * installed one is 110, the store opens. If it is 110 or lower but above 0, a no-new-version
     * toast appears. If it is 0, nothing is shown.
     */
    private void handleUpdateVersion(JsonObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        //code:返回码，"0" 成功
        String code = jsonObject.has("code") && !jsonObject.get("code").isJsonNull()  ? jsonObject.get("code").getAsString() : null;
        if (TextUtils.isEmpty(code) || !"0".equals(code)) {
            return;
        }
        JsonObject newClientVersionInfoObj = jsonObject.has("newClientVersionInfo") && !jsonObject.get("newClientVersionInfo").isJsonNull()?
                jsonObject.get("newClientVersionInfo").getAsJsonObject() : null;
        if (newClientVersionInfoObj != null) {
            NewClientVersionInfo versionInfo = new Gson().fromJson(newClientVersionInfoObj, NewClientVersionInfo.class);
            if (versionInfo == null) {
                return;
            }
            //新android版本的version_code。
            if (versionInfo.getVersionCode() > AppUtils3.getVersionCode()) {
                if (AppUtils3.isAppInstalled(mContext, "com.android.vending")) {
                    AppUtils3.openMarket(mContext.getApplication().getPackageName(), "com.android.vending");
                } else {
                    AppUtils3.openPlayStoreWeb(mContext.getPackageName());
                }
            } else {
                if (versionInfo.getVersionCode() > 0) {
                    ToastUtils.showToastResId(R.string.prompt_no_new_version);
                }
            }
        }
    }


    /**
     * Sets which account entries show, based on login state and account type. It runs last in
     * convertNormal, so it overrides any earlier visibility.
     */
    private void setVisibility(BaseViewHolderEx helper) {
        // Changing the password is only offered to phone or email accounts
        boolean isLogged = UserManager.getInstance().isLoggedIn();
        String authAccountType = UserManager.getInstance().getAuthAccountType();
        boolean isPhoneOrEmailType = authAccountType != null &&
                (authAccountType.equals("byPhone") || authAccountType.equals("byEmail"));
        // A null account type, or any type other than byPhone or byEmail, hides the
        // change-password row.
        if (isLogged && isPhoneOrEmailType) {
            helper.getViewOrNull(R.id.tv_change_pwd).setVisibility(View.VISIBLE);
        } else {
            helper.getViewOrNull(R.id.tv_change_pwd).setVisibility(View.GONE);
        }

        if (!UserManager.getInstance().isLoggedIn()) {
            // INVISIBLE keeps the logout button's space in the layout, while the account section
            // is removed entirely.
            helper.getViewOrNull(R.id.tv_logout).setVisibility(View.INVISIBLE);
            helper.getViewOrNull(R.id.rlAccount).setVisibility(View.GONE);
        } else {
            helper.getViewOrNull(R.id.tv_logout).setVisibility(View.VISIBLE);

            // Show delete account options if logged
            helper.getViewOrNull(R.id.rlAccount).setVisibility(View.VISIBLE);

            // To delete account
            helper.getViewOrNull(R.id.tv_del_account).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.requireLogin(mContext, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, DeleteAccountActivity.class);
                            mContext.startActivityForResult(intent, 5);
                        }
                    });
                }
            });
        }
    }

    /**
     * The crossfade section is hidden on builds where isAndroidBuild is true, as are the
     * lock-screen and play-screen rows.
     */
    private void setViewVisibility(BaseViewHolderEx helper) {
        if (AppUtils3.isAndroidBuild()) {
            helper.getViewOrNull(R.id.cross_layout).setVisibility(View.GONE);
        } else {
            helper.getViewOrNull(R.id.cross_layout).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Pairs each language display name with the language code at the same index, so LANGUAGE_CODES
     * must have at least as many entries as the string array. A plain "zh" is mapped to the code
     * at index 1 before the lookup. A code with no entry gives null, which leaves the label empty.
     */
    private void initLanguage() {
        String[] perLanguageStr = mContext.getResources().getStringArray(R.array.language);

        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < perLanguageStr.length; i++) {
            map.put(AppUtils3.LANGUAGE_CODES[i], perLanguageStr[i]);
        }
        String languageType = AppUtils3.getLanguageType();
        if ("zh".equals(languageType)) {
            languageType = AppUtils3.LANGUAGE_CODES[1];
        }
        languageType = map.get(languageType);
        tvLanguage.setText(languageType);
    }

    private void initCacheManagement() {
        int musicCacheSize = PreferenceUtils.getInt("music_cache_size", 0);
        // A size of 0 shows "none" and exactly SIZE_1024 shows as 1 GB. Any other value is
        // shown as a megabyte count, so 512 fills the MB string with "512".
        if (musicCacheSize == 0) {
            tvCache.setText(R.string.none);
        } else if (musicCacheSize == FormatUtils.SIZE_1024) {
            tvCache.setText(String.format(mContext.getString(R.string.gb), "1"));
        } else {
            tvCache.setText(String.format(mContext.getString(R.string.mb), musicCacheSize + ""));
        }
    }

    /**
     * Lets the activity redraw the subscribe button from the current subscription state. It does
     * nothing before a type-2 row has been bound.
     */
    public void refreshSubscribe() {
        if (mSubscribeView != null)
            mSubscribeView.refreshButtonFromState();
    }

    /**
     * Applies the stored states to the toggles and the crossfade seek bar, then attaches listeners
     * that save each change. The seek bar is shown only while crossfade is on.
     */
    private void setOnCheckedChangeListener() {
        if (crossfadeOpened) {
            seekBarCrossfade.setVisibility(View.VISIBLE);
        } else {
            seekBarCrossfade.setVisibility(View.GONE);
        }
        btnCrossfade.setChecked(crossfadeOpened);
        // Converts the stored milliseconds to whole seconds for the seek bar, so 10000 becomes
        // progress 10 and 7500 becomes 7.
        int progress = currentCrossFadeDuration / 1000;
        seekBarCrossfade.setProgress(progress);
        btnCrossfade.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setToggleButtonColor(btnCrossfade, isChecked);
                if (isChecked) {
                    seekBarCrossfade.setVisibility(View.VISIBLE);
                } else {
                    seekBarCrossfade.setVisibility(View.GONE);
                }
                // Turning crossfade on or off saves the new state together with the seek bar's
                // current progress, so the duration is kept across toggles.
                saveCrossFadeValue(isChecked, seekBarCrossfade.getProgress());

            }
        });

        seekBarCrossfade.setOnSeekBarChangeListener(new CrossFadeSeekBar.OnProgressListener() {
            @Override
            public void onProgressChanged(final SeekBar seekbar, final int progress) {
                // Progress changes always save crossfade as enabled, because the seek bar is
                // visible only while crossfade is on.
                saveCrossFadeValue(true, progress);
            }

        });

        tlLockScreen.setChecked(mCloseLockScreenOpened);
        tlLockScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setToggleButtonColor(tlLockScreen, isChecked);
                mCloseLockScreenOpened = isChecked;
                saveCloseLockScreenButtonState(isChecked);
            }
        });
        tlDataSaver.setChecked(isDataSave);
        tlDataSaver.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setToggleButtonColor(tlDataSaver, isChecked);
                isDataSave = isChecked;
                saveDataSaveButtonState(isChecked);
                // Switching data saver on also stores false under the data-saver "first" key.
                // Switching it off leaves that key unchanged.
                if (isChecked) {
                    ConfigPreferences.getInstance().putBoolean("palmmusic",
                            "preferences_key_data_saver_first", false);
                }
            }
        });
        tlPlayScreen.setChecked(isPlayScreenOpened);
        tlPlayScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setToggleButtonColor(tlPlayScreen, isChecked);
                isPlayScreenOpened = isChecked;
                PreferenceUtils.putBoolean("preferences_key_close_play_screen_opened", isChecked);
            }
        });
        // Paints the initial toggle backgrounds directly. setChecked with an unchanged value does
        // not fire the listeners, so they cannot be relied on to do it.
        setToggleButtonColor(btnCrossfade, crossfadeOpened);
        setToggleButtonColor(tlLockScreen, mCloseLockScreenOpened);
        setToggleButtonColor(tlDataSaver, isDataSave);
        setToggleButtonColor(tlPlayScreen, isPlayScreenOpened);
    }

    /**
     * Converts seconds to milliseconds and saves both values, so progress 5 is stored as 5000. A
     * product of 0 or less falls back to 10000. The live player, if there is one, gets the new
     * settings at once. The duration field itself is refreshed only on the next bind.
     */
    private void saveCrossFadeValue(boolean isChecked, int progress) {
        crossfadeOpened = isChecked;
        int temp = progress * 1000;
        if (temp <= 0) {
            temp = 10000;
        }
        PreferenceUtils.putBoolean("preferences_key_crossfade_opened", isChecked);
        PreferenceUtils.putInt("preferences_key_crossfade_progress", temp);
        PlayerController2 player = PalmMusicPlayer.getInstance().getProxyPlayer();
        if (player != null) {
            player.setCrossfade(isChecked, temp);
        }

    }


    /**
     * Stores the lock-screen toggle under the same "palmmusic" key that getSharedPreferences
     * reads.
     */
    private void saveCloseLockScreenButtonState(boolean isChecked) {
        ConfigPreferences.getInstance().putBoolean("palmmusic",
                "preferences_key_close_lock_screen_opened", isChecked);
    }

    /**
     * Stores the data-saver toggle under the same "palmmusic" key that getSharedPreferences reads.
     */
    private void saveDataSaveButtonState(boolean isChecked) {
        ConfigPreferences.getInstance().putBoolean("palmmusic",
                "preferences_key_data_saver", isChecked);
    }


    /**
     * When checked, loads the layered toggle drawable and tints its layers 0 and 2 with the skin
     * colour. The casts assume both layers are GradientDrawables. When unchecked, it uses the
     * plain normal drawable.
     */
    private void setToggleButtonColor(ToggleButton button, boolean flag) {
        if (flag) {
            LayerDrawable layerDrawable = (LayerDrawable) mContext.getResources().getDrawable(R.drawable.btn_setting_toggle_checked);
            GradientDrawable circle = (GradientDrawable) layerDrawable.getDrawable(0);
            circle.setColor(SkinAttribute.imgColor2);
            GradientDrawable circle_event = (GradientDrawable) layerDrawable.getDrawable(2);
            circle_event.setColor(SkinAttribute.imgColor2);
            button.setBackgroundDrawable(layerDrawable);
        } else {
            button.setBackgroundResource(R.drawable.btn_setting_toggle_normal);
        }
    }

    /**
     * Sends the server logout request in the background, but does not wait for it: the local
     * session is cleared and the activity finishes right away, and the request's callbacks do
     * nothing.
     */
    private void logout() {
        ApiClient.getMainApi().logout().subscribeOn(Schedulers.io()).observeOn(MainThreadScheduler.mainThread()).subscribe(new ErrorObserver<String>() {
            @Override
            protected void onFailure(ResultException e) {
            }

            @Override
            protected void onData(String data) {
            }
        });
        UserManager.getInstance().logout(true, true);
        mContext.finish();
    }

    /**
     * Builds and shows the logout confirmation dialog and sends a LOGOUT_IMPRESS event each time
     * it opens. Stay only dismisses, while Log out dismisses and then calls logout. Each choice
     * sends its own click event.
     */
    private void showLogoutRetainDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.Dialog_Create);
        LoginDialogHelper.setupDialogWindow(dialog, mContext, R.color.black);
        dialog.setContentView(R.layout.log_out_retain_dialog);
        TextView tvContent = dialog.findViewById(R.id.tv_content);
        TextView tvDesc = dialog.findViewById(R.id.tv_confirm_desc);
        TextView tvStay = dialog.findViewById(R.id.tv_stay);
        TextView tvLogOut = dialog.findViewById(R.id.tv_log_out);

        tvContent.setText(mContext.getResources().getString(R.string.logoutstay_1));
        tvDesc.setText(mContext.getResources().getString(R.string.logoutstay_2));
        tvStay.setText(mContext.getResources().getString(R.string.logoutstaycta_1));
        tvLogOut.setText(mContext.getResources().getString(R.string.logoutstaycta_2));

        dialog.show();
        tvStay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                EvtData data = new EvtData();
                data.setNetworkState();
                EvlEvent clickEvent = EvlEventFactory.buildClickEventWithData("LOGOUTCTA_CLICK", data);
                EvlTracker.getInstance().sendEvent(clickEvent);
            }
        });
        dialog.findViewById(R.id.tv_log_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                logout();
                EvtData data = new EvtData();
                data.setNetworkState();
                EvlEvent clickEvent = EvlEventFactory.buildClickEventWithData("LOGOUTBUTTON_CLICK", data);
                EvlTracker.getInstance().sendEvent(clickEvent);
            }
        });

        // A tap on the dim area around the dialog, the root view, dismisses the dialog.
        dialog.findViewById(R.id.rl_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Setting any click listener makes a view clickable, even with null. So taps on the dialog
        // body are consumed there and do not reach the root's dismiss listener.
        dialog.findViewById(R.id.ll_main).setOnClickListener(null);
        EvtData data = new EvtData();
        data.setNetworkState();
        EvlEvent impressEvent = EvlEventFactory.buildImpressEvent("LOGOUT_IMPRESS", data);
        EvlTracker.getInstance().sendEvent(impressEvent);
    }

    /**
     * Adds a transform to the activity-scoped tracking data that stamps every later record with
     * the given account function. When there is no data source, it does nothing.
     */
    private void track(String accountFunction){
        if(mAccountTracker != null){
            mAccountTracker.addTransform(data -> {
                data.setAccountFunction(accountFunction);
                return data;
            });
        }
    }
}
