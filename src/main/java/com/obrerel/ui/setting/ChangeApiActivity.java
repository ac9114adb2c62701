/*
 * Shows a developer settings screen that lists device identifiers, hardware figures and several
 * app-wide switches, and lets each switch be changed through a full-screen dialog. onCreate binds
 * the views and fills them from static fields and helper singletons in loadDeviceInfo. Clicks
 * reach the single onClick method, which either copies a value to the clipboard or opens one of
 * the show...Dialog methods after a shared 500 ms guard. Each dialog hides all its checkmarks,
 * shows the one for the current value, and writes the chosen value back to the same static field
 * that loadDeviceInfo read. Choosing an API environment also restarts the app.
 */
package com.obrerel.ui.setting;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obrerel.biz.event.EvlManager;
import com.obrerel.biz.event.RedChannel;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.guide.ControllerActivity;
import com.obrerel.ui.mall.control.WebManager;
import com.obrerel.util.DeviceIdentifiers;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.MusicTagUtils;
import com.obrerel.util.PerformanceLevel;
import com.obrerel.util.ToastUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.net.HostConfig;
import app.manager.ActivityStack;
import prefs.PreferenceUtils;
import skin.SkinManager;
import app.task.TaskRegistry;

import java.math.BigDecimal;

public class ChangeApiActivity extends TransBaseActivity {

    /**
     * Every view field below is filled by ButterKnife.bind in onCreate and is null before that
     * call, so no method may use them earlier.
     */
    @BindView(R.id.txtDeviceId)
    TextView txtDeviceId;
    @BindView(R.id.txtCurrentApiValue)
    TextView txtCurrentApiValue;

    @BindView(R.id.txtEvlUploadThreshold)
    TextView txtEvlUploadThreshold;

    @BindView(R.id.txtDownloadTag)
    TextView txtDownloadTag;

    @BindView(R.id.txtImeiValue)
    TextView txtImeiValue;

    @BindView(R.id.txtImsiValue)
    TextView txtImsiValue;

    @BindView(R.id.txtDeviceModelValue)
    TextView txtDeviceModelValue;

    @BindView(R.id.txtCurrenHomeDisplayModeValue)
    TextView txtCurrenHomeDisplayMode;

    @BindView(R.id.txtFcmToken)
    TextView txtFcmToken;

    @BindView(R.id.txtGaidValue)
    TextView txtGaidValue;

    @BindView(R.id.txtMd5DeviceCode)
    TextView txtMd5DeviceCode;

    @BindView(R.id.txtStaticAddrValue)
    TextView txtStaticAddrValue;

    @BindView(R.id.tv_cpu_cores)
    TextView tvCpuCores;

    @BindView(R.id.tv_cpu_frequency)
    TextView tvCpuFrequency;

    @BindView(R.id.tv_ram)
    TextView tvRam;

    @BindView(R.id.tv_phone_level)
    TextView tvPhoneLevel;

    @BindView(R.id.txtCacheManagerment)
    TextView txtCacheManagerment;

