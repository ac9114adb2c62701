/*
 * Draws a centered row of dots, one per page of an attached ViewPager, with the current page's dot
 * in the selected color. setViewPager registers the view as the pager's page listener; each page
 * callback is forwarded to an optional outer listener and triggers a redraw, and onDraw reads the
 * page count and current item from the pager. Detaching drops the pager, and nothing is drawn
 * until setViewPager is called again.
 */
package com.obrerel.kit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.obrerel.ui.skin.modle.SkinAttribute;
import com.galviza.obrerel.lite.R;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    /**
     * Optional listener that receives every page callback this view gets.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    private Paint dotPaint;
    private int unselectedColor;
    private int selectedColor;
    private int radius;
    private int spacing;

    /**
     * Starts at 2 from initAttributes and is the count wrap-content measuring uses while no pager
     * is set.
     */
    private int pageCount = 0;
    private int currentPage = 0;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context);
    }

    private void initAttributes(Context context) {

        unselectedColor = context.getResources().getColor(R.color.circle_indicator_default_color);
        selectedColor = context.getResources().getColor(R.color.circle_indicator_select_color);

        // Dot colors are copied from the skin attribute values at construction.
        unselectedColor = SkinAttribute.imgColor3;
        selectedColor = SkinAttribute.imgColor2;

        // Radius and spacing are raw pixels, not scaled for density.
        radius = 6;
        spacing = 8;

        pageCount = 2;
        currentPage = 0;

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(unselectedColor);
    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // Wrap-content width uses the pager's count, or the last known count while there is no
            // pager. For 3 pages with no padding: 6*2*3 + 8*2 + 1 = 53.
            int itemCount = viewPager != null ? viewPager.getAdapter().getCount() : pageCount;
            result = radius * 2 * itemCount + spacing * (itemCount - 1) + getPaddingLeft() + getPaddingRight() + 1;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // With no padding this is 6 * 2 + 1 = 13 pixels; AT_MOST caps it at the spec size.
            result = radius * 2 + getPaddingTop() + getPaddingBottom() + 1;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering keeps the pager from calling back into a detached view; the pager must be
        // set again after reattaching.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
            this.viewPager = null;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (viewPager == null) {
            return;
        }

        pageCount = viewPager.getAdapter().getCount();
        currentPage = viewPager.getCurrentItem();

        // An out-of-range current item highlights the first dot instead.
        if (currentPage < 0 || currentPage >= pageCount) {
            currentPage = 0;
        }

        int viewWidth = getWidth();
        int viewHeight = getHeight();

        int totalWidth = radius * 2 * pageCount + spacing * (pageCount - 1);
        // Dots are centered in the view. Width 100 with 3 pages gives a total of 6*2*3 + 8*2 = 52,
        // a left margin of 24 and dot centers at x 30, 50 and 70; height 13 puts the centers at y
        // 6.5.
        float leftMargin = (viewWidth - totalWidth) / 2.0f;
        float topMargin = (viewHeight - radius * 2) / 2.0f;


        //绘制圆点
        for (int i = 0; i < pageCount; i++) {
            if (currentPage == i) {
                dotPaint.setColor(selectedColor);
            } else {
                dotPaint.setColor(unselectedColor);
            }
            canvas.drawCircle(leftMargin + (radius * 2) * i + spacing * i + radius, topMargin + radius, radius, dotPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = measureWidth(widthMeasureSpec);
        int measuredHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setViewPager(ViewPager view) {

        viewPager = view;

        // The pager must already have an adapter, because its count and current item are read
        // immediately.
        viewPager.addOnPageChangeListener(this);

        pageCount = viewPager.getAdapter().getCount();
        currentPage = viewPager.getCurrentItem();

        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        // Redraws on each scroll step, but the highlighted dot follows getCurrentItem, so it
        // switches whole rather than sliding.
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

}
