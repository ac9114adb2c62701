/*
 * Builds equally weighted text tabs inside a rounded, skin-coloured frame. The field currentTab
 * links the click handlers and updateTabs(): a click on another tab stores it, repaints all tabs,
 * then notifies the listener, while setCurrentTab() repaints without notifying.
 */
package com.obrerel.kit.widget.customDownloadTabLayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrerel.ui.skin.modle.SkinAttribute;

import app.equalizer.listener.EqEffectListener;

/**
 * A segmented control: equal tabs in a rounded frame, the current one filled. Selecting another
 * tab reports its position through the listener's on3DEffectChanged.
 */
public class SegmentTabLayout extends LinearLayout {

    private EqEffectListener listener;
    private int currentTab;

    public SegmentTabLayout(Context context) {
        this(context, null);
    }

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabData(String[] titles) {
        removeAllViews();
        // Six dp in pixels, also the base of the frame: at density 3 padding is 18 px, giving a
        // corner radius of 54 and a stroke width of 3.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(v -> {
                // Clicking the tab already current does nothing and reports nothing.
                if (position != currentTab) {
                    setCurrentTab(position);
                    if (listener != null) {
                        listener.on3DEffectChanged(position);
                    }
                }
            });
            // Width 0 with weight 1 shares the row equally among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        GradientDrawable frame = new GradientDrawable();
        frame.setCornerRadius(padding * 3);
        frame.setStroke(Math.max(1, padding / 6), SkinAttribute.bgColor5);
        setBackground(frame);
        // currentTab survives new titles, so a position past the new count leaves every tab
        // unfilled.
        updateTabs();
    }

    public void setOnTabSelectListener(EqEffectListener listener) {
        this.listener = listener;
    }

    public void setCurrentTab(int position) {
        // No bounds check; the position only matters where it equals a child index.
        currentTab = position;
        updateTabs();
    }

    private void updateTabs() {
        float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == currentTab;
            // Each tab gets a new drawable on every repaint, so no drawable state is shared
            // between tabs.
            GradientDrawable fill = new GradientDrawable();
            fill.setCornerRadius(radius);
            fill.setColor(selected ? SkinAttribute.bgColor5 : Color.TRANSPARENT);
            tab.setBackground(fill);
            tab.setTextColor(selected ? Color.WHITE : Color.LTGRAY);
        }
    }
}
