/*
 * Test screen that requests one configured ad space restricted to the ad sources ticked on screen.
 * The space configuration is a JSON list of AdSpace read from preferences in onCreate. loadAd
 * parses it, finds the chosen space, drops placements from unticked sources, installs only that
 * space in AdManager and requests an ad; WeakAdLoadCallback hands the result to showAdView, which
 * puts the ad view into adLayout. printSpaces shows the raw configuration, and onDestroy cancels
 * the request, releases the handler and binder, and reinstalls every space from the JSON.
 */
package com.obrerel.biz.adc;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obrerel.biz.adc.bean.AdPlacement;
import com.obrerel.biz.adc.bean.AdScene;
import com.obrerel.biz.adc.bean.AdSpace;
import com.obrerel.biz.adc.handler.AdHandler;
import com.obrerel.biz.adc.handler.AdRequestResult;
import com.obrerel.biz.adc.loader.request.AdLoadListener;
import com.obrerel.biz.adc.loader.request.AdRequest;
import com.obrerel.biz.adc.ui.AdView;
import com.obrerel.biz.adc.util.AdBinder;
import com.obrerel.common.base.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.galviza.obrerel.lite.R;

import store.local.prefs.core.PrefsHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TestAdActivity extends BaseActivity {
    private CheckBox bpCheckBox;
    private CheckBox goCheckBox;
    private CheckBox fbCheckBox;
    private CheckBox gmCheckBox;
    private CheckBox gamCheckBox;
    private EditText anchorSceneInput;
    private RadioButton startupRadio;
    private RadioButton musicHomeRadio;
    private RadioButton libraryRadio;
    private RadioButton buzz2Radio;
    private RadioButton buzz7Radio;
    private RadioButton searchRadio;
    private RadioButton commentRadio;
    private RadioButton playCoverRadio;
    private RadioButton playlistRadio;
    private RadioButton interstitialRadio;
    private RadioButton rewardRadio;
    private RadioButton anchorRadio;
    private RadioButton popupRewardedRadio;

    private RadioButton sceneGuideRewardedRadio;
    private FrameLayout adLayout;
    private TextView msgView;
    /**
     * Raw JSON from the "ad_space_info" preference, or "" when absent; it is parsed fresh on each
     * use, so filtering in loadAd never changes it.
     */
    private String spaceInfoJson;

    /**
     * Pending request; cancelled before a new one is made and in onDestroy.
     */
    private AdRequest adRequest;
    /**
     * Handler of the ad on screen; released before it is replaced and in onDestroy.
     */
    private AdHandler adHandler;
    /**
     * Chosen anchor scene, or null for every other space; passed to requestAd.
     */
    private AdScene scene;
    private AdBinder adBinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_ad);
        adLayout = findViewById(R.id.adLayout);
        bindViews();
        loadSpaceInfo();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdManager.getInstance().cancelRequest(adRequest);
        AdManager.getInstance().releaseHandler(adHandler);
        AdBinder.release(adBinder);
        // Reinstalls the full space list, undoing the single filtered space loadAd gave AdManager.
        applySpaces();
    }

    private AdSpace findSpace(String name) {
        if (!TextUtils.isEmpty(spaceInfoJson)) {
            // Returns the first space whose name matches exactly, or null when the JSON is empty,
            // the list is empty or nothing matches.
            List<AdSpace> spaces = new Gson().fromJson(spaceInfoJson, new TypeToken<List<AdSpace>>(){}.getType());
            if (spaces != null && !spaces.isEmpty()) {
                for (int i = 0; i < spaces.size(); i++) {
                    if (TextUtils.equals(name, spaces.get(i).getSpaceName())) {
                        return spaces.get(i);
                    }
                }
            }
        }
        return null;
    }

    private List<String> getSelectedSources() {
        // Codes must equal the placement source strings, since loadAd keeps only placements whose
        // getSource is in this list.
        List<String> list = new ArrayList<>();
        if (bpCheckBox.isChecked()) {
            list.add("BP");
        }
        if (goCheckBox.isChecked()) {
            list.add("GO");
        }
        if (fbCheckBox.isChecked()) {
            list.add("FB");
        }
        if (gmCheckBox.isChecked()) {
            list.add("GM");
        }
        if (gamCheckBox.isChecked()) {
            list.add("GO-AM-App");
        }
        return list;
    }

    private String getSelectedSpaceName() {
        // The first checked button in this order decides the name; null when none is checked.
        return startupRadio.isChecked() ? "lite-startup" :
                musicHomeRadio.isChecked() ? "lite-discover-music-1" :
                libraryRadio.isChecked() ? "lite-library" :
                buzz2Radio.isChecked() ? "lite-discover-buzz-2" :
                buzz7Radio.isChecked() ? "lite-discover-buzz-7" :
                searchRadio.isChecked() ? "lite-search" :
                commentRadio.isChecked() ? "lite-comment-list" :
                playCoverRadio.isChecked() ? "lite-library-playhome-1" :
                playlistRadio.isChecked() ? "lite-playlist-detail" :
                interstitialRadio.isChecked() ? "lite-play-interstitial" :
                rewardRadio.isChecked() ? "lite-download-rewarded" :
                anchorRadio.isChecked() ? "lite-anchor" :
                popupRewardedRadio.isChecked() ? "lite-popup-rewarded" :
                sceneGuideRewardedRadio.isChecked() ? "lite-scene-guide-rewarded" :
                null;
    }

    private void loadSpaceInfo() {
        spaceInfoJson = PrefsHelper.getString("ad_space_info", "");
    }

    public static class WeakAdLoadCallback implements AdLoadListener {

        /**
         * Holding the activity weakly keeps a pending request from keeping a closed screen alive;
         * results for a gone or destroyed activity are dropped.
         */
        private final String spaceName;
        private final WeakReference<TestAdActivity> activityRef;

        public WeakAdLoadCallback(TestAdActivity activity, String spaceName) {
            this.spaceName = spaceName;
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onLoaded(AdRequestResult adResult) {
            TestAdActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed()) {
                activity.showAdView(spaceName, adResult);
            }
        }

        /**
         * Failures are ignored, so nothing is shown when a load fails.
         */
        @Override
        public void onFailed() {

        }
    }

    private void bindViews() {
        bpCheckBox = findViewById(R.id.cb_source_bp);
        goCheckBox = findViewById(R.id.cb_source_go);
        fbCheckBox = findViewById(R.id.cb_source_fb);
        gmCheckBox = findViewById(R.id.cb_source_gm);
        gamCheckBox = findViewById(R.id.cb_source_gam);
        anchorSceneInput = findViewById(R.id.edt_anchor_scene);
        startupRadio = findViewById(R.id.rb_startup);
        musicHomeRadio = findViewById(R.id.rb_music_home);
        libraryRadio = findViewById(R.id.rb_library);
        buzz2Radio = findViewById(R.id.rb_buzz_2);
        buzz7Radio = findViewById(R.id.rb_buzz_7);
        searchRadio = findViewById(R.id.rb_search);
        commentRadio = findViewById(R.id.rb_comment);
        playCoverRadio = findViewById(R.id.rb_play_cover);
        playlistRadio = findViewById(R.id.rb_playlist);
        interstitialRadio = findViewById(R.id.rb_interstitial);
        rewardRadio = findViewById(R.id.rb_reward);
        anchorRadio = findViewById(R.id.rb_anchor);
        popupRewardedRadio = findViewById(R.id.rb_popup_rewarded);
        sceneGuideRewardedRadio = findViewById(R.id.rb_scene_guide_rewarded);
        msgView = findViewById(R.id.tv_msg);
    }

    private void applySpaces() {
        if (!TextUtils.isEmpty(spaceInfoJson)) {
            List<AdSpace> spaces = new Gson().fromJson(spaceInfoJson, new TypeToken<List<AdSpace>>(){}.getType());
            AdManager.getInstance().setSpaces(spaces, 0);
        }
    }

    private void showAdView(String usedSpaceName, AdRequestResult adResult) {
        // The previous handler is released before the new one is attached under the space name.
        AdManager.getInstance().releaseHandler(adHandler);
        adHandler = adResult.getHandler();
        adHandler.attach(this, usedSpaceName);
        AdView adView = adHandler.getAdView();
        // The layout is replaced only when the handler supplies a view.
        if (adView != null) {
            adLayout.removeAllViews();
            adLayout.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The old binder is released before a new one is created for this result.
        AdBinder.release(adBinder);
        adBinder = AdBinder.create(adResult);
    }

    public void loadAd(View view) {
        msgView.setVisibility(View.GONE);
        List<String> selectedSources = getSelectedSources();
        // At least one source and one space must be chosen; otherwise a long toast is shown and
        // nothing is requested.
        if (selectedSources.size() == 0) {
            Toast.makeText(this, "请选择广告来源", Toast.LENGTH_LONG).show();
            return;
        }
        String spaceName = getSelectedSpaceName();
        if (TextUtils.isEmpty(spaceName)) {
            Toast.makeText(this, "请选择展示位", Toast.LENGTH_LONG).show();
            return;
        }
        // An unknown space name does nothing.
        AdSpace space = findSpace(spaceName);
        if (space != null) {
            List<AdPlacement> targetPlacements = null;
            // The anchor space takes a scene index from the text field; non-numeric input becomes
            // -1, which fails the range check.
            if ("lite-anchor".equals(space.getSpaceName())) {
                int selectedScene;
                try {
                    selectedScene = Integer.parseInt(anchorSceneInput.getText().toString());
                } catch (NumberFormatException e) {
                    selectedScene = -1;
                }
                int sceneSize = 0;
                // sceneSize is assigned inside the condition so the toast reports the real scene
                // count, or 0 when scenes is null; with 3 scenes, input "3" fails and input "1"
                // selects scene 1.
                if (space.getScenes() != null && (sceneSize = space.getScenes().size()) > selectedScene && selectedScene >= 0) {
                    scene = space.getScenes().get(selectedScene);
                    targetPlacements = scene.getPlacements();
                } else {
                    Toast.makeText(this, "悬浮广告当前场景的index不可用，总场景数为：" + sceneSize, Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                scene = null;
                targetPlacements = space.getPlacements();
            }
            if (targetPlacements != null) {
                // Removes placements from unticked sources in place; with BP, GO and FB placements
                // and only BP ticked, just the BP one remains.
                Iterator<AdPlacement> iterator = targetPlacements.iterator();
                while (iterator.hasNext()) {
                    if (!selectedSources.contains(iterator.next().getSource())) {
                        iterator.remove();
                    }
                }
            }
            // Only this filtered space is given to AdManager, so the request can use only the
            // ticked sources.
            List<AdSpace> spaces = new ArrayList<>();
            spaces.add(space);
            AdManager.getInstance().setSpaces(spaces, 0);
            // The earlier request is cancelled before the new one starts.
            AdManager.getInstance().cancelRequest(adRequest);
            adRequest = AdManager.getInstance().requestAd(spaceName, scene, false, new WeakAdLoadCallback(this, spaceName));
        }
    }

    public void printSpaces(View view) {
        // Printing is refused while any source is ticked, since the output is the unfiltered
        // configuration.
        int sourceSize = getSelectedSources().size();
        if (sourceSize > 0) {
            Toast.makeText(this, "不支持打印指定平台广告配置", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(spaceInfoJson)) {
            msgView.setVisibility(View.VISIBLE);
            msgView.setText("null");
            return;
        }
        String spaceName = getSelectedSpaceName();
        if (TextUtils.isEmpty(spaceName)) {
            // With no space chosen, the whole stored array is pretty-printed.
            JsonArray jsonArray = JsonParser.parseString(spaceInfoJson).getAsJsonArray();
            String style = new GsonBuilder().setPrettyPrinting().create().toJson(jsonArray);
            msgView.setVisibility(View.VISIBLE);
            msgView.setText(style);
        } else {
            AdSpace space = findSpace(spaceName);
            // findSpace may return null here, and Gson serialises null as "null".
            String style = new GsonBuilder().setPrettyPrinting().create().toJson(space);
            msgView.setVisibility(View.VISIBLE);
            msgView.setText(style);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Exposure binding follows the activity lifecycle; onResume resumes it.
        AdBinder.pause(adBinder);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdBinder.resume(adBinder);
    }
}
