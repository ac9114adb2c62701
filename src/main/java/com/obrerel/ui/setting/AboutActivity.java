/*
 * Builds the About screen. onCreate hosts the play-control bar, wires the back button and the
 * underlined EULA and privacy links, fills the version label, adds two tap-counting listeners and
 * finally calls setupFollowSection. The follow rows pass clicks through the onXxxClick handlers to
 * openFacebook, openTwitter and openInstagram. Each of those launches a view intent and tries a
 * fixed web address when the first launch throws. In builds that are not release, quick taps on
 * the logo open showDebugDialog, which keeps its dialog in debugDialog.
 */
package com.obrerel.ui.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import app.core.AppFlags;
import app.net.HostConfig;
import app.playbar.PlayBarFragment;
import com.obrerel.biz.privacy.PrivacyLinks;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.function.LoginDialogHelper;
import com.facebook.FacebookSdk;
import com.galviza.obrerel.lite.R;

import com.obrerel.lib.util.AppConfig;

import skin.SkinManager;

import social2.SocialLinks;

/**
 * 关于
 */
public class AboutActivity extends TransBaseActivity {

    /**
     * Holds the latest debug dialog so showDebugDialog can see whether one is already on screen;
     * it is null until the first request.
     */
    private Dialog debugDialog;

    private void openFacebook() {
        // When AppFlags.daemonsStopped is false, this branch only initializes the Facebook SDK
        // with the application instance and opens no page; the link is launched only when the flag
        // is true.
        if (!AppFlags.daemonsStopped) {
            FacebookSdk.sdkInitialize(MusicApplication.getInstance());
        } else {
            try {
                // The configured address is tried first. Any exception from parsing or launching
                // it, such as no activity handling the intent, drops to the fixed page below. A
                // failure there is swallowed, so the click ends quietly.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SocialLinks.getFacebookUrl(getApplicationContext())));
                startActivity(intent);
            } catch (Exception ignored) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/SampleTunes/")));
                } catch (Exception unused) {
                }
            }
        }
    }

    private void openInstagram() {
        String instagramUrl = SocialLinks.getInstagramUrl(getApplicationContext());
        // A null configured address switches to a fixed web link, and only a configured address is
        // pinned to the Instagram app package. A pinned intent with no such app installed throws,
        // which sends control to the browser fallback.
        Uri uri = instagramUrl != null ? Uri.parse(instagramUrl)
                : Uri.parse("https://instagram.com/sampletunes?utm_medium=copy_link");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (instagramUrl != null) {
            // Try Instagram app first
            intent.setPackage("com.instagram.android");
        }
        try {
            startActivity(intent);
        } catch (Exception e) {
            try {
                // Fallback to browser
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://instagram.com/SampleTunes")));
            } catch (Exception ignored) {
            }
        }
    }

    private void openTwitter() {
        try {
            // Any exception here, including the one raised when no activity handles the intent, is
            // caught and the fixed profile address is tried once; a second failure is ignored.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SocialLinks.getTwitterUrl(getApplicationContext())));
            startActivity(intent);
        } catch (Exception ignored) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://twitter.com/SampleTunes?s=09")));
            } catch (Exception ignored1) {
            }
        }
    }

    /**
     * Shows or hides the whole follow area from AppConfig.hideFollowSection and attaches click
     * handlers only when it is shown. Account labels missing from the layout are skipped by the
     * null checks.
     */
    private void setupFollowSection() {
        View tvFollowTip = findViewById(R.id.tv_follow_tip);
        View llFollowFacebook = findViewById(R.id.ll_follow_fb);
        View llFollowTwitter = findViewById(R.id.ll_follow_twitter);
        View llFollowInstagram = findViewById(R.id.ll_follow_ins);

        boolean hideFollowSection = AppConfig.hideFollowSection;
        if (hideFollowSection) {
            // INVISIBLE rather than GONE keeps the rows' space in the layout, so the rest of the
            // screen does not shift.
            tvFollowTip.setVisibility(View.INVISIBLE);
            llFollowTwitter.setVisibility(View.INVISIBLE);
            llFollowFacebook.setVisibility(View.INVISIBLE);
            llFollowInstagram.setVisibility(View.INVISIBLE);
        } else {
            tvFollowTip.setVisibility(View.VISIBLE);
            llFollowTwitter.setVisibility(View.VISIBLE);
            llFollowFacebook.setVisibility(View.VISIBLE);
            llFollowInstagram.setVisibility(View.VISIBLE);

            View facebookAccountTv = findViewById(R.id.facebook_account_tv);
            View twitterAccountTv = findViewById(R.id.twitter_account_tv);
            View instagramAccountTv = findViewById(R.id.instagram_account_tv);

            if (facebookAccountTv != null) {
                facebookAccountTv.setOnClickListener(this::onFacebookClick);
            }
            if (twitterAccountTv != null) {
                twitterAccountTv.setOnClickListener(this::onTwitterClick);
            }
            if (instagramAccountTv != null) {
                instagramAccountTv.setOnClickListener(this::onInstagramClick);
            }
        }
    }

    private void onFacebookClick(View view) {
        openFacebook();
    }

    private void onTwitterClick(View view) {
        openTwitter();
    }

    private void onInstagramClick(View view) {
        openInstagram();
    }

    private void showDebugDialog() {
        // Returning early while the previous dialog is still showing stops repeated logo taps from
        // stacking dialogs; a dismissed one is replaced by a fresh instance.
        if (debugDialog != null && debugDialog.isShowing()) {
            return;
        }
        debugDialog = new Dialog(this, R.style.Dialog_Fullscreen);
        debugDialog.setContentView(R.layout.dialog_select);
        LoginDialogHelper.setupDialogWindow(debugDialog, this, R.color.black);
        // 应用皮肤
        SkinManager.getInstance().applyBackgroundColor(debugDialog.findViewById(R.id.layoutDialog));
        Button btn_network_diagnosis = (Button) debugDialog.findViewById(R.id.btn_network_diagnosis);
        Button btn_debug = (Button) debugDialog.findViewById(R.id.btn_debug);
        View lineView = debugDialog.findViewById(R.id.line);
        // In a release build the button that opens ChangeApiActivity and its divider are removed,
        // leaving only the network diagnosis button, which just dismisses the dialog.
        if (HostConfig.buildType.equals("release")) {
            btn_debug.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }

        // 设置可以通过点击返回键取消
        debugDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                debugDialog.dismiss();
            }
        });
        // Consume clicks on the blurred background
        View mBlurView = debugDialog.findViewById(R.id.blur_dialog_view);
        mBlurView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        btn_network_diagnosis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                debugDialog.dismiss();
            }
        });
        btn_debug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, ChangeApiActivity.class);
                startActivity(intent);
                debugDialog.dismiss();
            }
        });
        Window dialogWindow = debugDialog.getWindow();
        // With no window the method returns before show(), so nothing appears; debugDialog then
        // holds an unshown dialog, and the next request builds a new one because isShowing() is
        // false.
        if (dialogWindow == null) {
            return;
        }
        dialogWindow.setWindowAnimations(R.style.AnimNoExitBottom);
        debugDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_about);
        ButterKnife.bind(this);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_play_ctrl_bar, PlayBarFragment.newInstance(true), "PlayCtrlBarFragment")
                .commit();
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.about);
        View backBtn = findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView tvEULA = (TextView) findViewById(R.id.eula);
        // setFlags replaces every paint flag with the underline flag alone, which clears
        // anti-aliasing; setAntiAlias(true) afterwards restores it. The privacy link repeats this
        // order.
        tvEULA.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvEULA.getPaint().setAntiAlias(true);
        tvEULA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The terms screen gets its title and address through the privacy_title and
                // ndpr_url_key extras; the privacy link uses the same keys with other values.
                Intent intent = new Intent(AboutActivity.this, TermsAndPrivacyActivity.class);
                intent.putExtra("privacy_title", getString(R.string.eula));
                intent.putExtra("ndpr_url_key", PrivacyLinks.EULA_URL);
                startActivity(intent);
            }
        });

        TextView tvPrivacy = (TextView) findViewById(R.id.privacy);
        tvPrivacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvPrivacy.getPaint().setAntiAlias(true);
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, TermsAndPrivacyActivity.class);
                intent.putExtra("privacy_title", getString(R.string.privacy_policy));
                intent.putExtra("ndpr_url_key", PrivacyLinks.PRIVACY_URL);
                startActivity(intent);
            }
        });

        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        try {
            PackageManager manager = this.getPackageManager();
            // The label is V, the version name, then the BuildNum meta-data in parentheses:
            // version name 2.3.1 with BuildNum 105 shows V2.3.1 (105). On NameNotFoundException
            // the label keeps its layout text.
            StringBuffer version = new StringBuffer();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version.append("V").append(info.versionName);

            ApplicationInfo appInfo = manager.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            Integer BuildNum = (Integer) appInfo.metaData.get("BuildNum");

            tvVersion.setText(version.append(" (").append(BuildNum).append(")"));
        } catch (PackageManager.NameNotFoundException e) {
        }
        View appIcon = findViewById(R.id.imgLogo);
        appIcon.setOnClickListener(new View.OnClickListener() {
            int clickCount = 0;
            long lastClickTime = 0;

            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis();
                // A tap counts only within 2000 ms of the previous one. With lastClickTime at 0,
                // taps at 10000, 10500 and 11000 ms go: the first resets the count to 0, the
                // second raises it to 1, the third to 2, which resets it and opens the dialog. So
                // three quick taps are needed, and in a release build none opens.
                if (currentTime - lastClickTime < 2000) {
                    clickCount++;
                    lastClickTime = currentTime;
                    if (clickCount >= 2) {
                        clickCount = 0;
                        if (!HostConfig.buildType.equals("release")) {
                            showDebugDialog();
                        }
                    }
                } else {
                    clickCount = 0;
                    lastClickTime = currentTime;
                }
            }
        });
        View titleView = findViewById(R.id.tv_title);
        titleView.setOnClickListener(new View.OnClickListener() {
            int clickCount = 0;
            long lastClickTime = 0;

            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime < 2000) {
                    clickCount++;
                    lastClickTime = currentTime;
                    if (clickCount >= 4) {
                        clickCount = 0;
                    }
                } else {
                    clickCount = 0;
                    lastClickTime = currentTime;
                }
            }
        });

        setupFollowSection();
    }
}
