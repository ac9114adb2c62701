package com.obrerel.kit.widget.ImageCropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that the user moves with one finger and zooms with two under a fixed clip area. The
 * clip area lies horizontalPadding from the sides; with a vertical padding of 0 it is the square
 * centred vertically (as ClipImageBorderView draws it). The image always covers the clip area,
 * and clip() returns what lies inside it.
 */
public class ClipZoomImageView extends AppCompatImageView implements ScaleGestureDetector.OnScaleGestureListener {

    private static final float MAX_ZOOM = 4f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private int horizontalPadding;
    private int verticalPadding;
    private float minScale = 1f;
    private boolean needInit = true;
    private float lastX;
    private float lastY;
    private int lastPointers;

    public ClipZoomImageView(Context context) {
        this(context, null);
    }

    public ClipZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, this);
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
        refit();
    }

    public void setVerticalPadding(int verticalPadding) {
        this.verticalPadding = verticalPadding;
        refit();
    }

    /** The clip area in view coordinates. */
    protected RectF getClipRect() {
        float clipWidth = getWidth() - 2 * horizontalPadding;
        float top = verticalPadding == 0 ? (getHeight() - clipWidth) / 2 : verticalPadding;
        float bottom = verticalPadding == 0 ? top + clipWidth : getHeight() - verticalPadding;
        return new RectF(horizontalPadding, top, getWidth() - horizontalPadding, bottom);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        refit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refit();
    }

    /** Fits the image to the clip area again, now or once the view has a size. */
    protected void refit() {
        needInit = true;
        initMatrix();
    }

    /** Scales the image to just cover the clip area and centres it there. */
    private void initMatrix() {
        Drawable d = getDrawable();
        if (!needInit || d == null || getWidth() == 0 || getHeight() == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        needInit = false;
        RectF clip = getClipRect();
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        minScale = Math.max(clip.width() / dw, clip.height() / dh);
        matrix.reset();
        matrix.postScale(minScale, minScale);
        matrix.postTranslate(clip.centerX() - dw * minScale / 2, clip.centerY() - dh * minScale / 2);
        setImageMatrix(matrix);
    }

    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Moves the image back so that it covers the clip area again. */
    private void keepCovering() {
        Drawable d = getDrawable();
        if (d == null) return;
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        RectF clip = getClipRect();
        float dx = 0;
        float dy = 0;
        if (rect.left > clip.left) dx = clip.left - rect.left;
        if (rect.right < clip.right) dx = clip.right - rect.right;
        if (rect.top > clip.top) dy = clip.top - rect.top;
        if (rect.bottom < clip.bottom) dy = clip.bottom - rect.bottom;
        matrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scale = currentScale();
        float factor = detector.getScaleFactor();
        float target = Math.max(minScale, Math.min(minScale * MAX_ZOOM, scale * factor));
        factor = target / scale;
        matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        keepCovering();
        setImageMatrix(matrix);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return getDrawable() != null;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        float x = 0;
        float y = 0;
        int pointers = event.getPointerCount();
        for (int i = 0; i < pointers; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= pointers;
        y /= pointers;
        if (pointers != lastPointers) {
            // A finger came or went: the drag restarts from the new centre.
            lastX = x;
            lastY = y;
            lastPointers = pointers;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (getDrawable() != null) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    keepCovering();
                    setImageMatrix(matrix);
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastPointers = 0;
                break;
            default:
                break;
        }
        return true;
    }

    /** The part of the image inside the clip area, at screen resolution; null without an image. */
    public Bitmap clip() {
        Drawable d = getDrawable();
        RectF clip = getClipRect();
        if (d == null || clip.width() <= 0 || clip.height() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.round(clip.width()), Math.round(clip.height()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-clip.left, -clip.top);
        canvas.concat(matrix);
        d.draw(canvas);
        return bitmap;
    }
}
