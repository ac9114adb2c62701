// Stand-in for MagicIndicator (not served by any registry): a tab title that takes the selected or normal colour and background.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

import app.adapter.TitleView;

public class SimplePagerTitleView extends TextView implements TitleView {
    protected int selectedColor;
    protected int normalColor;
    private Drawable selectBackground;
    private Drawable normalBackground;
    private boolean boldSelected;

    public SimplePagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // The library's constructor also sets 10 dp horizontal padding and end ellipsizing; this
        // stub leaves both at the TextView defaults.
        setSingleLine();
    }

    /** boldSelected: the selected title is drawn bold (the app's tab strips pass it). */
    public SimplePagerTitleView(Context context, boolean boldSelected) {
        this(context);
        this.boldSelected = boldSelected;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setNormalColor(int color) {
        normalColor = color;
    }

    public int getNormalColor() {
        return normalColor;
    }

    public void setSelectBackground(Drawable background) {
        selectBackground = background;
    }

    public void setNormalBackground(Drawable background) {
        normalBackground = background;
        setBackground(background);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(selectedColor);
        if (boldSelected) getPaint().setFakeBoldText(true);
        if (selectBackground != null) setBackground(selectBackground);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(normalColor);
        if (boldSelected) getPaint().setFakeBoldText(false);
        if (normalBackground != null) setBackground(normalBackground);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }
}
