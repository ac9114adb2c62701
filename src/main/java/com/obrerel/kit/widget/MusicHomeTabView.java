/*
 * Shows two tab labels for a ViewPager whose adapter has exactly two pages, and blends their text
 * color, size and typeface as the pager scrolls. The constructor reads colors and sizes from
 * styled attributes, falling back to skin colors, and refreshTabs can later reload the colors from
 * the skin. setupWithViewPager wires tab taps to the pager, sets the titles, styles the tabs for
 * the current page and registers a listener that turns scroll offsets into a 0 to 1 blend for
 * updateTabColors. onDetachedFromWindow removes that listener.
 */
package com.obrerel.kit.widget;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ui.font.NunitoFonts;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AppUtils2;
import com.galviza.obrerel.lite.R;

public class MusicHomeTabView extends FrameLayout implements View.OnClickListener {

    @BindView(R.id.tab_left)
    TextView tabLeft;
    @BindView(R.id.tab_right)
    TextView tabRight;
    /**
     * Stays null until setupWithViewPager runs, so onClick ignores taps and refreshTabs keeps the
     * last known page until then.
     */
    ViewPager viewPager;
    int tabPadding;
    int tabMargin;
    int tabSpacing;
    int indicatorColor;
    int accentColor;
    int unselectedTextColor;
    int selectedTextColor;
    int unselectedTextSize;
    int selectedTextSize;

    /**
     * Index of the selected page, 0 for tabLeft or 1 for tabRight; refreshTabs reads it back from
     * the pager before styling.
     */
    private int currentPage;
    private final int tabMode;
    /**
     * These two indexes match the adapter positions whose titles the tabs show, so position 0 is
     * tabLeft and position 1 is tabRight.
     */
    private final int leftIndex = 0;
    private final int rightIndex = 1;
    ArgbEvaluator colorEvaluator;

    private final int tabGap = DensityUtils.dpToPx(MusicApplication.getInstance(), 7.0F);

    public MusicHomeTabView(Context context) {
        this(context, null);
    }

