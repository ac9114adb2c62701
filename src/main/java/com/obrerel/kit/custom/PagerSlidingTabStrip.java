/*
 * Builds one TextView per adapter page inside a single horizontal LinearLayout and paints the
 * underline, the sliding indicator and the red dots itself in onDraw. setViewPager registers the
 * inner PageListener, reads the pager's current page and rebuilds the tabs. From then on, each
 * swipe updates currentPosition and currentPositionOffset, scrolls the strip and redraws, and
 * every event is then forwarded to the delegate listener. Call notifyDataSetChanged after the
 * adapter changes, and unbindViewPager to detach both listeners.
 */
package com.obrerel.kit.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tab titles above a ViewPager, with a sliding indicator under the current tab, an
 * underline across the strip and, for the message screen, red dots on the first three tabs.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * The only child of the scroll view; its child index equals the page index, which onDraw and
     * scrollToChild rely on.
     */
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private final ViewPager.OnPageChangeListener pageListener = new PageListener();
    private OnClickListener currentTabClick;
    private OnClickListener trackDataClick;

    private int currentPosition;
    /**
     * Fraction from 0 to 1 of the way from currentPosition toward the next page, taken from
     * onPageScrolled and reset to 0 once a page is selected.
     */
    private float currentPositionOffset;
    private int indicatorColor = 0xFF00A0BF;
    private int underlineColor = 0x1AFFFFFF;
    private int textColor = 0x8A000000;
    private int selectedTextColor = Color.WHITE;
    private boolean newMsg;
    /**
     * One slot for each of the first three tabs; a value of 0 or more shows a dot while newMsg is
     * true, and the default -1 hides it.
     */
    private final int[] badgePositions = {-1, -1, -1};

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFillViewport(true);
        // A ViewGroup skips onDraw by default, so without this the underline, indicator and dots
        // would never be painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        density = getResources().getDisplayMetrics().density;
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Removing before adding keeps the listener from being registered twice when setViewPager
        // is called again with the same pager.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        currentPosition = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    public void unbindViewPager() {
        if (pager != null) {
            pager.removeOnPageChangeListener(pageListener);
            pager = null;
        }
        delegatePageListener = null;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public void notifyDataSetChanged() {
        // Tabs are rebuilt from scratch; with no pager or adapter the strip stays empty, and
        // onDraw then returns early because count is 0.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title);
        }
        updateTabStyles();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = (int) (12 * density);
        tab.setPadding(padding, 0, padding, 0);
        tab.setOnClickListener(v -> {
            if (trackDataClick != null) {
                trackDataClick.onClick(v);
            }
            if (pager != null) {
                pager.setCurrentItem(position);
            }
            if (currentTabClick != null) {
                currentTabClick.onClick(v);
            }
        });
        // Width 0 with weight 1 gives every tab an equal share of the container, which
        // fillViewport stretches to the strip's width.
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(i == currentPosition ? selectedTextColor : textColor);
        }
        invalidate();
    }

    /**
     * Centres the tab, shifted by offset pixels; for example, a tab with left 300 and width 200 in
     * a 1000-wide strip gives 300 - 400 = -100, which is clamped to 0.
     */
    private void scrollToChild(int position, int offset) {
        View child = tabsContainer.getChildAt(position);
        if (child != null) {
            scrollTo(Math.max(0, child.getLeft() + offset - (getWidth() - child.getWidth()) / 2), 0);
        }
    }

    /** Puts the indicator back exactly under the current page (after a resume). */
    public void resetPositionOffset() {
        if (pager != null) {
            currentPosition = pager.getCurrentItem();
        }
        currentPositionOffset = 0f;
        scrollToChild(currentPosition, 0);
        updateTabStyles();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        if (isInEditMode() || count == 0) {
            return;
        }
        int height = getHeight();
        paint.setColor(underlineColor);
        canvas.drawRect(0, height - density, tabsContainer.getWidth(), height, paint);

        // After the adapter shrinks, currentPosition can point past the last tab; getChildAt then
        // returns null and no indicator is drawn.
        View current = tabsContainer.getChildAt(currentPosition);
        if (current != null) {
            float left = current.getLeft();
            float right = current.getRight();
            View next = tabsContainer.getChildAt(currentPosition + 1);
            if (currentPositionOffset > 0f && next != null) {
                // Linear blend between the two tabs' edges; with offset 0.25, a current left of 0
                // and a next left of 200, the indicator's left is 50.
                left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
                right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
            }
            // A quarter is cut from each side, so the 3dp bar covers the middle half of the tab; a
            // 200-wide span gives a 100-wide bar.
            float inset = (right - left) / 4;
            paint.setColor(indicatorColor);
            canvas.drawRect(left + inset, height - 3 * density, right - inset, height, paint);
        }

        if (newMsg) {
            paint.setColor(Color.RED);
            float radius = 3 * density;
            for (int i = 0; i < badgePositions.length && i < count; i++) {
                if (badgePositions[i] >= 0) {
                    View tab = tabsContainer.getChildAt(i);
                    // The dot sits just right of the tab's text area, one radius past the right
                    // padding, at a quarter of the strip height.
                    canvas.drawCircle(tab.getRight() - tab.getPaddingRight() + radius, height / 4f, radius, paint);
                }
            }
        }
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        updateTabStyles();
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
        updateTabStyles();
    }

    /** Called after a tab click has moved the pager to that tab. */
    public void setCurrentTabClick(OnClickListener currentTabClick) {
        this.currentTabClick = currentTabClick;
    }

    /** Called with the clicked tab's TextView, before the pager moves. */
    public void setTrackDataClick(OnClickListener trackDataClick) {
        this.trackDataClick = trackDataClick;
    }

    /** Turns the red dots on or off as a whole. */
    public void setNewMsg(boolean newMsg) {
        this.newMsg = newMsg;
        invalidate();
    }

    /** A value of 0 or more shows the dot on the first tab, -1 hides it. */
    public void setShowFirstItemPosition(int position) {
        // This does not invalidate, so the dot only changes on the next redraw, for example one
        // caused by setNewMsg.
        badgePositions[0] = position;
    }

    public void setShowTwoItemPosition(int position) {
        badgePositions[1] = position;
    }

    public void setShowThreeItemPosition(int position) {
        badgePositions[2] = position;
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // ViewPager reports the page to the left of the drag here, so the indicator moves from
            // it toward position + 1.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            View child = tabsContainer.getChildAt(position);
            // The strip scrolls by the same fraction of the tab's width as the pages have moved,
            // keeping the tabs in step with the swipe.
            scrollToChild(position, child == null ? 0 : (int) (positionOffset * child.getWidth()));
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            currentPositionOffset = 0f;
            // Text colours only change here and in the colour setters; during a drag only the
            // indicator moves.
            updateTabStyles();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once scrolling settles, the strip snaps to centre the final tab, dropping any
            // partial offset left over from the last drag.
            if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
