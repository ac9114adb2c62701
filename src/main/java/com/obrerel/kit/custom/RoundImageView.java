/*
 * An ImageView that clips its content to a circle, a rounded rectangle, or a rectangle rounded on
 * chosen corners, selected by roundType. The shapes are built in onSizeChanged: types 0 and 1 get
 * a view outline (rounded rectangle or oval) with clipping to the outline, and every other type
 * gets a rounded-rectangle clipPath with per-corner radii. onDraw picks the clipping method by API
 * level. From API 28 it relies on the outline for types 0 and 1 and clips the canvas with clipPath
 * otherwise. Below 28 it draws into a layer and masks it with the path using a DST_IN paint.
 */
package com.obrerel.kit.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.obrerel.lib.util.DensityUtils;
import com.galviza.obrerel.lite.R;

public class RoundImageView extends AppCompatImageView {
    /**
     * 0 rounds all four corners, 1 is a circle, and 2 to 9 round the left, right, top or bottom
     * pair, or only the top-left, bottom-left, top-right or bottom-right corner.
     */
    private int roundType = 0;
    /**
     * Eight values, an x and a y radius per corner in the order top-left, top-right, bottom-right,
     * bottom-left, as Path.addRoundRect reads them.
     */
    private float[] cornerRadii = {5, 5, 5, 5, 5, 5, 5, 5};
    private Paint paint = new Paint();
    /**
     * Corner radius in pixels; for type 1 it is overwritten in onSizeChanged with half the smaller
     * of the two center coordinates.
     */
    private int radius = 0;
    private int centerX;
    private int centerY;
    private int circleRadius;
    private Path clipPath = new Path();
    private int viewWidth;
    private int viewHeight;
    private Context context;
    /**
     * Content area inset by padding, also used as the layer bounds below API 28; it stays null
     * until a size change with a type other than 1.
     */
    private RectF contentRect;
    /**
     * While true, corner types 2 to 9 on API 28 and above replace radius with 3dp at every size
     * change; false keeps the attribute or setRadius value.
     */
    private boolean defRadius = true;
    /**
     * Created once and reused on later size changes; it is installed only for types 0 and 1.
     */
    ViewOutlineProvider outlineProvider;
    public RoundImageView(@NonNull Context context) {
        this(context, null);
    }