    /**
     * The order matters: the layout must be set before ButterKnife can find the views, and binding
     * must finish before loadDeviceInfo writes into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_api_layout);
        ButterKnife.bind(this);
        loadDeviceInfo();
    }

    /**
     * Fills every label once from current state; the dialogs later update single labels in place
     * rather than calling this again.
     */
    private void loadDeviceInfo() {
        // An empty string is the fallback when no token has been stored, so the token row then
        // shows blank.
        String fcmToken = PreferenceUtils.getString("p_key_fcm_token", "");
        // Codes map as 2 development, 1 test, 0 production and 3 pre; any other value leaves the
        // label with whatever the layout set.
        int status = HostConfig.environment;
        if (status == 2) {
            txtCurrentApiValue.setText(R.string.development);
        } else if (status == 1) {
            txtCurrentApiValue.setText(R.string.test);
        } else if (status == 0) {
            txtCurrentApiValue.setText(R.string.production);
        } else if (status == 3) {
            txtCurrentApiValue.setText(R.string.pre);
        }
        // The home display mode label is always set to the same string here, whatever was chosen
        // before, and the display mode dialog offers only this one value.
        txtCurrenHomeDisplayMode.setText(R.string.trending_big);

        // String concatenation turns the int limit into text, so a limit of 5 shows as "5".
        txtEvlUploadThreshold.setText(RedChannel.flushCounterLimit + "");

        // STATUS 1 2 3 4
        showDownloadTag(MusicTagUtils.getTagShowType());

        // All identifier rows come from the DeviceIdentifiers singleton; each row can later be
        // tapped to copy its text.
        txtImeiValue.setText(DeviceIdentifiers.getInstance().getImei());
        txtImsiValue.setText(DeviceIdentifiers.getInstance().getImsi());
        txtDeviceModelValue.setText(Build.MODEL);
        txtFcmToken.setText(fcmToken);
        txtGaidValue.setText(DeviceIdentifiers.getInstance().getCachedExtraId());
        txtMd5DeviceCode.setText(DeviceIdentifiers.getInstance().getDeviceCodeMd5());
        txtDeviceId.setText(DeviceIdentifiers.getInstance().getDeviceId2());

        txtStaticAddrValue.setText(ItemCache.getInstance().getBaseUrl());

        // The core count is shown as a plain integer.
        int cpuCores = PerformanceLevel.getCpuCount();
        tvCpuCores.setText(String.valueOf(cpuCores));
        // A value of -1 means no figure is available, and the row then keeps its layout text.
        int cpuFrequency = PerformanceLevel.getMemoryClass();
        if (cpuFrequency != -1) {
            // The value is divided by 1024 twice and rounded half up to two decimals; for example
            // 2457600 gives 2.34375, shown as "2.34GHz".
            BigDecimal bd = new BigDecimal(cpuFrequency / 1024.0 / 1024.0);
            String displayCpuFrequency = bd.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            tvCpuFrequency.setText(String.format("%sGHz", displayCpuFrequency));
        }

        // The row reads index 1 over index 0, each formatted with a size unit by FormatUtils, as
        // "a/b".
        long[] memoryInfo = PerformanceLevel.getMemoryInfo();
        tvRam.setText(String.format("%s/%s", FormatUtils.formatSizeWithUnit(memoryInfo[1]), FormatUtils.formatSizeWithUnit(memoryInfo[0])));

        // Levels 1, 2 and 3 map to Low, Middle and High; any other level leaves the string null,
        // and setText(null) shows an empty row.
        int phoneLevel = PerformanceLevel.getDeviceLevel();
        String phoneLevelString = null;
        if (phoneLevel == 1) {
            phoneLevelString = "Low";
        } else if (phoneLevel == 2) {
            phoneLevelString = "Middle";
        } else if (phoneLevel == 3) {
            phoneLevelString = "High";
        }
        tvPhoneLevel.setText(phoneLevelString);
        // SIZE_256 equal to 256 is the marker for the release sizes set in
        // showCacheManagementDialog; the beta sizes set it to 10, so the label shows beta.
        if (FormatUtils.SIZE_256 == 256) {
            txtCacheManagerment.setText(R.string.release_single);
        } else {
            txtCacheManagerment.setText(R.string.beta);
        }
    }

    /**
     * Status 1 shows vip, 2 free, 3 both; every other value, including 4 from the dialog, falls to
     * the default and shows that no tag is displayed.
     */
    private void showDownloadTag(int status) {
        switch (status) {
            case 1:
                txtDownloadTag.setText(R.string.vip);
                break;
            case 2:
                txtDownloadTag.setText(R.string.free);
                break;
            case 3:
                txtDownloadTag.setText(R.string.free_and_vip);
                break;
            default:
                txtDownloadTag.setText(R.string.all_not_display);
                break;
        }
    }

    /**
     * One timestamp is shared by all guarded rows, so tapping any guarded row within 500 ms of
     * another guarded tap is ignored; it starts at 0, so the first tap always passes.
     */
    private long lastClickTime;