    public MusicHomeTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public MusicHomeTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each attribute is read by its index in the MusicHomeTabView styleable array; the
        // defaults are padding 12dp, margin 5dp, spacing 2dp, skin colors and text sizes of 22sp
        // unselected and 24sp selected, converted to pixels here.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MusicHomeTabView);
        tabPadding = ta.getDimensionPixelSize(5, DensityUtils.dpToPx(context, 12.0F));
        tabMargin = ta.getDimensionPixelSize(2, DensityUtils.dpToPx(context, 5.0F));
        tabSpacing = ta.getDimensionPixelSize(1, DensityUtils.dpToPx(context, 2.0F));
        indicatorColor = ta.getColor(3, AppUtils2.applyAlpha(0.3f, SkinAttribute.imgColor2));
        accentColor = ta.getColor(4, SkinAttribute.imgColor2);
        unselectedTextColor = ta.getColor(8, SkinAttribute.textColor3);
        selectedTextColor = ta.getColor(6, SkinAttribute.textColor2);
        unselectedTextSize = ta.getDimensionPixelSize(9, DensityUtils.spToPx(22, context));
        selectedTextSize = ta.getDimensionPixelSize(7, DensityUtils.spToPx(24, context));
        tabMode = ta.getInt(0, 0);
        ta.recycle();
        // colorEvaluator is created for every mode, and updateTabColors uses it on every scroll
        // step.
        colorEvaluator = new ArgbEvaluator();
        initView();
    }

    private void initView(){
        // Inflates into this view so that ButterKnife.bind can fill tabLeft and tabRight; any
        // styling must come after this call.
        LayoutInflater.from(getContext()).inflate(R.layout.view_pager_tab_tip, this);
        ButterKnife.bind(this);
    }

    /**
     * The size is in raw pixels because the stored sizes were already converted from dp or sp. The
     * code passes 6 for the tab being emphasised and 1 for the other one.
     */
    private void applyTabStyle(TextView tab, int size, int color, int selected){
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        tab.setTextColor(color);
        NunitoFonts.applyTypeface(tab, selected);
    }

    /**
     * tab1 is the tab being scrolled towards: it grows from the unselected style at 0 to the
     * selected style at 1, and the other tab does the reverse. Only whether tab1 is leftIndex
     * matters. Example with sizes of 66px and 72px at 0.25: the growing tab gets 66 + 6 * 0.25 =
     * 67.5, cast to 67, and the shrinking tab gets 72 - 1.5 = 70.5, cast to 70. The typeface
     * weights swap once the blend passes 0.5.
     */
    private void updateTabColors(int tab1, int tab2, float percentage){
        int left = (int) colorEvaluator.evaluate(percentage, unselectedTextColor, selectedTextColor);
        int right = (int) colorEvaluator.evaluate(percentage, selectedTextColor, unselectedTextColor);
        int leftTextSize = (int)(unselectedTextSize + (selectedTextSize - unselectedTextSize) * percentage);
        int rightTextSize = (int)(selectedTextSize - (selectedTextSize - unselectedTextSize) * percentage);

        if (tab1 == leftIndex) {
            applyTabStyle(tabLeft, leftTextSize, left, percentage > 0.5 ? 6 : 1);
            applyTabStyle(tabRight, rightTextSize, right, percentage > 0.5 ? 1 : 6);
        } else {
            applyTabStyle(tabRight, leftTextSize, left, percentage > 0.5 ? 6 : 1);
            applyTabStyle(tabLeft, rightTextSize, right, percentage > 0.5 ? 1 : 6);
        }
    }

    /**
     * The adapter must already be set on the pager, with exactly two pages, or this throws
     * IllegalArgumentException.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        if (viewPager == null) {
            throw new IllegalArgumentException("ViewPager should not be null");
        }
        PagerAdapter pagerAdapter = viewPager.getAdapter();
        if (pagerAdapter == null || pagerAdapter.getCount() != 2) {
            throw new IllegalArgumentException("ViewPager's adapter should have 2 pages");
        }
        this.viewPager = viewPager;
        currentPage = viewPager.getCurrentItem();
        tabLeft.setOnClickListener(this);
        tabRight.setOnClickListener(this);
        tabLeft.setText(pagerAdapter.getPageTitle(0));
        tabRight.setText(pagerAdapter.getPageTitle(1));
        // Passing true keeps the colors from the constructor or the setters instead of reloading
        // them from the skin.
        refreshTabs(true);
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            // Starts at 0 and holds position plus offset from the previous callback, which gives
            // the scroll direction.
            private float lastPosition;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                boolean goingRight;
                int right;
                int left;
                float absolutePosition = position + positionOffset;
                if (lastPosition <= absolutePosition) {
                    goingRight = true;
                } else {
                    goingRight = false;
                }

                // A callback at the same absolute position as the last one changes nothing, so the
                // restyle is skipped.
                if (absolutePosition == lastPosition) { return; }
                if (goingRight) {
                    // Moving right, a nonzero offset means the target is the next page, and a zero
                    // offset means the pager has landed on position, so the blend is forced to 1.
                    // Example: position 0 with offset 0.3 gives target 1 and a blend of 0.3.
                    if (positionOffset != 0) { position++; }
                    left = position - 1;
                    right = position;
                    positionOffset = (positionOffset == 0) ? 1 : positionOffset;
                } else {
                    // Moving left, the target is position itself and the blend is inverted.
                    // Example: position 0 with offset 0.7 gives target 0 and a blend of 0.3;
                    // landing at offset 0 gives 1.
                    left = position + 1;
                    right = position;
                    positionOffset = 1 - positionOffset;
                }
                lastPosition = absolutePosition;
                updateTabColors(right, left, positionOffset);
                int mode = tabMode;
            }

            @Override
            public void onPageSelected(int position) {
                // Only records the page; the tab styling comes from onPageScrolled.
                if (currentPage == position) { return; }
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {}


        };
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Applies the selected or unselected style at once, with no blending, so it must run after the
     * tabs are bound.
     */
    public void refreshTabs(boolean isInit){
        if (viewPager != null) {
            currentPage = viewPager.getCurrentItem();
        }

        if (!isInit) {//换肤更新色值
            // These skin values replace any colors that came from the styled attributes or from
            // the two color setters.
            indicatorColor = AppUtils2.applyAlpha(0.3f, SkinAttribute.imgColor2);
            accentColor = SkinAttribute.imgColor2;
            unselectedTextColor = SkinAttribute.textColor3;
            selectedTextColor =  SkinAttribute.textColor2;
        }

        if (currentPage == leftIndex) {
            applyTabStyle(tabLeft, selectedTextSize, selectedTextColor, 6);
            applyTabStyle(tabRight, unselectedTextSize, unselectedTextColor, 1);

        } else {
            applyTabStyle(tabRight, selectedTextSize, selectedTextColor, 6);
            applyTabStyle(tabLeft, unselectedTextSize, unselectedTextColor, 1);
        }
    }

    /**
     * Only stores the color; the tabs change on the next refreshTabs(true) or on the next scroll
     * step, and refreshTabs(false) overwrites it with the skin color.
     */
    public void setTabSelectedTextColor(@ColorInt int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    public void setTabTextColor(@ColorInt int unselectedTextColor) {
        this.unselectedTextColor = unselectedTextColor;
    }

    /**
     * Animates the pager to the tapped tab, and the resulting scroll callbacks restyle both
     * labels.
     */
    @Override
    public void onClick(View v) {
        if (viewPager == null) {
            return;
        }
        int index = -1;
        switch (v.getId()) {
            case R.id.tab_left: index = leftIndex; break;
            case R.id.tab_right: index = rightIndex; break;
        }
        viewPager.setCurrentItem(index, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters the listener so the pager stops restyling this view once it is detached.
        if (pageChangeListener != null && viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener;

    public void setOnTabClickCallback(OnTabClickCallback onTabClickCallback) {
    }

    public interface OnTabClickCallback {
    }
}
