/*
 * Shows a search guide as a centered dialog-style activity and returns the user's choice through a
 * result intent whose goSearch extra starts as false. Tapping the top area sets it to true before
 * finishing, while the button or the outside area finish with it still false. onAttachedToWindow
 * centers the window and pads the content below the status bar.
 */
package com.obrerel.ui.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.common.base.TransBaseActivity;
import com.galviza.obrerel.lite.R;

import core.app.guide.record.GuideRecorder;
import skin.SkinManager;

import java.lang.reflect.Field;

public class GuideDialogSearchActivity extends TransBaseActivity implements
        View.OnClickListener {

    FrameLayout outsideLayout;
    ConstraintLayout mainLayout;
    Intent resultIntent;

    // Clears the orientation declared for this activity through reflection.
    private boolean unlockScreenOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            // Only this activity instance's ActivityInfo is changed. If the field lookup or cast
            // fails, the exception is printed and false is returned, leaving the declared
            // orientation in place.
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        // Runs only when SDK_INT equals 26 (O), and before super.onCreate, so the cleared
        // orientation is already set when the base class's onCreate runs.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            unlockScreenOrientation();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_dialog_search);
        outsideLayout = findViewById(R.id.search_dialog_outside);
        mainLayout = findViewById(R.id.guide_dialog_search_main);
        View topar = findViewById(R.id.search_guide_top);
        Button but = findViewById(R.id.guide_dialog_search_btn);
        ImageView arrowView = findViewById(R.id.guide_dialog_search_img);
        arrowView.setVisibility(View.VISIBLE);
        // A touch outside the window finishes the activity without reaching onClick, so no
        // setResult call is made on that path.
        setFinishOnTouchOutside(true);
        outsideLayout.setOnClickListener(this);
        but.setOnClickListener(this);
        topar.setOnClickListener(this);
        // The body gets its own listener so its taps are consumed there instead of reaching
        // outsideLayout, whose click would close the dialog.
        mainLayout.setOnClickListener(this);
        GuideRecorder.getInstance().recordGuide(6);
        resultIntent = new Intent();
        resultIntent.putExtra("goSearch", false);
        GuideRecorder.getInstance().recordKey("key_search_dialog_guide_had_shown");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        View decorView = getWindow().getDecorView();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) decorView.getLayoutParams();
        // Gravity.CENTER on the attached decor view's params centers the window, and
        // updateViewLayout applies the change to the live window.
        params.gravity = Gravity.CENTER;
        getWindowManager().updateViewLayout(decorView, params);

        applyTopPadding();
    }

    /**
     * Back presses are ignored, so the guide closes only through the click paths or an outside
     * touch.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.guide_dialog_search_btn) {
            // The button and the outside area both finish with the same result code and goSearch
            // left false.
            this.setResult(0x4a5, resultIntent);
            finish();
        } else if (v.getId() == R.id.search_dialog_outside) {
            this.setResult(0x4a5, resultIntent);
            finish();
        } else if (v.getId() == R.id.guide_dialog_search_main) {
            // Clicks on the dialog body are consumed without closing it.
        } else if (v.getId() == R.id.search_guide_top) {
            resultIntent.putExtra("goSearch", true);
            this.setResult(0x4a5, resultIntent);
            finish();
        }
    }

    private void applyTopPadding() {
        // For example, a 72 px status bar gives outsideLayout a 72 px top padding, so the content
        // starts below the bar.
        int topPadding = MusicApplication.getInstance().getStatusBarHeight();
        int screenMode = SkinManager.getInstance().getThemeType();
        // Mode 2 gets no top inset.
        if (screenMode == 2) {
            topPadding = 0;
        }
        outsideLayout.setPadding(0, topPadding, 0, 0);
    }

    @Override
    public void finish() {
        super.finish();
    }
}
