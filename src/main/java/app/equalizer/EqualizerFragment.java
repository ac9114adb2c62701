/*
 * Shows the equalizer screen for the selected music style and keeps the shared Equalizer from
 * AudioEffectManager in step with it. applyStyle is the hub, and every selection path calls it
 * after setting selectedStyle: the style restored from the cache in onCreateView, a pick from the
 * preset list, a preset made in CreatePresetPopup, or the style chosen after a delete. For most
 * style types it builds one vertical slider per band; for the African style type it swaps in a
 * waveform visualizer instead. Slider moves write levels to AudioEffectManager and either save a
 * custom preset at once or stage a pendingCustomStyle, which the save popup then names and stores.
 * The visualizer needs the record-audio permission, which is requested here and, after a refusal,
 * through the app settings screen.
 */
package app.equalizer;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.obrerel.kit.function.DialogHelper;
import com.obrerel.model.MusicStyleInfo;
import com.obrerel.storage.cache.CacheFiles;
import com.obrerel.ui.equalizer.AudioEffectManager;
import com.obrerel.ui.equalizer.MusicStyleHandler;
import com.obrerel.ui.equalizer.activity.AudioEffectActivity;
import com.obrerel.ui.equalizer.view.EqBezierTextView;
import com.obrerel.ui.equalizer.view.EqBezierView;
import com.obrerel.ui.equalizer.view.EqVerticalSeekBar;
import com.obrerel.ui.equalizer.view.VisualizerView;
import com.obrerel.util.ToastUtils;
import com.google.gson.Gson;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.core.ActionCallback;
import app.image.ImageLoader;
import prefs.PreferenceUtils;
import y3.PresetListPopup;

import java.util.ArrayList;
import java.util.List;

public class EqualizerFragment extends Fragment implements View.OnClickListener {
    /**
     * The style on screen. applyStyle and each custom slider move save it to the internal cache
     * file selected_music_style, and onCreateView reads it back from there.
     */
    MusicStyleInfo selectedStyle = null;
    /**
     * An unsaved custom preset, built when a system preset's slider moves. CreatePresetPopup names
     * and stores it, and applyStyle clears it.
     */
    MusicStyleInfo pendingCustomStyle;
    /**
     * Working band levels, indexed by band number. showBandSliders assigns it from selectedStyle,
     * and the slider listeners write into it.
     */
    int[] bandValues;
    RelativeLayout eqContainer;
    LinearLayout visualizerContainer;
    /**
     * Gates waveform drawing in WaveFrameRunnable. startVisualizer sets it true, showBandSliders
     * sets it false, and setUserVisibleHint also sets it.
     */
    boolean visible = true;
    Visualizer visualizer;
    VisualizerView visualizerView;
    /**
     * Created along with the fragment, so waveform frames posted here run on the thread that built
     * the fragment. onDestroy clears its queue.
     */
    Handler handler = new Handler();
    /**
     * Starts true so the first applyStyle, called from onCreateView before onActivityCreated sets
     * audioActivity, skips enableEqualizerSwitch; every later call makes that call.
     */
    boolean styleApplied = true;
    RelativeLayout bottomLayout;
    View rootView;
    TextView presetNameText;
    Button saveButton;
    ImageView deleteImage;
    ImageView addImage;
    AudioEffectActivity audioActivity;
    CreatePresetPopup createDialog;
    PresetListPopup presetPopup;
    /**
     * Matched in onRequestPermissionsResult. openAppSettings uses the literal 1 for its own result
     * check instead.
     */
    int permissionRequestCode = 1;


    // After deleting a preset, select the last remaining custom preset or fall back to the first built-in one
    ActionCallback deleteCallback = new ActionCallback() {
        @Override
        public void onAction(Object view) {
            // With no style selected nothing is deleted and the screen stays as it is.
            if (selectedStyle != null) {
                // removeCustomStyle reports whether the id was removed. If it was not, or no
                // custom presets remain, the first international style is used; for example,
                // deleting the only custom preset selects international style 0.
                boolean deleted = MusicStyleHandler.getInstance(getContext()).removeCustomStyle(selectedStyle.getId());
                List<MusicStyleInfo> customStyles = MusicStyleHandler.getInstance(getContext()).getCustomStyles();
                if (deleted && customStyles != null && customStyles.size() > 0) {
                    selectedStyle = customStyles.get(customStyles.size() - 1);
                } else {
                    List<MusicStyleInfo> internationalStyles = MusicStyleHandler.getInstance(getContext()).getInternationalStyles();
                    selectedStyle = internationalStyles.get(0);
                }
                applyStyle();
            }
        }
    };

