/*
 * Draws the collapsing toolbar's background inside a clip that cuts rounded shapes out of the
 * bottom edge: a solid color, then an optional bitmap stretched over the whole view, then a dark
 * tint. CollapsingToolbarLayout then draws its own content inside the same clip. onDraw rebuilds
 * the clip paths from the current size each time. setData supplies the bitmap, and
 * onDetachedFromWindow recycles it unless keepBitmap is set.
 */
package com.obrerel.kit.function;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import skin.ColorGradient;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.galviza.obrerel.lite.R;

public class CollapsingToolbarLayoutRound extends CollapsingToolbarLayout {

    private Path leftCornerPath;
    private Path rightCornerPath;
    private Path bottomPath;
    private Paint paint;
    private int cornerRadius;
    private PaintFlagsDrawFilter drawFilter;
    private Bitmap bitmap;
    private Rect srcRect;
    private RectF bitmapBounds;
    /**
     * -1 is opaque white as an ARGB int; only setData(Bitmap, int, boolean) changes it.
     */
    private int backgroundColor = -1;
    private boolean keepBitmap;

    public CollapsingToolbarLayoutRound(Context context) {
        this(context, null);
    }

    protected void initPaths() {
        rightCornerPath = new Path();
        leftCornerPath = new Path();
        bottomPath = new Path();
        cornerRadius = getResources().getDimensionPixelOffset(R.dimen.round_radius);
        paint = new Paint();
        this.paint.setAntiAlias(true);//抗锯齿
        this.drawFilter = new PaintFlagsDrawFilter(0, 3);
    }

    public CollapsingToolbarLayoutRound(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollapsingToolbarLayoutRound(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaths();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The bitmap is recycled on detach unless setData(Bitmap, int, boolean) was last called
        // with isNeedRecycle true. setData(BitmapDrawable) keeps the drawable's bitmap.
        if (!keepBitmap){
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }


    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.rightCornerPath.reset();
        this.leftCornerPath.reset();
        this.bottomPath.reset();
        // Two circles of cornerRadius centred on the bottom edge, cornerRadius in from each side,
        // are clipped away along with the strip between them. The drawn area therefore stops
        // cornerRadius above the bottom, except near the sides, where curved flares reach the
        // bottom corners. e.g. width 400, height 200, radius 20 remove the strip x 20..380, y
        // 180..200.
        this.leftCornerPath.addCircle((float) cornerRadius, (float) getHeight(), (float) cornerRadius, Path.Direction.CCW);
        this.rightCornerPath.addCircle((float) (getWidth() - cornerRadius), (float) getHeight(), (float) cornerRadius, Path.Direction.CCW);
        this.bottomPath.addRect((float) cornerRadius, (float) (getHeight() - cornerRadius), (float) (getWidth() - cornerRadius), (float) getHeight(), Path.Direction.CCW);
        canvas.setDrawFilter(this.drawFilter);
        // The clip is applied before any drawing, so the color, bitmap, tint and superclass
        // content are all confined to it.
        canvas.clipPath(this.leftCornerPath, Region.Op.DIFFERENCE);
        canvas.clipPath(this.rightCornerPath, Region.Op.DIFFERENCE);
        canvas.clipPath(this.bottomPath, Region.Op.DIFFERENCE);

        canvas.drawColor(backgroundColor);
        if (bitmap != null){
            // srcRect covers the whole bitmap and bitmapBounds the whole view, so the image is
            // stretched to fill it regardless of aspect ratio.
            canvas.drawBitmap(bitmap, srcRect, bitmapBounds, paint);
        }
        // Black with its alpha scaled by 0.6 through ColorGradient, darkening everything drawn
        // beneath.
        canvas.drawColor(ColorGradient.withScaledAlpha(0.6f, getResources().getColor(R.color.black)));
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bitmapBounds = new RectF(0, 0, w, h);
    }

    public void setData(BitmapDrawable drawable) {
        // backgroundColor is left unchanged by this overload.
        bitmap = drawable.getBitmap();
        keepBitmap = true;
        srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        invalidate();
    }

    public void setData(Bitmap bitmap, int backgroundColor,boolean isNeedRecycle) {
        this.bitmap = bitmap;
        this.backgroundColor = backgroundColor;
        this.keepBitmap = isNeedRecycle;

        // bitmap must be non-null, since its size is read at once.
        srcRect = new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
        invalidate();
    }

}
