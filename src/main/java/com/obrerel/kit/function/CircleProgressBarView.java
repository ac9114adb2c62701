/*
 * Draws a circular progress indicator: an optional full ring in ringColor, with an arc on top that
 * grows clockwise from the top in proportion to progress over max. The XML attributes are read
 * once at construction into fields, and those fields configure two Paint objects. onSizeChanged
 * sizes the arc rectangle, and onDraw renders from the current fields. With style 1 the progress
 * paint fills and the arc closes through the centre as a pie wedge; any other style strokes an
 * open arc.
 */
package com.obrerel.kit.function;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obrerel.lib.util.DensityUtils;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.galviza.obrerel.lite.R;

public class CircleProgressBarView extends View {
    //画圆环的画笔
    private Paint ringPaint;
    //画圆环的进度
    private Paint progressPaint;
    //圆环颜色
    private int ringColor = 0;
    //圆环进度颜色
    private int progressColor = 0;
    //圆环宽度
    private float strokeWidth = 1;
    //总进度
    private float max = 0;
    //当前进度
    private float progress = 0;
    //圆弧的外切圆
    private RectF arcBounds;
    private int style;

    public CircleProgressBarView(Context context) {
        super(context);
        init(context, null);
    }

    public CircleProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleProgressBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        initPaints();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // The numeric indices below are positions within R.styleable.CircleProgressBarView, so
        // they depend on that styleable's attribute order; ring color defaults to 0 (no ring) and
        // stroke width to 1dp converted to pixels.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBarView);
        style = styledAttributes.getInt(4, 0);
        ringColor = styledAttributes.getColor(2, 0);
        progressColor = styledAttributes.getColor(3, SkinAttribute.imgColor2);
        strokeWidth = styledAttributes.getDimensionPixelSize(5, DensityUtils.dpToPx(context, 1));
        //圆环最大的进度
        max = styledAttributes.getFloat(0, 100);
        //当前进度
        progress = styledAttributes.getFloat(1, 0);
        //回收
        styledAttributes.recycle();
    }

    private void initPaints() {
        //初始化圆环画笔
        ringPaint = new Paint();
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setAntiAlias(true);
        //进度圆弧画笔
        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setAntiAlias(true);
        if (style != 1) {
            progressPaint.setStyle(Paint.Style.STROKE);
        }else{
            progressPaint.setStyle(Paint.Style.FILL);
        }
        // Stays empty until onSizeChanged gives it the view's size.
        arcBounds = new RectF();
    }

    public float getMax() {
        return max;
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A ring color of 0 means the background ring is skipped.
        if (ringColor != 0) {
            // Centre and radius come from the measured width only, so the view is assumed square;
            // subtracting half the stroke keeps the stroke inside, e.g. width 100 and stroke 10
            // give radius 45.
            float halfOfHeight = this.getMeasuredWidth() / 2.0F;
            canvas.drawCircle(halfOfHeight, halfOfHeight, halfOfHeight - (this.strokeWidth / 2), this.ringPaint);
        }
        // Guarding max keeps the division from running on a zero or negative total; the else
        // branch draws a zero-degree sweep instead.
        if (max > 0) {
            // Start angle -90 is the 12 o'clock position, e.g. progress 25 of max 100 sweeps 90
            // degrees.
            float angle = progress * 360f / max;
            canvas.drawArc(this.arcBounds, -90, angle, style == 1, progressPaint);
        } else {
            canvas.drawArc(this.arcBounds, -90, 0, style == 1, progressPaint);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        float halfOfStrokeWidth = strokeWidth / 2;
        // The bottom edge also uses width, giving a square inset by half the stroke to match the
        // ring drawn in onDraw.
        arcBounds.set(halfOfStrokeWidth, halfOfStrokeWidth, width - halfOfStrokeWidth, width - halfOfStrokeWidth);
    }

    public void setMax(long max) {
        // Neither clamps the current progress nor redraws; the new total shows on the next draw,
        // such as the one setProgress requests.
        this.max = max;
    }

    public void setProgress(long progress) {
        float p = progress;
        // Values above max are clamped, e.g. max 100 and setProgress(150) store 100; values at or
        // below max, negatives included, are stored as given.
        if (p > max) {
            this.progress = max;
        }
        if (p <= max) {
            this.progress = p;
        }
        invalidate();
    }

    public void setProgressColor(int color){
        // Changes only the paint and leaves progressColor as it was.
        if (progressPaint != null){
            progressPaint.setColor(color);
            invalidate();
        }
    }

    public void setRingColor(int color) {
        // Setting 0 also stops onDraw from drawing the ring.
        this.ringColor = color;
        ringPaint.setColor(color);
        invalidate();
    }

    public void setRingProgressColor(int color) {
        this.progressColor = color;
        progressPaint.setColor(color);
        invalidate();
    }
}