    /**
     * Formats a frequency in hertz for a slider label. Values above 1000 are shown in K, with
     * whole thousands written without a fraction: 2000 gives 2K and 1500 gives 1.5K, while exactly
     * 1000 gives 1000Hz and 60 gives 60Hz.
     */
    private String formatFrequency(int hz) {
        if (hz > 1000) {
            return hz % 1000 == 0 ? (hz / 1000) + "K" : (hz / 1000.0) + "K";
        }
        return hz + "Hz";
    }

    /**
     * Measures the view at its natural size with unconstrained specs and returns the screen width
     * in pixels minus that width. showBandSliders splits the result evenly across the bands, so a
     * 1080 px screen, a 120 px view and 5 bands give 192 px per slider.
     */
    private int measureRemainingWidth(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int itemWidth = view.getMeasuredWidth();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        int barWidth = dm.widthPixels - itemWidth;
        return barWidth;
    }

    /**
     * On API 23 this opens the system app-details screen. From API 24 it sends a custom settings
     * action and falls back to the app-details screen when no handler exists. Below 23 it does
     * nothing. Request code 1 is what
     * onActivityResult checks.
     */
    private void openAppSettings() {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk == 23) {
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, 1);
        } else if (sdk >= 24) {
            Intent intent = new Intent("com.android.setting.ACTION_GET_PERMISSION_DETAILS");
            intent.putExtra("packagename", getActivity().getPackageName());
            try {
                startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                Intent fallback = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                fallback.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                startActivityForResult(fallback, 1);
            }
        }
    }

    /**
     * Makes selectedStyle the live style, defaulting to the first international style when none is
     * set, and always ends by showing the style's name.
     */
    private void applyStyle() {
        if (!styleApplied) {
            audioActivity.enableEqualizerSwitch();
        }
        styleApplied = false;
        if (selectedStyle == null) {
            selectedStyle = MusicStyleHandler.getInstance(getContext()).getInternationalStyles().get(0);
        }

        // This cached copy is what onCreateView reads back the next time this screen is built.
        CacheFiles.writeInternalFileAsync(selectedStyle.toString(), "selected_music_style");
        try {
            if (selectedStyle.getMusicStyleType() != MusicStyleInfo.AFRICAN_MUSICSTYLE) {
                showBandSliders();
            } else {
                // The African style type shows the waveform view instead of sliders. Its stored
                // levels are still pushed to the equalizer when the eq_is_open preference is on,
                // looping over the style's own array rather than the equalizer's band count.
                this.startVisualizer();
                Equalizer equalizer = AudioEffectManager.getInstance().getEqualizer();
                boolean enable = PreferenceUtils.getBoolean("eq_is_open", false);
                if (enable) {
                    int[] bandValues = selectedStyle.getMusicStyleValues();
                    for (short i = 0; i < bandValues.length; i++) {
                        equalizer.setBandLevel(i, (short) bandValues[i]);
                    }
                }
            }
        } catch (Exception e) {
        }
        // Reached even when slider or visualizer setup threw, since that exception is swallowed
        // above. Selecting any style discards an unsaved pending preset.
        pendingCustomStyle = null;
        presetNameText.setText(selectedStyle.getMusicStyleName());
    }

    /**
     * Subscribes to string events on LiveEventBus's visualizer channel for as long as this
     * fragment's lifecycle allows. The value visualizer tears down the capture object and, if the
     * African style is still selected, builds a new one.
     */
    private void observeVisualizerEvents() {
        LiveEventBus.get("visualizer", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if ("visualizer".equals(s)) {
                    if (visualizer != null) {
                        // Nulling the field is needed because startVisualizer only creates a
                        // Visualizer when the field is null.
                        visualizer.release();
                        visualizer = null;
                    }
                    if (selectedStyle.getMusicStyleType() == MusicStyleInfo.AFRICAN_MUSICSTYLE) {
                        try {
                            startVisualizer();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows one vertical slider per equalizer band for the selected style and wires each slider to
     * change its band live. Callers catch any exception it throws.
     */
    private void showBandSliders() throws Exception {
        visible = false;
        eqContainer.setVisibility(View.VISIBLE);
        visualizerContainer.setVisibility(View.GONE);
        // Custom presets can be deleted and new ones added. Other types offer Save instead, which
        // turns their edits into a new custom preset.
        if (selectedStyle.getMusicStyleType() == MusicStyleInfo.CUSTOM_MUSICTYLE) {
            deleteImage.setVisibility(View.VISIBLE);
            addImage.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
        } else {
            deleteImage.setVisibility(View.GONE);
            addImage.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
        }
        LinearLayout barParent = rootView.findViewById(R.id.bar_parent);
        final EqBezierView bezierView = rootView.findViewById(R.id.eqbezierView);
        final EqBezierTextView bezierTextView = rootView.findViewById(R.id.eqBezierTextView);
        Equalizer equalizer = AudioEffectManager.getInstance().getEqualizer();
        // Band levels are in millibels, and the seek bar works on the offset from the minimum. For
        // example, a range of -1500..1500 gives max 3000, and a level of 300 sits at progress
        // 1800.
        final short minEqualizer = equalizer.getBandLevelRange()[0];
        final short maxEqualizer = equalizer.getBandLevelRange()[1];
        short bands = equalizer.getNumberOfBands();
        List<Integer> bezierViewList = new ArrayList<>();
        List<Integer> bezierTextList = new ArrayList<>();
        // Rows are inflated only when the bar parent is empty, which is on the first call. Later
        // calls find the existing rows by id and only rebind them.
        int barChildCount = barParent.getChildCount();
        ViewGroup.LayoutParams barLayoutParams = new ViewGroup.LayoutParams(
                measureRemainingWidth(rootView.findViewById(R.id.ll_vir_seek)) / bands,
                ViewGroup.LayoutParams.MATCH_PARENT);
        boolean enable = PreferenceUtils.getBoolean("eq_is_open", false);
        bandValues = selectedStyle.getMusicStyleValues();
        for (short i = 0; i < bands; i++) {
            // Levels reach the equalizer here only when the user has switched it on through
            // eq_is_open.
            if (enable && selectedStyle != null) {
                equalizer.setBandLevel(i, (short) selectedStyle.getMusicStyleValues()[i]);
            }
            if (barChildCount <= 0) {
                View barItemView = getActivity().getLayoutInflater().inflate(R.layout.eq_vir_seekbar, null);
                barItemView.setLayoutParams(barLayoutParams);
                // The band index doubles as the row's view id, and the findViewById below relies
                // on this for both new and reused rows.
                barItemView.setId(i);
                barParent.addView(barItemView);
            }
            View barItemView = barParent.findViewById(i);
            TextView freqTextView = (TextView) barItemView.findViewById(R.id.txtHz);
            // getCenterFreq returns milliHertz, so dividing by 1000 gives hertz before formatting;
            // for example, 60000 becomes 60Hz.
            freqTextView.setText(formatFrequency(equalizer.getCenterFreq(i) / 1000));
            EqVerticalSeekBar eqVerticalSeekBar = barItemView.findViewById(R.id.eqVerticalSeekBar);
            // The tag is a boxed Short, which the listener casts back to find its band.
            eqVerticalSeekBar.setTag(i);
            eqVerticalSeekBar.setMax(maxEqualizer - minEqualizer);
            eqVerticalSeekBar.setProgress(selectedStyle.getMusicStyleValues()[i] - minEqualizer);
            bezierViewList.add(eqVerticalSeekBar.getProgress());
            bezierTextList.add(selectedStyle.getMusicStyleValues()[i]);
            eqVerticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    audioActivity.enableEqualizerSwitch();
                    // Turns the slider position back into a level, the inverse of the progress
                    // mapping above, and stores it in the working array.
                    int level = minEqualizer + progress;
                    short tag = (short) seekBar.getTag();
                    bandValues[tag] = level;
                    // Custom presets are saved on every move, both cached as the selected style
                    // and updated in MusicStyleHandler.
                    if (selectedStyle.getMusicStyleType() == MusicStyleInfo.CUSTOM_MUSICTYLE) {
                        selectedStyle.setMusicStyleValues(bandValues);
                        CacheFiles.writeInternalFileAsync(selectedStyle.toString(), "selected_music_style");
                        MusicStyleHandler.getInstance(getContext()).updateCustomStyle(selectedStyle);
                    } else if (selectedStyle.getMusicStyleType() == MusicStyleInfo.SYSTEM_MUSICSTYLE) {
                        if (!saveButton.isClickable()) {
                            saveButton.setClickable(true);
                            saveButton.setTextColor(getContext().getResources().getColor(R.color.white));
                        }
                        presetNameText.setText(getContext().getResources().getString(R.string.custom));
                        pendingCustomStyle = new MusicStyleInfo();
                        pendingCustomStyle.setId(System.currentTimeMillis());
                        pendingCustomStyle.setMusicStyleType(MusicStyleInfo.CUSTOM_MUSICTYLE);
                        pendingCustomStyle.setMusicStyleValues(bandValues);
                    }
                    // The curve, label and audio updates are wrapped so that a failure in any of
                    // them does not propagate out of the listener.
                    try {
                        bezierView.setBandLevel(tag, progress, seekBar.getMax());
                        bezierTextView.setText(tag, level);
                        AudioEffectManager.getInstance().setBandLevel(tag, (short) level);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        // System presets start with Save greyed out and not clickable, so saving is only offered
        // after a slider has moved.
        if (selectedStyle.getMusicStyleType() == MusicStyleInfo.SYSTEM_MUSICSTYLE) {
            saveButton.setClickable(false);
            saveButton.setTextColor(getContext().getResources().getColor(R.color.color_434343));
        }
        // The curve is drawn from the progress values, and the labels from the raw levels gathered
        // in the loop.
        bezierView.setValues(bezierViewList, maxEqualizer - minEqualizer);
        bezierTextView.setTextList(bezierTextList);
    }

    /**
     * Switches to the waveform view and starts capture on the equalizer's audio session, creating
     * the view and the Visualizer only if they do not exist yet. Without the record permission it
     * only requests it, and capture starts later from the permission or settings result.
     */
    private void startVisualizer() throws Exception {
        visible = true;
        eqContainer.setVisibility(View.GONE);
        visualizerContainer.setVisibility(View.VISIBLE);
        deleteImage.setVisibility(View.GONE);
        addImage.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.GONE);
        if (visualizerContainer.getChildCount() == 0) {
            visualizerView = new VisualizerView(getActivity());
            visualizerContainer.addView(visualizerView);
        }
        if (ensureRecordPermission()) {
            if (visualizer == null) {
                visualizer = new Visualizer(AudioEffectManager.getInstance().getAudioSessionId());
                // Uses the largest capture size and half the maximum capture rate, and asks for
                // waveform data only, not FFT.
                visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
                visualizer.setDataCaptureListener(new WaveCaptureListener(this), Visualizer.getMaxCaptureRate() / 2, true, false);
                visualizer.setEnabled(true);
            }
        }
    }

    /**
     * Returns true when RECORD_AUDIO is already granted. Otherwise it requests it together with
     * MODIFY_AUDIO_SETTINGS and returns false, and the answer arrives in
     * onRequestPermissionsResult.
     */
    public boolean ensureRecordPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            String[] permisions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS};
            requestPermissions(permisions, permissionRequestCode);
            return false;
        }
        return true;
    }

    /**
     * Closes the create-preset popup if it is showing; its dismiss also restores the window alpha.
     */
    public void dismissCreatePopup() {
        if (createDialog != null && createDialog.isShowing()) {
            createDialog.dismiss();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        // The bottom bar is sized to one fifth of the screen height, for example 480 px on a 2400
        // px tall display.
        layoutParams.height = dm.heightPixels / 5;
        bottomLayout.setLayoutParams(layoutParams);
        observeVisualizerEvents();
        // The host must be an AudioEffectActivity, or this cast throws.
        audioActivity = (AudioEffectActivity) getActivity();
        boolean enable = PreferenceUtils.getBoolean("eq_is_open", false);
        // When the user has not switched the equalizer on, the shared effect is turned off on
        // entering the screen.
        if (!enable) {
            try {
                AudioEffectManager.getInstance().setEqualizerEnabled(false);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from openAppSettings. The permission is checked again because
        // returning from settings carries no grant result.
        if (requestCode == 1) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                try {
                    startVisualizer();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Add and Save share one path: both open the create-preset popup, and a second tap while
        // it is showing is ignored.
        switch (v.getId()) {
            case R.id.img_add_eq:
            case R.id.btn_custom_save: {
                if (createDialog != null && createDialog.isShowing()) {
                    return;
                }
                createDialog = new CreatePresetPopup();
                createDialog.setOutsideTouchable(false);
                // Being focusable, with INPUT_METHOD_NEEDED and adjust-resize, lets the name field
                // take the keyboard and lets the window resize around it.
                createDialog.setFocusable(true);
                createDialog.setTouchable(true);
                createDialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                createDialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                createDialog.showAtLocation(v, Gravity.CENTER, 0, 0);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            break;
            case R.id.img_del_eq: {
                String message = getActivity().getResources().getString(R.string.delete_preset);
                // deleteCallback is handed to the confirm dialog; when it runs, it removes
                // selectedStyle.
                DialogHelper.showSkinnedConfirmDialog(getActivity(), message, deleteCallback, selectedStyle);
            }
            break;
            case R.id.txt_preset:
                // A new list popup is built on each tap with the current style passed in, and
                // showing it is skipped once the activity is destroyed.
                presetPopup = new PresetListPopup(getActivity(), presetSelectListener, selectedStyle);
                try {
                    if (!ImageLoader.isContextDestroyed(audioActivity)) {
                        presetPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
                    }
                } catch (Exception e) {
                }
                break;

        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.eq_fragment, null);
        eqContainer = rootView.findViewById(R.id.view_eq_parent);
        visualizerContainer = rootView.findViewById(R.id.view_visualizer_parent);
        bottomLayout = rootView.findViewById(R.id.ll_bottom);
        saveButton = rootView.findViewById(R.id.btn_custom_save);
        saveButton.setOnClickListener(this);
        presetNameText = rootView.findViewById(R.id.txt_preset);
        presetNameText.setOnClickListener(this);
        deleteImage = rootView.findViewById(R.id.img_del_eq);
        deleteImage.setOnClickListener(this);
        addImage = rootView.findViewById(R.id.img_add_eq);
        addImage.setOnClickListener(this);
        // Restores the last selected style. If the cache is empty or cannot be parsed,
        // selectedStyle stays null and applyStyle falls back to the first international style.
        String musicStyleString = CacheFiles.readInternalJson("selected_music_style");
        Gson gson = new Gson();
        try {
            selectedStyle = gson.fromJson(musicStyleString, MusicStyleInfo.class);
        } catch (Exception e) {
        }
        applyStyle();
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The Visualizer is always released here. The equalizer itself is released only for a
        // system preset while the equalizer is switched on.
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
        boolean enable = PreferenceUtils.getBoolean("eq_is_open", false);
        if (enable && selectedStyle != null && selectedStyle.getMusicStyleType() == MusicStyleInfo.SYSTEM_MUSICSTYLE) {
            try {
                AudioEffectManager.getInstance().releaseEqualizer();
            } catch (Exception e) {
            }
        }
        // Drops any waveform frames still queued so that none run after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, RECORD_AUDIO, decides the outcome. A refusal brings up a dialog
        // whose confirm action calls openAppSettings.
        if (requestCode == permissionRequestCode && grantResults.length > 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    startVisualizer();
                } catch (Exception e) {
                }
            } else {
                DialogHelper.showFullYesCancelDialog(getActivity(), getString(R.string.ask_setting_permission_lite), getString(R.string.change), getString(R.string.get_it), new ActionCallback() {
                    @Override
                    public void onAction(Object view) {
                        openAppSettings();
                    }
                }, null, null, false, true, false, false);
            }
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Lets the host stop waveform drawing while this page is hidden.
        visible = isVisibleToUser;
    }

    /**
     * Popup for naming a new preset. While shown it dims the activity window to 0.3 alpha, and its
     * dismiss restores full opacity, so every close path goes through dismiss.
     */
    class CreatePresetPopup extends PopupWindow {
        CreatePresetPopup() {
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.eq_create_dialog, null);
            setContentView(contentView);
            setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            setAnimationStyle(R.style.EqPopWindow);
            setWindowAlpha(0.3f);
            EditText presetNameInput = contentView.findViewById(R.id.edit_PresetName);
            presetNameInput.setFocusable(true);
            presetNameInput.setFocusableInTouchMode(true);
            presetNameInput.requestFocus();
            View okLayout = contentView.findViewById(R.id.ok_layout);
            okLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The name is trimmed before the empty check, the duplicate check and saving,
                    // so a name of only spaces counts as empty.
                    if (presetNameInput.getText().toString().trim().length() > 0) {
                        boolean b = MusicStyleHandler.getInstance(getContext()).containsStyleName(presetNameInput.getText().toString().trim());
                        if (b) {
                            ToastUtils.showToastResId(R.string.name_already_exists);
                        } else {
                            MusicStyleInfo tempStyle = new MusicStyleInfo();
                            // A pending preset from editing a system preset is saved with its
                            // edited levels. Otherwise a flat custom preset is created with one
                            // zero level per equalizer band, so 5 bands give 0,0,0,0,0.
                            if (pendingCustomStyle != null) {
                                pendingCustomStyle.setMusicStyleName(presetNameInput.getText().toString().trim());
                                selectedStyle = pendingCustomStyle;
                                MusicStyleHandler.getInstance(getContext()).addCustomStyle(pendingCustomStyle);
                                dismiss();
                                applyStyle();
                                pendingCustomStyle = null;
                            } else {
                                tempStyle.setMusicStyleType(MusicStyleInfo.CUSTOM_MUSICTYLE);
                                tempStyle.setId(System.currentTimeMillis());
                                tempStyle.setMusicStyleName(presetNameInput.getText().toString().trim());
                                try {
                                    // If the band count cannot be read, the exception is ignored
                                    // and the popup stays open with nothing saved.
                                    short bands = AudioEffectManager.getInstance().getEqualizer().getNumberOfBands();
                                    int[] bandLevels = new int[bands];
                                    for (short i = 0; i < bands; i++) {
                                        bandLevels[i] = 0;
                                    }
                                    tempStyle.setMusicStyleValues(bandLevels);
                                    selectedStyle = tempStyle;
                                    MusicStyleHandler.getInstance(getContext()).addCustomStyle(tempStyle);
                                    dismiss();
                                    applyStyle();
                                } catch (Exception e) {
                                }
                            }
                        }
                    } else {
                        ToastUtils.showToastResId(R.string.please_enter_preset_name);
                    }
                }
            });
            View cancelLayout = contentView.findViewById(R.id.cancel_layout);
            cancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        /**
         * Changes the alpha of the whole activity window, not the popup, to dim what lies behind
         * the popup.
         */
        private void setWindowAlpha(float alpha) {
            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            params.alpha = alpha;
            getActivity().getWindow().setAttributes(params);
        }

        @Override
        public void dismiss() {
            setWindowAlpha(1f);
            super.dismiss();
        }
    }

    AdapterView.OnItemClickListener presetSelectListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            // Each list row carries its MusicStyleInfo as the view tag, and the popup is closed
            // before the new style is applied.
            selectedStyle = (MusicStyleInfo) view.getTag();
            presetPopup.dismiss();
            applyStyle();
        }
    };
}
