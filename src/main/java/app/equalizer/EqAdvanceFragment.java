/*
 * Drives a screen of three circular seek bars that set bass boost, virtualizer strength and
 * left/right balance on the shared AudioEffectManager instance. onCreateView inflates the layout,
 * then onActivityCreated finds the bars, sets their ranges, registers this fragment as their
 * listener and restores stored values. Each bar change then passes through onProgressChanged to
 * the manager, and the reset button returns all three bars to neutral.
 */
package app.equalizer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.obrerel.ui.equalizer.AudioEffectManager;
import com.obrerel.ui.equalizer.activity.AudioEffectActivity;
import com.obrerel.ui.equalizer.view.EqCircularSeekBar;
import com.galviza.obrerel.lite.R;

import prefs.PreferenceUtils;

public class EqAdvanceFragment extends Fragment
    implements View.OnClickListener, EqCircularSeekBar.OnSeekChangeListener {

  View rootView;
  EqCircularSeekBar bassBoostSeekBar;
  AudioEffectActivity activity;
  EqCircularSeekBar effect3dSeekBar;
  EqCircularSeekBar volumeSeekBar;
  /**
   * Last value and bar id seen by onProgressChanged, shared by all three bars; the starting pair
   * of 0 and NO_ID lets a first report of 0 through, since the bars are found by real ids.
   */
  int lastSeekValue = 0;
  int lastSeekBarId = View.NO_ID;
  Button resetButton;
  AudioEffectManager equalizer;

  @Override
  public void onProgressChanged(EqCircularSeekBar seekBar, int strength) {
    // A value is skipped only when the same bar reports the same value again.
    if (strength == lastSeekValue && seekBar.getId() == lastSeekBarId) return;
    else {
      lastSeekValue = strength;
      lastSeekBarId = seekBar.getId();
    }

    switch (seekBar.getId()) {
      case R.id.seekbar_bassboost:
        // Each effect change turns the activity's equalizer switch on before the new value is
        // applied.
        activity.enableEqualizerSwitch();
        try {
          equalizer.setBassBoostStrength(strength);
        } catch (Exception e1) {
        }

        break;

      case R.id.seekbar_3d_effect:
        activity.enableEqualizerSwitch();
        try {
          equalizer.setVirtualizerStrength(strength);
        } catch (Exception e1) {
        }

        break;

      case R.id.seekbar_volume:
        activity.enableEqualizerSwitch();
        // Balance: a small zone around the middle keeps both channels at full gain, otherwise
        // the channel on the side of the thumb stays full and the other falls in proportion:
        // 89 gives 1 and 0.89, 111 gives 0.89 and 1.
        float ratio = (float) strength / (seekBar.getMaxProgress() / 2);
        // With a volume maximum of 200 the integer divisor is 100, so ratio runs from 0 to 2 and 1
        // is the centre.
        float leftGain = 1f;
        float rightGain = Math.min(1f, ratio);

        // The dead zone covers 91 to 109 only; 90 and 110 themselves go through the proportional
        // branch.
        if (strength > 90 && strength < 110) {
          rightGain = 1f;
        } else {
          leftGain = Math.min(1f, 2 - ratio);
        }

        // Keeps both gains at or above 0; 2 - ratio turns negative only if strength exceeds 200.
        if (leftGain < 0) {
          leftGain = 0;
        }

        if (rightGain < 0) {
          rightGain = 0;
        }

        try {
          equalizer.setVolume(leftGain, rightGain);
        } catch (Exception e1) {
        }

        break;
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    activity = (AudioEffectActivity) getActivity();
    equalizer = AudioEffectManager.getInstance();

    resetButton = (Button) rootView.findViewById(R.id.btnReset);
    resetButton.setOnClickListener(this);
    bassBoostSeekBar = (EqCircularSeekBar) rootView.findViewById(R.id.seekbar_bassboost);
    effect3dSeekBar = (EqCircularSeekBar) rootView.findViewById(R.id.seekbar_3d_effect);
    volumeSeekBar = (EqCircularSeekBar) rootView.findViewById(R.id.seekbar_volume);

    bassBoostSeekBar.setOnSeekChangeListener(this);
    // Bass boost and virtualizer take 0 to 1000, and volume takes 0 to 200 with 100 as the centre.
    // These ranges must be set before loadSavedSettings runs, because its balance mapping uses the
    // volume maximum.
    bassBoostSeekBar.setMaxProgress(1000);
    effect3dSeekBar.setOnSeekChangeListener(this);
    effect3dSeekBar.setMaxProgress(1000);
    volumeSeekBar.setMaxProgress(200);
    volumeSeekBar.setOnSeekChangeListener(this);

    try {
      loadSavedSettings();
    } catch (Exception e) {
    }
  }

  /**
   * Restores the bars from stored preferences: the effect strengths go straight to their bars,
   * while the balance position is rebuilt from the two stored channel gains by inverting the
   * mapping in onProgressChanged.
   */
  private void loadSavedSettings() throws Exception {
    int bssStrength = PreferenceUtils.getInt("bassboost_strength", 0);
    bassBoostSeekBar.setProgress(bssStrength);

    int boundStrength = PreferenceUtils.getInt("effect_strength", 0);
    effect3dSeekBar.setProgress(boundStrength);

    float outGainRatioR =
        PreferenceUtils.getFloat("right_volume", AudioEffectManager.defaultVolume);
    float outGainRatioL =
        PreferenceUtils.getFloat("left_volume", AudioEffectManager.defaultVolume);
    // Map the stored channel gains back to a balance position around the middle.
    int outGainProgress = volumeSeekBar.getMaxProgress() / 2;
    // Both channels at full gain mean the centred position; a lowered right channel is left of
    // it, a lowered left channel right of it.
    if (outGainRatioR == 1 && outGainRatioL == 1) {
      outGainProgress = volumeSeekBar.getMaxProgress() / 2;
    } else if (outGainRatioR < 1) {
      // Right channel lowered: the position is its gain times the half range, so 0.5 gives 50;
      // when both gains are below 1, this branch wins.
      outGainProgress =
          (int) ((volumeSeekBar.getMaxProgress() / 2) * outGainRatioR);
    } else if (outGainRatioL < 1) {
      // Left channel lowered: the gain's shortfall is added to the centre, so 0.5 gives 100 - 50 +
      // 100 = 150, which onProgressChanged maps back to a left gain of 0.5.
      outGainProgress =
          (int) ((volumeSeekBar.getMaxProgress() / 2) - (outGainRatioL * (volumeSeekBar.getMaxProgress() / 2)))
              + volumeSeekBar.getMaxProgress() / 2;
    }

    volumeSeekBar.setProgress(outGainProgress);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btnReset:
        {
          bassBoostSeekBar.setProgress(0);
          effect3dSeekBar.setProgress(0);
          // 100 is the centre of the 0 to 200 volume range.
          volumeSeekBar.setProgress(100);
          // Each manager call has its own try, so a failure in one still lets the later settings
          // be reset.
          try {
            activity.enableEqualizerSwitch();
            equalizer.setBassBoostStrength(0);
          } catch (Exception e1) {
          }
          try {
            equalizer.setVirtualizerStrength(0);
          } catch (Exception e1) {
          }
          try {
            equalizer.setVolume(
                AudioEffectManager.defaultVolume, AudioEffectManager.defaultVolume);
          } catch (Exception e1) {
          }
          break;
        }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.eq_advance_fragment, null);
    return rootView;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // Reloads the stored values each time the page becomes visible. Before onActivityCreated has
    // found the bars, they are still null and the resulting exception is caught here.
    if (isVisibleToUser) {
      try {
        loadSavedSettings();
      } catch (Exception e) {
      }
    }
  }
}
