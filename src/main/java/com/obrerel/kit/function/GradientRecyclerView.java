/*
 * Fades out the trailing edge of a RecyclerView by masking its drawn content with a gradient. An
 * item decoration opens an offscreen layer in onDraw, before the children draw. In onDrawOver,
 * after the children, it paints a black-to-transparent gradient over the whole view in DST_IN mode
 * and then restores the layer. saveLayerId carries the layer between the two callbacks, so they
 * must run as a pair within each frame. Orientation 0 fades the rightmost 30 px; any other value
 * fades the bottom 50 px.
 */
package com.obrerel.kit.function;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.galviza.obrerel.lite.R;

public class GradientRecyclerView extends RecyclerView {

    /**
     * Size for which fadeGradient was built. The gradient is rebuilt only when the size on the
     * faded axis changes.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;
    private LinearGradient fadeGradient;
    /**
     * Read from styleable index 0; it stays 0, a horizontal fade, when no attributes are given.
     */
    private int fadeOrientation;

    Paint paint;
    ItemDecoration decoration;
    private int saveLayerId;

    public GradientRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public GradientRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void init(final Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.GradientRecyclerView);
            fadeOrientation = a.getInteger(0, fadeOrientation);
            a.recycle();
        }

        paint = new Paint();
        // DST_IN keeps the drawn content only where the gradient mask is opaque
        final Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(xfermode);

        decoration = new ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull State state) {
                super.onDraw(c, parent, state);
                // Everything drawn from here until restoreToCount goes into this layer, so the
                // mask in onDrawOver affects only this view's content.
                saveLayerId = c.saveLayer(0, 0, parent.getWidth(), parent.getHeight(), null, Canvas.ALL_SAVE_FLAG);
            }

            @Override
            public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView view, @NonNull State state) {
                super.onDrawOver(c, view, state);
                // Horizontal fade: the gradient runs from opaque black at width − 30 to
                // transparent at the width. CLAMP keeps it opaque to the left, so with a width of
                // 300 the content is kept fully up to x = 270 and fades to nothing at x = 300.
                if (fadeOrientation == 0) {
                    if (fadeGradient == null || lastWidth != view.getWidth()) {
                        fadeGradient = new LinearGradient(view.getWidth() - 30, 0, view.getWidth(), 0, new int[]{Color.BLACK, 0}, null, Shader.TileMode.CLAMP);
                        lastWidth = view.getWidth();
                    }

                    // The xfermode is set again before drawing and cleared afterwards, so the
                    // paint's mode is only in effect for the mask rectangle.
                    paint.setXfermode(xfermode);
                    paint.setShader(fadeGradient);

                    c.drawRect(0, 0, view.getRight(), view.getBottom(), paint);
                    paint.setXfermode(null);
                    c.restoreToCount(saveLayerId);
                } else {
                    // Vertical fade: the same opaque-to-transparent gradient runs over the last 50
                    // px above the bottom edge. It is keyed on height, so a width change alone
                    // keeps the old gradient.
                    if (fadeGradient == null || lastHeight != view.getHeight()) {
                        fadeGradient = new LinearGradient(view.getWidth(), view.getHeight() - 50, view.getWidth(), view.getHeight(), new int[]{Color.BLACK, 0}, null, Shader.TileMode.CLAMP);
                        lastHeight = view.getHeight();
                    }
                    paint.setXfermode(xfermode);
                    paint.setShader(fadeGradient);

                    c.drawRect(0, 0, view.getRight(), view.getBottom(), paint);
                    paint.setXfermode(null);
                    c.restoreToCount(saveLayerId);
                }
            }
        };
        addItemDecoration(decoration);
    }


}
