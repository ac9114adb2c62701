// Stand-in for MagicIndicator (not served by any registry): a rounded line under the selected tab that slides as
// the pager scrolls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.adapter.IndicatorView;

public class LinePagerIndicator extends View implements IndicatorView {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final List<View> titles = new ArrayList<>();
    private List<Integer> colors = Arrays.asList(0xFFFF5722);
    private int mode = MODE_MATCH_EDGE;
    private float lineHeight = 6f;
    private float lineWidth;
    private float roundRadius;
    private int position;
    private float offset;

    public LinePagerIndicator(Context context) {
        super(context);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public void setColors(Integer... colors) {
        this.colors = Arrays.asList(colors);
        invalidate();
    }

    @Override
    public void onTitleViewsLaidOut(List<View> titleViews) {
        titles.clear();
        titles.addAll(titleViews);
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        this.offset = 0f;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private float[] span(int index) {
        View v = titles.get(index);
        float left = v.getLeft();
        float right = v.getRight();
        if (mode == MODE_EXACTLY) {
            float center = (left + right) / 2f;
            return new float[]{center - lineWidth / 2f, center + lineWidth / 2f};
        }
        // MODE_WRAP_CONTENT also ends here and spans the whole title view, unlike the library,
        // which narrows that mode to the title's text bounds.
        return new float[]{left, right};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titles.isEmpty() || position < 0 || position >= titles.size()) return;
        float[] from = span(position);
        float[] to = position + 1 < titles.size() ? span(position + 1) : from;
        float left = from[0] + (to[0] - from[0]) * offset;
        float right = from[1] + (to[1] - from[1]) * offset;
        // The colour is picked by position and clamped to the last entry, with no blending while
        // scrolling; the library cycles the list by position and blends neighbouring colours.
        Integer color = colors.isEmpty() ? null : colors.get(Math.min(position, colors.size() - 1));
        paint.setColor(color != null ? color : 0xFFFF5722);
        rect.set(left, getHeight() - lineHeight, right, getHeight());
        canvas.drawRoundRect(rect, roundRadius, roundRadius, paint);
    }
}
