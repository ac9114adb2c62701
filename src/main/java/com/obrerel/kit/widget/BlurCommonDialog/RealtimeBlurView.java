package com.obrerel.kit.widget.BlurCommonDialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * A title-bar backdrop that shows the window content behind it blurred: on each draw it renders
 * the content under its bounds at a small scale and stretches it back with filtering, under a
 * translucent overlay.
 */
public class RealtimeBlurView extends View {

    private static final int DOWNSAMPLE = 8;
    private static final int OVERLAY_COLOR = 0x99000000;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect dest = new Rect();
    private final int[] location = new int[2];
    private Bitmap bitmap;
    private boolean rendering;

    public RealtimeBlurView(Context context) {
        this(context, null);
    }

    public RealtimeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (rendering) {
            // Drawn as part of its own backdrop: leave itself out.
            return;
        }
        View root = getRootView();
        int width = Math.max(1, getWidth() / DOWNSAMPLE);
        int height = Math.max(1, getHeight() / DOWNSAMPLE);
        if (root != null && root != this && getWidth() > 0 && getHeight() > 0) {
            if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            bitmap.eraseColor(0);
            Canvas blurCanvas = new Canvas(bitmap);
            getLocationInWindow(location);
            blurCanvas.scale(1f / DOWNSAMPLE, 1f / DOWNSAMPLE);
            blurCanvas.translate(-location[0], -location[1]);
            rendering = true;
            try {
                root.draw(blurCanvas);
            } catch (RuntimeException e) {
                // A view that refuses an offscreen canvas leaves the backdrop empty.
            } finally {
                rendering = false;
            }
            dest.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(bitmap, null, dest, paint);
        }
        canvas.drawColor(OVERLAY_COLOR);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        bitmap = null;
    }
}
