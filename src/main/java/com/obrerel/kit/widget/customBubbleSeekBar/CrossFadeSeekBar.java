/*
 * Wraps the platform seek bar with a fixed twelve-step range, a skin tint applied only when init()
 * runs, and a one-method listener reached through an adapter that passes on user moves alone.
 */
package com.obrerel.kit.widget.customBubbleSeekBar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.obrerel.ui.skin.modle.SkinAttribute;

/**
 * The crossfade duration bar of the settings list, in whole seconds (0 to 12). The listener hears
 * only the user's own changes.
 */
public class CrossFadeSeekBar extends AppCompatSeekBar {

    /**
     * With the default minimum of 0 this gives 13 positions, one per whole second.
     */
    private static final int MAX_SECONDS = 12;

    public interface OnProgressListener {
        void onProgressChanged(SeekBar seekbar, int progress);
    }

    public CrossFadeSeekBar(Context context) {
        this(context, null);
    }

    public CrossFadeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.seekBarStyle);
    }

    public CrossFadeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMax(MAX_SECONDS);
    }

    /** Sets the range and paints the bar in the current skin's accent colour. */
    public void init() {
        setMax(MAX_SECONDS);
        ColorStateList accent = ColorStateList.valueOf(SkinAttribute.bgColor5);
        setProgressTintList(accent);
        setThumbTintList(accent);
    }

    public void setOnSeekBarChangeListener(final OnProgressListener listener) {
        // The seek bar keeps a single change listener, so this adapter replaces any one set
        // earlier through the platform method.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set from code arrives with fromUser false and stops here; a null
                // listener is allowed.
                if (fromUser && listener != null) {
                    listener.onProgressChanged(seekBar, progress);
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
}
