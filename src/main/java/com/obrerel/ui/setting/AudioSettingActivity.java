/*
 * Lets the user pick one of three audio qualities, ld, md or hd, separately for streaming and for
 * downloads. Each choice is stored in QualityPrefs and marked by showing one check button.
 * refreshQuality reloads a row's value from storage, and updateQualityButtons turns that value
 * into the visible column. onClick saves new choices through saveQuality, putting hd behind login
 * and then subscription. finish reports a changed download quality to the caller and over
 * LiveEventBus.
 */
package com.obrerel.ui.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import butterknife.ButterKnife;
import butterknife.OnClick;

import app.playbar.PlayBarFragment;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.lib.util.ActivityLauncher;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.NavigationUtils;
import com.obrerel.util.QualityPrefs;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

public class AudioSettingActivity extends TransBaseActivity implements View.OnClickListener {

    /**
     * Indexed [row][column]: row 0 streaming, row 1 download; column 0 lite, 1 standard, 2
     * premium, matching ld, md and hd.
     */
    private ImageButton[][] qualityButtons;
    private String streamingQuality;
    private String downloadQuality;
    /**
     * Set only when a download quality is saved; streaming changes leave it false, so they produce
     * no result or event in finish.
     */
    private boolean changed;

    public static void start(Activity activity) {
        ActivityLauncher.startActivity(activity, AudioSettingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_setting_layout);
        ButterKnife.bind(this);
        initViews();
        registerLoginObservers();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_play_ctrl_bar, PlayBarFragment.newInstance(true), "PlayCtrlBarFragment")
                .commit();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.audio_quality);
        qualityButtons = new ImageButton[2][3];
        qualityButtons[0][0] = findViewById(R.id.iv_streaming_lite);
        qualityButtons[0][1] = findViewById(R.id.iv_streaming_standard);
        qualityButtons[0][2] = findViewById(R.id.iv_streaming_premium);
        qualityButtons[1][0] = findViewById(R.id.iv_download_lite);
        qualityButtons[1][1] = findViewById(R.id.iv_download_standard);
        qualityButtons[1][2] = findViewById(R.id.iv_download_premium);
        // Both rows are loaded only after the grid is filled, because updateQualityButtons indexes
        // into it.
        refreshQuality(0);
        refreshQuality(1);
    }

    private void registerLoginObservers() {
        Observer<String> loginObserver = new Observer<String>() {
            // Either a login or a logout event re-reads both stored qualities and redraws their
            // marks; the event's string payload is not used.
            @Override
            public void onChanged(String s) {
                refreshQuality(0);
                refreshQuality(1);
            }
        };
        LiveEventBus.get("mymusic.broadcast.filter.login.success", String.class).observe(this, loginObserver);
        LiveEventBus.get("mymusic.broadcast.filter.user.log.out", String.class).observe(this, loginObserver);
    }

    private void refreshQuality(int row) {
        if (row == 0) {
            // Streaming defaults to md when nothing is stored; the download value comes from
            // QualityPrefs.getMusicQuality.
            streamingQuality = QualityPrefs.getString("audioLevel", "md");
        } else if (row == 1) {
            downloadQuality = QualityPrefs.getMusicQuality();
        }
        updateQualityButtons(row);
    }

    private void updateQualityButtons(int row) {
        // Any value other than hd or md, including ld or null, leaves column 0 selected. For a
        // stored md, selected is 1, so the standard button shows and the lite and premium buttons
        // become INVISIBLE.
        int selected = 0;
        if (row == 0) {
            if ("hd".equals(streamingQuality)) {
                selected = 2;
            } else if ("md".equals(streamingQuality)) {
                selected = 1;
            }
        } else if (row == 1) {
            if ("hd".equals(downloadQuality)) {
                selected = 2;
            } else if ("md".equals(downloadQuality)) {
                selected = 1;
            }
        }
        for (int column = 0; column < qualityButtons[row].length; column++) {
            qualityButtons[row][column].setVisibility(column == selected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @OnClick({R.id.btn_back, R.id.rl_streaming_lite, R.id.rl_streaming_standard,
            R.id.ll_streaming_premium, R.id.rl_download_lite, R.id.rl_download_standard,
            R.id.ll_download_premium})
    @Override
    public void onClick(View v) {
        // When AppUtils2.isClickTooFrequent(200) reports a too-frequent click, the whole click,
        // back button included, is ignored.
        if (AppUtils2.isClickTooFrequent(200)) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.rl_streaming_lite:
                // Reselecting the current quality returns before saving, so nothing is written and
                // changed is not set.
                if ("ld".equals(streamingQuality)) {
                    return;
                }
                saveQuality("ld", 0);
                updateQualityButtons(0);
                break;
            case R.id.rl_streaming_standard:
                if ("md".equals(streamingQuality)) {
                    return;
                }
                saveQuality("md", 0);
                updateQualityButtons(0);
                break;
            case R.id.ll_streaming_premium:
                if ("hd".equals(streamingQuality)) {
                    return;
                }
                // Premium is checked in order. A logged-out user gets the login dialog, and a
                // logged-in user without a subscription goes to the subscription check with code 9
                // (10 for downloads). Only after both checks is hd saved.
                if (!UserManager.getInstance().isLoggedIn()) {
                    LoginDialogHelper.showLoginDialogForSource(this, 1);
                    return;
                }
                if (!UserManager.getInstance().hasSubscription()) {
                    NavigationUtils.checkSubscriptionAndOpen(this, 9);
                    return;
                }
                saveQuality("hd", 0);
                updateQualityButtons(0);
                break;
            case R.id.rl_download_lite:
                if ("ld".equals(downloadQuality)) {
                    return;
                }
                saveQuality("ld", 1);
                updateQualityButtons(1);
                break;
            case R.id.rl_download_standard:
                if ("md".equals(downloadQuality)) {
                    return;
                }
                saveQuality("md", 1);
                updateQualityButtons(1);
                break;
            case R.id.ll_download_premium:
                if ("hd".equals(downloadQuality)) {
                    return;
                }
                if (!UserManager.getInstance().isLoggedIn()) {
                    LoginDialogHelper.showLoginDialogForSource(this, 1);
                    return;
                }
                if (!UserManager.getInstance().hasSubscription()) {
                    NavigationUtils.checkSubscriptionAndOpen(this, 10);
                    return;
                }
                saveQuality("hd", 1);
                updateQualityButtons(1);
                break;
            default:
                break;
        }
    }

    /**
     * Persists the value and mirrors it in the field that updateQualityButtons reads; a row other
     * than 0 or 1 does nothing.
     */
    private void saveQuality(String quality, int row) {
        if (row == 0) {
            QualityPrefs.setAudioLevel(quality);
            streamingQuality = quality;
        } else if (row == 1) {
            QualityPrefs.setMusicQuality(quality);
            downloadQuality = quality;
            changed = true;
        }
    }

    @Override
    public void finish() {
        // Since the result and the music_quality_changed event carrying downloadQuality are sent
        // from finish, they go out on any path that calls finish, including the back button.
        if (changed) {
            setResult(RESULT_OK);
            LiveEventBus.get("music_quality_changed").post(downloadQuality);
        }
        super.finish();
    }
}