    public RoundImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        this.context = context;
        if (attrs != null) {
            TypedArray tp = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);      // attr.xml declare styleable id is RoundImageView, get RoundImageView style of attributes
            // Indices 1 and 0 are positions in the RoundImageView styleable array: 1 gives
            // roundType, and 0 gives the radius in whole dp (default 5), converted to pixels here.
            roundType = tp.getInt(1, 0);     // get round Type
            radius = DensityUtils.dpToPx(context, tp.getInt(0, 5));
            tp.recycle();
        } else {
            roundType = 0;
            radius = DensityUtils.dpToPx(context, 5.0F);
        }

        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);                                       // set anti alias to smooth edges
        paint.setStyle(Paint.Style.FILL);
        // Implement bitmap image cropping to round corner below API 28
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public int getRadius() {
        return radius;
    }

    public int getRoundType() {
        return roundType;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // API 28
        if (Build.VERSION.SDK_INT >= 28) {
            // Types 0 and 1 are clipped by the outline that onSizeChanged installs together with
            // setClipToOutline, so the canvas needs no clip.
            if (roundType == 0
                    || roundType == 1) { // rectangle, outline clip auto
                super.onDraw(canvas);
            } else {
                canvas.clipPath(clipPath); // clip the drawing region with round corner
                super.onDraw(canvas);
            }
        } else {
            // under API 28
            canvas.saveLayer(contentRect, null, Canvas.ALL_SAVE_FLAG);
            // The separate layer bounded by contentRect keeps the DST_IN mask from erasing pixels
            // outside this view's image; restore composites the masked layer back onto the canvas.
            super.onDraw(canvas);
            canvas.drawPath(clipPath, paint);
            canvas.restore();
        }
    }

    /**
     * Recomputes clipPath, cornerRadii and the outline for the new size, which onDraw then uses.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (clipPath == null) {
            clipPath = new Path();
        }
        // 圆形
        if (roundType == 1) {
            // Example: a 200x120 view gets a circle of radius 100 centered at (100, 60), while
            // radius becomes min(100, 60) = 60.
            circleRadius = w / 2;
            centerX = w / 2;
            centerY = h / 2;
            clipPath.reset();
            clipPath.addCircle(centerX, centerY, circleRadius, Path.Direction.CW);
            radius = Math.min(centerX, centerY);
        } else {
            if (roundType != 0) {
                switch (roundType) {
                    case 2:// left corners
                        // This override repeats in every corner case, so on API 28 and above with
                        // defRadius any attribute radius is replaced by 3dp.
                        if (Build.VERSION.SDK_INT >= 28 && defRadius) {
                            radius = DensityUtils.dpToPx(context, 3.0F);
                        }
                        // Elements 0-1 (top-left) and 6-7 (bottom-left) carry the radius; the
                        // other corners stay square.
                        cornerRadii = new float[]{
                                radius, radius,
                                0, 0, 0, 0, radius,
                                radius};
                        break;
                    case 3:// right corners
                        if (Build.VERSION.SDK_INT >= 28 && defRadius) {
                            radius = DensityUtils.dpToPx(context, 3.0F);
                        }
                        cornerRadii = new float[]{
                                0, 0,
                                radius, radius, radius, radius,
                                0, 0};
                        break;
                    case 4:// top corners
                        if (Build.VERSION.SDK_INT >= 28 && defRadius) {
                            radius = DensityUtils.dpToPx(context, 3.0F);
                        }
                        cornerRadii = new float[]{
                                radius, radius,
                                radius, radius, 0, 0, 0,
                                0};
                        break;
                    case 5:// bottom corners
                        if (Build.VERSION.SDK_INT >= 28 && defRadius) {
                            radius = DensityUtils.dpToPx(context, 3.0F);
                        }
                        cornerRadii = new float[]{
                                0, 0, 0, 0,
                                radius, radius, radius, radius};
                        break;
                    case 6:// top-left corner
                        if (Build.VERSION.SDK_INT >= 28 && defRadius) {
                            radius = DensityUtils.dpToPx(context, 3.0F);
                        }
                        cornerRadii = new float[]{
                                radius, radius,
                                0, 0, 0, 0, 0,
                                0};
                        break;
                    case 7:// bottom-left corner
                        if (Build.VERSION.SDK_INT >= 28 && defRadius) {
                            radius = DensityUtils.dpToPx(context, 3.0F);
                        }
                        cornerRadii = new float[]{
                                0, 0,
                                0, 0, 0, 0,
                                radius, radius};
                        break;
                    case 8:// top-right corner
                        if (Build.VERSION.SDK_INT >= 28 && defRadius) {
                            radius = DensityUtils.dpToPx(context, 3.0F);
                        }
                        cornerRadii = new float[]{
                                0, 0,
                                radius, radius, 0, 0, 0,
                                0};
                        break;
                    case 9:// bottom-right corner
                        if (Build.VERSION.SDK_INT >= 28 && defRadius) {
                            radius = DensityUtils.dpToPx(context, 3.0F);
                        }
                        cornerRadii = new float[]{
                                0, 0, 0, 0,
                                radius, radius, 0, 0};
                        break;
                }
            } else {// 矩形
                // Type 0 rounds all four corners with the same radius.
                float[] cornerRadii = new float[]{
                        radius, radius,
                        radius, radius,
                        radius, radius,
                        radius, radius};// 所有边都设定圆角
                this.cornerRadii = cornerRadii;
            }
            // The path is rebuilt only before the first contentRect exists or when the size
            // differs from the stored one; viewWidth and viewHeight are updated only after this
            // check.
            if(contentRect ==null || w!=viewWidth || h!=viewHeight){
                contentRect = new RectF(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h
                        - getPaddingBottom());//内容区域
                clipPath.reset();
                clipPath.addRoundRect(contentRect, cornerRadii, Path.Direction.CW);
            }
        }
        viewWidth = w;
        viewHeight = h;

        // Outline clipping is switched on for every type, but the outline provider is installed
        // only for types 0 and 1.
        setClipToOutline(true);
        if (roundType == 0
                || roundType == 1) {
            if(outlineProvider==null){
                outlineProvider = new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        // The provider reads viewWidth, viewHeight and radius each time the
                        // outline is requested, and uses the full view bounds, ignoring padding,
                        // unlike contentRect.
                        if (roundType == 0) {
                            outline.setRoundRect(0, 0, viewWidth, viewHeight, radius);
                        } else if (roundType == 1) {
                            outline.setOval(0, 0, viewWidth, viewHeight);
                        }
                    }
                };
            }
            setOutlineProvider(outlineProvider);
        }
    }

    /**
     * Takes effect at the next onSizeChanged, where corner types read it.
     */
    public void setDefRadius(boolean defRadius) {
        this.defRadius = defRadius;
    }

    /**
     * Only triggers a redraw: clipPath and cornerRadii are built in onSizeChanged, so path-clipped
     * types pick up the new radius at the next size change.
     */
    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    /**
     * Like setRadius, this redraws without rebuilding clipPath or the outline provider, both of
     * which are chosen in onSizeChanged.
     */
    public void setRoundType(int roundType) {
        this.roundType = roundType;
        invalidate();
    }
}