    /**
     * All listed views route here, and the switch picks the action by view id; ids not matched in
     * the switch fall to the default and do nothing.
     */
    @OnClick({2131362061, 2131364145, 2131364146, 2131364122, 2131364141, 2131364131, 2131364152, 2131364121,
            2131364115, 2131364114, 2131363924, 2131363925, 2131364018, 2131362883, 2131362895, 2131363737, 2131362884,
            2131363732})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.layouChangeEVL:
                // Example: a tap at time t opens the dialog, and a second tap at t plus 300 ms
                // returns here without opening a second dialog.
                if (System.currentTimeMillis() - lastClickTime < 500)
                    return;
                lastClickTime = System.currentTimeMillis();
                showEvlThresholdDialog();
                break;
            case R.id.layouDownloadTag:
                if (System.currentTimeMillis() - lastClickTime > 0 && System.currentTimeMillis() - lastClickTime < 500)
                    return;
                lastClickTime = System.currentTimeMillis();
                showDownloadTagDialog();
                break;
            case R.id.layoutCacheManagerment:
                if (System.currentTimeMillis() - lastClickTime < 500)
                    return;
                lastClickTime = System.currentTimeMillis();
                showCacheManagementDialog();
                break;
            case R.id.txtCurrentApiValue:
                if (System.currentTimeMillis() - lastClickTime < 500)
                    return;
                lastClickTime = System.currentTimeMillis();
                showApiUrlDialog();
                break;
            case R.id.txtCurrenHomeDisplayModeValue:
                if (System.currentTimeMillis() - lastClickTime < 500)
                    return;
                lastClickTime = System.currentTimeMillis();
                showDisplayModeDialog();
                break;
            case R.id.tv_cpu_cores:
            case R.id.tv_cpu_frequency:
            case R.id.tv_ram:
            case R.id.txtDeviceModelValue:
            case R.id.txtImeiValue:
            case R.id.txtImsiValue:
            case R.id.txtFcmToken:
            case R.id.txtGaidValue:
            case R.id.txtMd5DeviceCode:
            case R.id.txtDeviceId:
                // The instanceof check guards the cast, since only a TextView has text to copy.
                if (view instanceof TextView) {
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // The text is trimmed before copying and the clip gets a null label.
                    cm.setPrimaryClip(ClipData.newPlainText(null, ((TextView) view).getText().toString().trim()));
                    ToastUtils.postToastText("Copied");
                }
                break;
            case R.id.test_uwnc_layout:
                // Tapping the test row opens the web page with no debounce guard.
                openTestWebPage();
                break;
            default:
                break;
        }
    }

    /**
     * Inner rather than static so onClick can update txtEvlUploadThreshold on the activity; one
     * instance is made per option, each holding its own threshold.
     */
    class EvlThresholdClickListener implements View.OnClickListener {
        int threshold;
        Dialog dialog;

        public EvlThresholdClickListener(Dialog dialog, int threshold) {
            this.threshold = threshold;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // These are static fields, so the new limit and batch size apply across the process
            // until it ends or another value is chosen.
            RedChannel.flushCounterLimit = threshold;
            // A threshold of 20 sets the batch size to 11; the other choices, 1, 3 and 5, all set
            // it to 1.
            if (RedChannel.flushCounterLimit == 20) {
                RedChannel.batchSize = 11;
            } else {
                RedChannel.batchSize = 1;
            }
            if (dialog != null) {
                dialog.dismiss();
            }
            // The label is refreshed from the static field just written, so it shows the value
            // that was actually stored.
            txtEvlUploadThreshold.setText(RedChannel.flushCounterLimit + "");
        }
    }

    /**
     * One instance per dialog row; mode 1 to 4 matches the codes read by showDownloadTag and
     * showDownloadTagDialog.
     */
    class DownloadTagClickListener implements View.OnClickListener {
        int mode;
        Dialog dialog;

        public DownloadTagClickListener(Dialog dialog, int mode) {
            this.mode = mode;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // The mode is stored through MusicTagUtils first, so later reads of getTagShowType,
            // such as the checkmark in the dialog, see the new value.
            MusicTagUtils.setTagShowType(mode);
            showDownloadTag(mode);
        }
    }

    /**
     * Offers two size presets stored in static FormatUtils fields; the current preset is told
     * apart only by checking SIZE_256 against 256.
     */
    private void showCacheManagementDialog() {
        final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);

        dialog.setContentView(R.layout.change_cache_model);
        LoginDialogHelper.setupDialogWindow(dialog, this, R.color.black);
        dialog.findViewById(R.id.layoutSwitchEVL);

        View layoutRelease = dialog.findViewById(R.id.layoutRelease);
        View layoutBeta = dialog.findViewById(R.id.layoutBeta);
        layoutRelease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1024 / 4 is 256, so this sets 256, 512 and 1024, the values that make the
                // SIZE_256 == 256 check true.
                FormatUtils.SIZE_256 = 1024 / 4;
                FormatUtils.SIZE_512 = FormatUtils.SIZE_256 * 2;
                FormatUtils.SIZE_1024 = FormatUtils.SIZE_256 * 2 * 2;
                txtCacheManagerment.setText(R.string.release_single);
                dialog.dismiss();
            }
        });
        layoutBeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These values make SIZE_256 equal 10, so loadDeviceInfo and this dialog both read
                // the state as beta.
                FormatUtils.SIZE_256 = 10;
                FormatUtils.SIZE_512 = 15;
                FormatUtils.SIZE_1024 = 30;
                txtCacheManagerment.setText(R.string.beta);
                dialog.dismiss();
            }
        });

        View imgRelease = dialog.findViewById(R.id.imgRelease);
        View imgBeta = dialog.findViewById(R.id.imgBeta);
        // Both marks are hidden first so exactly one ends up visible for the current preset.
        imgRelease.setVisibility(View.GONE);
        imgBeta.setVisibility(View.GONE);
        if (FormatUtils.SIZE_256 == 256) {
            imgRelease.setVisibility(View.VISIBLE);
        } else {
            imgBeta.setVisibility(View.VISIBLE);
        }

        // Without a window the dialog is never shown, even though its listeners are already
        // attached.
        if (dialog.getWindow() == null) return;
        dialog.getWindow().setWindowAnimations(R.style.AnimNoExitBottom);
        dialog.show();
    }

    /**
     * Offers limits of 1, 3, 5 and 20; any other current limit leaves all four checkmarks hidden.
     */
    private void showEvlThresholdDialog() {
        final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);

        dialog.setContentView(R.layout.change_evl_upload_threshold);
        LoginDialogHelper.setupDialogWindow(dialog, this, R.color.black);
        dialog.findViewById(R.id.layoutSwitchEVL);

        View layoutOne = dialog.findViewById(R.id.layoutOne);
        View layoutThree = dialog.findViewById(R.id.layoutThree);
        View layoutFives = dialog.findViewById(R.id.layoutFives);
        View layoutTwenty = dialog.findViewById(R.id.layoutTwenty);
        // Each row gets its own listener holding its limit, so tapping the row for 20 stores 20
        // and a batch size of 11.
        layoutOne.setOnClickListener(new EvlThresholdClickListener(dialog, 1));
        layoutThree.setOnClickListener(new EvlThresholdClickListener(dialog, 3));
        layoutFives.setOnClickListener(new EvlThresholdClickListener(dialog, 5));
        layoutTwenty.setOnClickListener(new EvlThresholdClickListener(dialog, 20));

        View imgOne = dialog.findViewById(R.id.imgOne);
        View imgThree = dialog.findViewById(R.id.imgThree);
        View imgFives = dialog.findViewById(R.id.imgFives);
        View imgTwenty = dialog.findViewById(R.id.imgTwenty);
        imgOne.setVisibility(View.GONE);
        imgThree.setVisibility(View.GONE);
        imgFives.setVisibility(View.GONE);
        imgTwenty.setVisibility(View.GONE);

        switch (RedChannel.flushCounterLimit) {
            case 1:
                imgOne.setVisibility(View.VISIBLE);
                break;
            case 3:
                imgThree.setVisibility(View.VISIBLE);
                break;
            case 5:
                imgFives.setVisibility(View.VISIBLE);
                break;
            case 20:
                imgTwenty.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        if (dialog.getWindow() == null) return;
        dialog.getWindow().setWindowAnimations(R.style.AnimNoExitBottom);
        dialog.show();
    }

    private void showDownloadTagDialog() {
        final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);

        dialog.setContentView(R.layout.change_download_tag_show_mode);
        LoginDialogHelper.setupDialogWindow(dialog, this, R.color.black);
        // The skin background colour is applied to the dialog root so it matches the current skin.
        View parentView = dialog.findViewById(R.id.layoutSwitchDownload);
        SkinManager.getInstance().applyBackgroundColor(parentView);

        View layoutOnlyShowVipDownload = dialog.findViewById(R.id.layoutOnlyShowVipDownload);
        View layoutOnlyShowFreeDownload = dialog.findViewById(R.id.layoutOnlyShowFreeDownload);
        View layoutShowFreeAndVIP = dialog.findViewById(R.id.layoutShowFreeAndVIP);
        View layoutAllNotShow = dialog.findViewById(R.id.layoutAllNotShow);
        layoutOnlyShowVipDownload.setOnClickListener(new DownloadTagClickListener(dialog, 1));
        layoutOnlyShowFreeDownload.setOnClickListener(new DownloadTagClickListener(dialog, 2));
        layoutShowFreeAndVIP.setOnClickListener(new DownloadTagClickListener(dialog, 3));
        layoutAllNotShow.setOnClickListener(new DownloadTagClickListener(dialog, 4));

        View imgOnlyShowVipDownload = dialog.findViewById(R.id.imgOnlyShowVipDownload);
        View imgOnlyShowFreeDownload = dialog.findViewById(R.id.imgOnlyShowFreeDownload);
        View imgShowFreeAndVIP = dialog.findViewById(R.id.imgShowFreeAndVIP);
        View imgAllNotShow = dialog.findViewById(R.id.imgAllNotShow);
        imgOnlyShowVipDownload.setVisibility(View.GONE);
        imgOnlyShowFreeDownload.setVisibility(View.GONE);
        imgShowFreeAndVIP.setVisibility(View.GONE);
        imgAllNotShow.setVisibility(View.GONE);

        // Only codes 1 to 4 light a checkmark; any other stored code leaves all four hidden.
        switch (MusicTagUtils.getTagShowType()) {
            case 1:
                imgOnlyShowVipDownload.setVisibility(View.VISIBLE);
                break;
            case 2:
                imgOnlyShowFreeDownload.setVisibility(View.VISIBLE);
                break;
            case 3:
                imgShowFreeAndVIP.setVisibility(View.VISIBLE);
                break;
            case 4:
                imgAllNotShow.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        if (dialog.getWindow() == null) return;
        dialog.getWindow().setWindowAnimations(R.style.AnimNoExitBottom);
        dialog.show();
    }

    /**
     * Shows the four API environments, marks the current one, and on a choice switches HostConfig
     * and restarts the app so the new environment takes effect.
     */
    private void showApiUrlDialog() {
        final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);

        dialog.setContentView(R.layout.api_url_switch);
        LoginDialogHelper.setupDialogWindow(dialog, this, R.color.black);
        final View parentView = dialog.findViewById(R.id.layoutSwitchUrl);
        ImageView imgDebug = dialog.findViewById(R.id.imgDebug);
        ImageView imgBeta = dialog.findViewById(R.id.imgBeta);
        ImageView imgRelease = dialog.findViewById(R.id.imgRelease);
        ImageView imgPre = dialog.findViewById(R.id.imgPre);

        // Besides setting the checkmark, each branch rewrites the label on the screen behind the
        // dialog, keeping it in step with HostConfig.environment.
        int status = HostConfig.environment;
        if (status == 2) {
            imgDebug.setVisibility(View.VISIBLE);
            imgBeta.setVisibility(View.GONE);
            imgRelease.setVisibility(View.GONE);
            imgPre.setVisibility(View.GONE);
            txtCurrentApiValue.setText(R.string.development);
        } else if (status == 1) {
            imgDebug.setVisibility(View.GONE);
            imgBeta.setVisibility(View.VISIBLE);
            imgRelease.setVisibility(View.GONE);
            imgPre.setVisibility(View.GONE);
            txtCurrentApiValue.setText(R.string.test);
        } else if (status == 0) {
            imgDebug.setVisibility(View.GONE);
            imgBeta.setVisibility(View.GONE);
            imgRelease.setVisibility(View.VISIBLE);
            imgPre.setVisibility(View.GONE);
            txtCurrentApiValue.setText(R.string.production);
        } else if (status == 3) {
            imgDebug.setVisibility(View.GONE);
            imgBeta.setVisibility(View.GONE);
            imgRelease.setVisibility(View.GONE);
            imgPre.setVisibility(View.VISIBLE);
            txtCurrentApiValue.setText(R.string.pre);
        }

        SkinManager.getInstance().applyBackgroundColor(parentView);

        // Cancelling, for example with the back key, dismisses the dialog.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog1) {
                dialog.dismiss();
            }
        });
        // A tap on the root background dismisses the dialog without changing the environment.
        dialog.findViewById(R.id.layoutSwithcRoot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Every environment row runs the same sequence: dismiss, switch HostConfig, release
        // EvlManager, run task 2, then restart.
        dialog.findViewById(R.id.layoutDebug).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Switch working api
                HostConfig.switchEnvironment(2);

                EvlManager.getInstance().release();
                TaskRegistry.getInstance().runTask(2, true);

                //切换完环境后，重启程序
                Intent intent = new Intent(getApplicationContext(), ControllerActivity.class);
                // The two flags clear the current task so the new ControllerActivity starts as the
                // only activity in a fresh task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                // Killing the process right after startActivity ends the current process; static
                // values set on this screen, such as the RedChannel limits and FormatUtils sizes,
                // are lost with it.
                Process.killProcess(Process.myPid());
            }
        });
        // The test, pre and release rows restart through ActivityStack.restartLauncher instead of
        // starting an activity and killing the process.
        dialog.findViewById(R.id.layoutBeta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Switch working api
                HostConfig.switchEnvironment(1);

                EvlManager.getInstance().release();
                TaskRegistry.getInstance().runTask(2, true);

                //切换完环境后，重启程序
                ActivityStack.getInstance().restartLauncher();
            }
        });
        // Environment code 3 is the same code that loadDeviceInfo shows as pre.
        dialog.findViewById(R.id.layoutPre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Switch working api
                HostConfig.switchEnvironment(3);

                EvlManager.getInstance().release();
                TaskRegistry.getInstance().runTask(2, true);

                //切换完环境后，重启程序
                ActivityStack.getInstance().restartLauncher();
            }
        });
        // Environment code 0 is the same code that loadDeviceInfo shows as production.
        dialog.findViewById(R.id.layoutRelease).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Switch working api
                HostConfig.switchEnvironment(0);

                EvlManager.getInstance().release();
                TaskRegistry.getInstance().runTask(2, true);

                //切换完环境后，重启程序
                ActivityStack.getInstance().restartLauncher();
            }
        });

        if (dialog.getWindow() == null) return;
        dialog.getWindow().setWindowAnimations(R.style.AnimNoExitBottom);
        dialog.show();
    }

    /**
     * Offers a single home display mode; picking it only resets the label and posts an event,
     * since no other mode exists to switch to.
     */
    private void showDisplayModeDialog() {
        final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);

        dialog.setContentView(R.layout.display_mode_switch);
        LoginDialogHelper.setupDialogWindow(dialog, this, R.color.black);
        final View parentView = dialog.findViewById(R.id.layoutSwitchUrl);
        ImageView imgTrending = dialog.findViewById(R.id.imgTrending);

        // The checkmark is hidden and never shown again, so no row appears selected.
        imgTrending.setVisibility(View.GONE);

        SkinManager.getInstance().applyBackgroundColor(parentView);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog1) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.layoutTrending).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                txtCurrenHomeDisplayMode.setText(R.string.trending_big);
                // The event is posted under a key that also serves as the payload, so subscribers
                // to that key get this same string.
                LiveEventBus.get("mymusic.broadcast.filter.login.success").post("mymusic.broadcast.filter.login.success");
            }
        });


        if (dialog.getWindow() == null) return;
        dialog.getWindow().setWindowAnimations(R.style.AnimNoExitBottom);
        dialog.show();
    }

    /**
     * Opens a fixed test page through WebManager, passing null as the third argument.
     */
    private void openTestWebPage() {
        String url = "https://test.app.example/TestUWNC/?bp_wvt=1&bp_noc=1#/index";
        WebManager.startIamArtistActivity(this, url, null);
    }

}
