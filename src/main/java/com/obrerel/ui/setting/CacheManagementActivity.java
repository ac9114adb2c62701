/*
 * Lets the user choose a playback cache limit from four levels: none, FormatUtils.SIZE_256,
 * SIZE_512 and SIZE_1024. The choice is stored in preferences under "music_cache_size", and the
 * screen shows used space against that limit as a progress bar and text. Choosing a level saves
 * the value, releases the cache proxy, moves the visible marker to the chosen level and recomputes
 * usage; the two highest levels require a signed-in user. The clear button asks for confirmation
 * before deleting the saved files. Analytics events are sent on each visit, level choice and
 * clearing.
 */
package com.obrerel.ui.setting;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.media.MusicCacheManager;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.FormatUtils;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.SavedFileUtils;
import com.obrerel.util.ToastUtils;
import com.obrerel.kit.function.DialogHelper;
import com.galviza.obrerel.lite.R;

import app.core.ActionCallback;
import app.evl.tracking.EvlTracker;
import app.playbar.PlayBarFragment;

import prefs.PreferenceUtils;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

/**
 * Used to set network playback cache capacity and to display how much cache space is in use.
 */
public class CacheManagementActivity extends TransBaseActivity implements View.OnClickListener {
  /**
   * The four marker buttons work as a group: hideAllSizeButtons hides all of them, then the one
   * for the current level is made visible.
   */
  private ImageButton sizeNoneButton;
  private ImageButton sizeLowButton;
  private ImageButton sizeMediumButton;
  private ImageButton sizeHighButton;
  private TextView clearCacheView;
  private ProgressBar cacheProgress;
  private TextView spaceText;
  /**
   * Assigned in onCreate before initViews runs, because selectCurrentSizeButton and
   * refreshCacheUsage both read the preference through this key.
   */
  private String cacheSizeKey;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.cache_management_layout);
    cacheSizeKey = "music_cache_size";
    initViews();
    // Places the play bar fragment in its container under the tag "PlayCtrlBarFragment"; replace
    // swaps out any fragment already there.
    getSupportFragmentManager()
        .beginTransaction()
        .replace(
            R.id.container_play_ctrl_bar,
            PlayBarFragment.newInstance(true),
            "PlayCtrlBarFragment")
        .commit();
  }

  private void initViews() {
    findViewById(R.id.cache_size_none).setOnClickListener(this);
    findViewById(R.id.cache_size_l).setOnClickListener(this);
    findViewById(R.id.cache_size_m).setOnClickListener(this);
    findViewById(R.id.cache_size_h).setOnClickListener(this);
    findViewById(R.id.btn_back).setOnClickListener(this);
    findViewById(R.id.tvClearCache).setOnClickListener(this);
    sizeNoneButton = findViewById(R.id.ib_size_none);
    sizeLowButton = findViewById(R.id.ib_size_l);
    sizeMediumButton = findViewById(R.id.ib_size_m);
    sizeHighButton = findViewById(R.id.ib_size_h);
    clearCacheView = findViewById(R.id.tvClearCache);
    cacheProgress = findViewById(R.id.pbCache);
    spaceText = findViewById(R.id.tvSpace);
    TextView lowSizeText = findViewById(R.id.tvmb1);
    TextView mediumSizeText = findViewById(R.id.tvmb2);
    TextView highSizeText = findViewById(R.id.tvGB);
    // The MB labels are filled from the FormatUtils constants, so the labels always match the
    // values written to preferences.
    lowSizeText.setText(String.format(getString(R.string.mb), "" + FormatUtils.SIZE_256));
    mediumSizeText.setText(String.format(getString(R.string.mb), "" + FormatUtils.SIZE_512));
    // The highest size is shown in GB when it is exactly 1024 MB, otherwise in MB
    if (FormatUtils.SIZE_1024 == 1024) {
      highSizeText.setText(
          String.format(getString(R.string.gb), String.valueOf(FormatUtils.SIZE_1024 / 1024)));
    } else {
      highSizeText.setText(String.format(getString(R.string.mb), "" + FormatUtils.SIZE_1024));
    }

    TextView titleText = findViewById(R.id.tv_title);
    titleText.setText(R.string.cache_management);

    // Shows the marker for the saved level; if the saved value matches none of the four levels,
    // every marker stays hidden.
    selectCurrentSizeButton();
    refreshCacheUsage();
  }

  @Override
  public void onClick(View v) {
    // Returns early when the check reports a click as too frequent, so rapid taps change nothing.
    if (AppUtils2.isClickTooFrequent(500)) {
      return;
    }
    switch (v.getId()) {
      case R.id.cache_size_none:
        logCacheGears(1);
        // applyCacheSize already refreshes usage, but that happens before the files are deleted,
        // so usage is refreshed again after clearing. A failed delete is ignored: the level is
        // already set to none.
        applyCacheSize(sizeNoneButton, 0);
        try {
          SavedFileUtils.clearSavedFiles(this);
        } catch (IOException ignored) {
        }
        refreshCacheUsage();
        break;

      case R.id.cache_size_l:
        logCacheGears(2);
        applyCacheSize(sizeLowButton, FormatUtils.SIZE_256);
        break;

      case R.id.cache_size_m:
        // ensureLoggedIn returns true when the user is NOT signed in, after it shows the login
        // dialog. The saved level then stays unchanged.
        if (ensureLoggedIn()) {
          return;
        }
        applyCacheSize(sizeMediumButton, FormatUtils.SIZE_512);
        logCacheGears(3);
        break;

      case R.id.cache_size_h:
        if (ensureLoggedIn()) {
          return;
        }
        applyCacheSize(sizeHighButton, FormatUtils.SIZE_1024);
        logCacheGears(4);
        break;

      case R.id.btn_back:
        finish();
        break;

      case R.id.tvClearCache:
        {
          EvtData data = new EvtData();
          data.setNetworkState();
          EvlEvent evlEvent = EvlEventFactory.buildClickEventWithData("CM_CLEAN_CLICK", data);
          EvlTracker.getInstance().sendEvent(evlEvent);

          String content = getString(R.string.clear_cache_confirm);
          // The callback runs only when the user confirms; passing null means cancelling does
          // nothing.
          DialogHelper.showConfirmDialog(
              this,
              content,
              new ActionCallback() {
                @Override
                public void onAction(Object object) {
                  EvtData data = new EvtData();
                  data.setNetworkState();
                  EvlEvent evlEvent = EvlEventFactory.buildClickEventWithData("CM_CLEAN_CONFIRM", data);
                  EvlTracker.getInstance().sendEvent(evlEvent);

                  // If deleting throws, refreshCacheUsage is skipped, so the display keeps the old
                  // usage and only the failure toast is shown.
                  try {
                    SavedFileUtils.clearSavedFiles(CacheManagementActivity.this);
                    refreshCacheUsage();
                    ToastUtils.showToastResId(R.string.cleared_successfully);
                  } catch (IOException ignored) {
                    ToastUtils.showToastResId(R.string.clear_failed);
                  }
                }
              },
              null);
          break;
        }

      default:
        break;
    }
  }

  @Override
  public void finish() {
    // Always reports RESULT_OK, including when the user leaves through the back button.
    setResult(RESULT_OK);
    super.finish();
  }

  // Refresh cache usage
  private void refreshCacheUsage() {
    // Obtain a LayerDrawable resource
    Drawable shapeDrawable =
        ContextCompat.getDrawable(MusicApplication.getInstance(), R.drawable.play_progreebar);
    if (shapeDrawable instanceof LayerDrawable) {
      // Tint the third layer and use it as the progress layer
      LayerDrawable layerDrawable = (LayerDrawable) shapeDrawable;

      // The third layer of play_progreebar is tinted with the skin color and set as the progress
      // layer, so the bar follows the current skin.
      Drawable p_bar = layerDrawable.getDrawable(2);
      p_bar.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
      layerDrawable.setDrawableByLayerId(android.R.id.progress, p_bar);
      // Re-submit the LayerDrawable object through the setProgressDrawable() method
      cacheProgress.setProgressDrawable(layerDrawable);
    }

    File cacheFolder = SavedFileUtils.getSavedDir(MusicApplication.getInstance().getApplicationContext());
    // Adds up every file under the saved-files folder, recursively.
    long cacheSizeBytes = calculateFolderSize(cacheFolder);
    // Converts bytes to MB, for example 157286400 bytes / 1024 / 1024 = 150.0 MB.
    float usedCacheMB = (cacheSizeBytes / 1024f) / 1024f;
    // A stored limit of 0 means the "none" level. The progress then stays 0, which also avoids
    // dividing by zero.
    int maxCacheMB = PreferenceUtils.getInt(cacheSizeKey, 0);
    cacheProgress.setMax(100);
    int progressValue = 0;
    if (maxCacheMB > 0) {
      // For example, 150 MB used with a 512 MB limit gives 150 / 512 * 100 = 29.3, truncated to
      // 29.
      progressValue = (int) ((usedCacheMB / maxCacheMB) * cacheProgress.getMax());
    }
    cacheProgress.setProgress(progressValue);

    String usedUnit = getString(R.string.mb);
    // Large usage is shown in GB, for example 1536 MB becomes 1.5 GB.
    if (usedCacheMB >= 1024) {
      usedCacheMB = usedCacheMB / 1024f;
      usedUnit = getString(R.string.gb);
    }

    String totalUnit = getString(R.string.mb);
    if (maxCacheMB >= 1024) {
      // Integer division, so a limit of 1024 MB is shown as 1 GB.
      maxCacheMB = maxCacheMB / 1024;
      totalUnit = getString(R.string.gb);
    }

    // Rounds half-up to one decimal and removes trailing zeros, so 29.25 becomes "29.3" and 150.0
    // becomes "150" rather than "1.5E+2".
    String usedCacheText =
        new BigDecimal(usedCacheMB).setScale(1, BigDecimal.ROUND_HALF_UP).stripTrailingZeros()
            .toPlainString();
    // Puts a comma after the first digit, so 1010.5 is shown as "1,010.5". This assumes a
    // four-digit whole part.
    if (usedCacheMB >= 1000) {
      String firstStr = usedCacheText.substring(0, 1);
      String lastStr = usedCacheText.substring(1);
      usedCacheText = firstStr + "," + lastStr;
    } else if (usedCacheMB == 0d) {
      usedCacheText = "0";
    }
    // Each unit string is a format filled with its own number, and the two parts are joined by a
    // slash: used over limit.
    spaceText.setText(
        String.format("%s/%s", String.format(usedUnit, usedCacheText), String.format(totalUnit, "" + maxCacheMB)));

    // The clear button is enabled only when some cached space is in use.
    boolean enableClearButton = usedCacheMB > 0;
    updateClearButtonState(enableClearButton);
  }

  private void applyCacheSize(ImageButton button, int sizeMB) {
    // The preference is written before the proxy is released, so anything rebuilt afterwards reads
    // the new limit. Markers and usage are then updated to match.
    PreferenceUtils.putInt(cacheSizeKey, sizeMB);
    MusicCacheManager.releaseProxy();
    hideAllSizeButtons();
    button.setVisibility(View.VISIBLE);
    refreshCacheUsage();
  }

  private void updateClearButtonState(boolean enabled) {
    int bgColor = enabled ? SkinAttribute.imgColor2 : SkinAttribute.imgColor13;
    if (enabled) {
      clearCacheView.setTextColor(SkinAttribute.bgColor5);
    } else {
      clearCacheView.setTextColor(SkinAttribute.textColor7);
    }
    clearCacheView.setEnabled(enabled);

    // The first call creates a background with 4 dp rounded corners; later calls only change its
    // color.
    if (clearCacheView.getBackground() == null) {
      GradientDrawable gd = new GradientDrawable();
      gd.setCornerRadius(DensityUtils.dpToPx(this, 4.0f));
      gd.setColor(bgColor);
      clearCacheView.setBackground(gd);
    } else {
      ((GradientDrawable) clearCacheView.getBackground()).setColor(bgColor);
    }
  }

  private boolean ensureLoggedIn() {
    if (!UserManager.getInstance().isLoggedIn()) {
      // Passes source code 11 to the login dialog. Returning true tells the caller to stop
      // handling the click.
      LoginDialogHelper.showLoginDialogForSource(this, 11);
      return true;
    }
    return false;
  }

  /**
   * Gear values follow the order of the levels: 1 none, 2 SIZE_256, 3 SIZE_512, 4 SIZE_1024.
   */
  private void logCacheGears(int gears) {
    EvtData data = new EvtData();
    data.setNetworkState();
    data.setCmgears(gears);
    EvlEvent evlEvent = EvlEventFactory.buildClickEventWithData("CM_GEARS", data);
    EvlTracker.getInstance().sendEvent(evlEvent);
  }

  private void selectCurrentSizeButton() {
    int currentSize = PreferenceUtils.getInt(cacheSizeKey, 0);
    hideAllSizeButtons();
    if (currentSize == 0) {
      sizeNoneButton.setVisibility(View.VISIBLE);
    } else if (currentSize == FormatUtils.SIZE_256) {
      sizeLowButton.setVisibility(View.VISIBLE);
    } else if (currentSize == FormatUtils.SIZE_512) {
      sizeMediumButton.setVisibility(View.VISIBLE);
    } else if (currentSize == FormatUtils.SIZE_1024) {
      sizeHighButton.setVisibility(View.VISIBLE);
    }
  }

  private void hideAllSizeButtons() {
    sizeNoneButton.setVisibility(View.INVISIBLE);
    sizeLowButton.setVisibility(View.INVISIBLE);
    sizeMediumButton.setVisibility(View.INVISIBLE);
    sizeHighButton.setVisibility(View.INVISIBLE);
  }

  private long calculateFolderSize(File folder) {
    // A file adds its own length. For a directory, listFiles gives null when the path is missing,
    // is not a directory or cannot be read, and that case adds 0.
    if (folder.isFile()) {
      return folder.length();
    }
    long total = 0;
    File[] children = folder.listFiles();
    if (children != null) {
      for (File child : children) {
        total += calculateFolderSize(child);
      }
    }
    return total;
  }

  /**
   * Sends the visit event on every resume, not only on first creation, so returning to this screen
   * counts again.
   */
  @Override
  protected void onResume() {
    super.onResume();
    EvtData data = new EvtData();
    data.setNetworkState();
    EvlEvent evlEvent = EvlEventFactory.buildVisitEventWithData("CM_VISIT", data);
    EvlTracker.getInstance().sendEvent(evlEvent);
  }
}
