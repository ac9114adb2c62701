/*
 * Draws a translucent dark mask over everything outside a crop rectangle and then strokes that
 * rectangle with a border. The left and right insets come from horizontal padding. If vertical
 * padding is zero when drawing starts, it is derived so that the rectangle becomes a vertically
 * centred square as wide as the view minus both horizontal insets. The setters do not redraw the
 * view, so new values appear on the next draw.
 */
package com.obrerel.kit.widget.ImageCropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ClipImageBorderView extends View {
    /** draw border padding，unit px */
    private int horizontalPadding;
    private int verticalPadding = 0;
    private int borderColor = Color.parseColor("#FFFFFF");
    private int borderWidth = 1;
    private Paint paint;
    private int clipWidth;

    public ClipImageBorderView(Context context) {
        this(context, null);
    }

    public ClipImageBorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipImageBorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // borderWidth starts at 1 and is converted here from dp to px. For example, it becomes 3
        // px at display density 3.
        borderWidth =
                (int)
                        TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, borderWidth, getResources().getDisplayMetrics());
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: width 1080 and horizontalPadding 40 give clipWidth 1000. With height 1600, the
        // vertical padding is then (1600 - 1000) / 2 = 300.
        clipWidth = getWidth() - 2 * horizontalPadding;
        // Once verticalPadding is non-zero it is kept on later draws, so a change of view size
        // does not recompute it.
        if (verticalPadding == 0) {
            verticalPadding = (getHeight() - clipWidth) / 2;
        }

        paint.setColor(Color.parseColor("#aa000000"));
        paint.setStyle(Paint.Style.FILL);

        /** draw the shadow around the clip area */
        canvas.drawRect(0, 0, horizontalPadding, getHeight(), paint);
        canvas.drawRect(getWidth() - horizontalPadding, 0, getWidth(), getHeight(), paint);
        // The left and right strips cover the full height, and the top and bottom strips fill only
        // the space between them, so no area is darkened twice.
        canvas.drawRect(horizontalPadding, 0, getWidth() - horizontalPadding, verticalPadding, paint);
        canvas.drawRect(
                horizontalPadding,
                getHeight() - verticalPadding,
                getWidth() - horizontalPadding,
                getHeight(),
                paint);

        // The border is drawn after the mask so that it sits on top of the mask's edges.
        paint.setColor(borderColor);
        paint.setStrokeWidth(borderWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(
                horizontalPadding,
                verticalPadding,
                getWidth() - horizontalPadding,
                getHeight() - verticalPadding,
                paint);
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

    public void setVerticalPadding(int verticalPadding) {
        this.verticalPadding = verticalPadding;
    }
}
