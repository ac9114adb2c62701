/*
 * Draws one emoji drawable resource inline in text, scaled to a given height and centered in a box
 * of given height. getDrawable loads and sizes the drawable and holds it through a weak reference.
 * draw reaches it via getCachedDrawable, which reloads it when the reference has been cleared.
 */
package com.obrerel.biz.emoj;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import java.lang.ref.WeakReference;

class EmojiSpan extends DynamicDrawableSpan {
    private final int resourceId;
    /**
     * Holds the constructor's verticalAlignment argument, used as the height of the box the emoji
     * is centered in.
     */
    private final int boundHeight;
    private final int baseSize;
    private WeakReference<Drawable> drawableRef;
    private WeakReference<Context> contextRef;
    private int scaledWidth;
    private int scaledHeight;
    private int verticalOffset;

    public EmojiSpan(Context context, int resourceId, int size, int verticalAlignment) {
        // ALIGN_BASELINE is passed whatever verticalAlignment says, so the centering branch in
        // draw always runs.
        super(DynamicDrawableSpan.ALIGN_BASELINE);
        contextRef = new WeakReference<>(context);
        this.resourceId = resourceId;
        baseSize = size;
        scaledHeight = baseSize;
        scaledWidth = baseSize;
        boundHeight = verticalAlignment;
    }

    private Drawable getCachedDrawable() {
        if (drawableRef == null || drawableRef.get() == null) {
            drawableRef = new WeakReference<>(getDrawable());
        }
        return drawableRef.get();
    }

    @Override
    public void draw(
            Canvas canvas,
            CharSequence text,
            int start,
            int end,
            float x,
            int top,
            int y,
            int bottom,
            Paint paint) {
        Drawable drawable = getCachedDrawable();
        if (drawable == null) {
            return;
        }
        canvas.save();
        int offset = bottom - drawable.getBounds().bottom;
        // Centers the drawable's bounds between top and bottom; subtracting verticalOffset cancels
        // the top shift built into the bounds. Example: top 0, bottom 40, baseSize 30 and
        // boundHeight 40 give verticalOffset 5, bounds 5 to 35, and centerY 0 + 20 - 15 - 5 = 0,
        // so the emoji draws from 5 to 35.
        if (mVerticalAlignment == ALIGN_BASELINE) {
            int centerY =
                    top
                            + (bottom - top) / 2
                            - (drawable.getBounds().bottom - drawable.getBounds().top) / 2
                            - verticalOffset;
            offset = centerY;
        }
        canvas.translate(x, offset);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public Drawable getDrawable() {
        if (drawableRef == null || drawableRef.get() == null) {
            try {
                if (contextRef != null) {
                    // A cleared context or a zero intrinsic height throws, and the exception is
                    // swallowed. The method then returns an empty drawable that draws nothing.
                    Context appContext = contextRef.get();
                    Drawable drawable = appContext.getResources().getDrawable(resourceId);
                    scaledHeight = baseSize;
                    // Width keeps the aspect ratio, multiplying before dividing to limit integer
                    // truncation. baseSize 30 with a 72 by 64 drawable gives 30 * 72 / 64 = 33.
                    scaledWidth = baseSize * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
                    verticalOffset = (boundHeight - scaledHeight) / 2;
                    drawable.setBounds(
                            0, verticalOffset, scaledWidth, scaledHeight + verticalOffset);
                    drawableRef = new WeakReference<>(drawable);
                    return drawable;
                }
            } catch (Exception ignored) {
            }
        }

        Drawable cached = drawableRef != null ? drawableRef.get() : null;
        return cached != null ? cached : new ColorDrawable();
    }
}
