/*
 * Draws text with a Paint, baseline near the bottom edge, and can draw a drawable at the top
 * right, scaled by a factor chosen from the screen width. onMeasure sizes the view to the text
 * width plus padding on both sides, with a default height of 100px. Only the text is saved and
 * restored through SavedState. Setters that can change the measured width call requestLayout, and
 * the rest call invalidate.
 */
package com.obrerel.kit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.obrerel.lib.util.DensityUtils;

/**
 * 绘制单行文字, 可在右侧绘制一张图片.
 */
public class MyTextView extends View {
    /**
     * 所要显示的字符串
     */
    private String text;
    /**
     * paint为画笔
     */
    Paint paint;
    /**
     * drawable 为右侧显示的图片
     */
    Drawable drawable;
    /**
     * textSize 为字体大小
     */
    private int textSize;
    /**
     * Starts as black and is reapplied to the paint on every draw.
     */
    private int textColor;

    /**
     * 作为测量尺寸的参考,dp与px转换
     */
    int verticalPadding;
    /**
     * 作为测量尺寸的参考,dp与px转换
     */
    int horizontalPadding;

    /**
     * The screen width in pixels, read once at construction; onDraw uses it to pick the drawable
     * scale.
     */
    int screenWidth;

    public MyTextView(Context context) {
        this(context, null);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();

        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setStyle(Paint.Style.FILL);
        // A raw pixel size, because Paint.setTextSize takes pixels; getFontSize returns this same
        // value.
        textSize = 16;
        textColor = Color.BLACK;
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        // Both paddings are 6dp, for example 12px at density 2.
        verticalPadding = DensityUtils.dpToPx(getContext(), 6F);
        horizontalPadding = verticalPadding;

        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    public int getFontSize() {
        return textSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With null text nothing is drawn, not even the drawable.
        if (null != text) {
            paint.setTextSize(textSize);
            paint.setColor(textColor);
            // x is a quarter of the horizontal padding, with integer division, so 12px gives 3px.
            // The baseline is verticalPadding above the bottom edge, for example 88 for a height
            // of 100, so descenders fall into that padding.
            canvas.drawText(text, horizontalPadding / 4,
                    getHeight() - verticalPadding, paint);

            if (null != drawable) {
                // Bounds are rebuilt on every draw, with the right edge on the view's width and
                // the top at verticalPadding. At widths up to 480 the size is two thirds of the
                // intrinsic size, divided first: 30 / 3 * 2 = 20.
                if (screenWidth <= 480) {
                    drawable.setBounds(getWidth()
                            - (drawable.getIntrinsicWidth() / 3 * 2),
                            verticalPadding,
                            getWidth(),
                            verticalPadding
                                    + (drawable.getIntrinsicHeight() / 3 * 2));
                } else if (screenWidth >= 1080) {// 对于1080以上的分辨率采用 2.5倍于原图的大小
                    drawable.setBounds(getWidth()
                            - (int) (drawable.getIntrinsicWidth() * 2.5),
                            verticalPadding, getWidth(), verticalPadding
                                    + (int) (drawable.getIntrinsicHeight() * 2.5));
                } else { // 对于其它分辨率采用 1.3倍于原图的大小
                    drawable.setBounds(getWidth()
                                    - (int) (drawable.getIntrinsicWidth() * 1.3),
                            verticalPadding, getWidth(), verticalPadding
                                    + (int) (drawable.getIntrinsicHeight() * 1.3));
                }
                drawable.draw(canvas);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /*
         * Measure the text
         */
        int desiredWidth = 0;
        if (null != text) {
            // Only the text and the two horizontal paddings count toward the width; the drawable
            // is not measured.
            desiredWidth = (int) paint.measureText(text) + horizontalPadding
                    + horizontalPadding;
        }
        // 控件默认高度为100, 字体显示在所设置的高度的最底端
        int desiredHeight = 100;
        /*
         * Figure out how big we can be
         */
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        if (widthMode == MeasureSpec.EXACTLY) {
            // Parent has told us how big to be. So be it.
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            // Child wants to be of any size up to the parent size.
            width = Math.min(desiredWidth, widthSize);
        } else {
            // Parent asked to see how big we want to be
            width = desiredWidth;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            // Parent has told us how big to be. So be it.
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            // Child wants to be of any size up to the parent size.
            height = Math.min(desiredHeight, heightSize);
        } else {
            // Parent asked to see how big we want to be
            height = desiredHeight;
        }
        /*
         * Save the width and height
         */
        setMeasuredDimension(width, height);
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        // State of any other type goes straight to the superclass. Only the text comes back,
        // through setText, so color, size and drawable keep their current values.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        CharSequence text = ss.text;
        if (text != null) {
            setText(text.toString());
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        // The String text is stored as a CharSequence and written with TextUtils.
        ss.text = text;
        return ss;
    }

    /**
     * The superclass state comes first in the parcel, then the text; the constructor that reads a
     * Parcel must keep this order.
     */
    public static class SavedState extends BaseSavedState {
        CharSequence text;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            TextUtils.writeToParcel(text, out, flags);
        }

        /**
         * Parcelable needs this static CREATOR to rebuild SavedState from a parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Only redraws, because the drawable has no effect on the measured size.
     */
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        invalidate();
    }

    /**
     * There is no equality check, so every call requests a new layout for the new text width.
     */
    public void setText(String text) {
        this.text = text;
        requestLayout();
    }

    public void setTextColor(int textColor) {
        // Returns early when the color is unchanged, which skips the redraw.
        if (this.textColor == textColor) return;
        this.textColor = textColor;
        paint.setColor(textColor);
        invalidate();
    }

    /**
     * A new size changes the measured width, so this asks for a layout rather than only a redraw.
     */
    public void setTextSize(int textSize) {
        if (this.textSize == textSize) return;
        this.textSize = textSize;
        paint.setTextSize(textSize);
        requestLayout();
    }

    /**
     * Sets both values without checking whether either changed.
     */
    public void setTextAndSize(String text, int textSize) {
        this.text = text;
        this.textSize = textSize;
        paint.setTextSize(textSize);
        requestLayout();
    }

    /**
     * The color goes to the paint here as well, so one layout pass shows both changes.
     */
    public void setTextSizeColor(int textSize, int textColor) {
        this.textSize = textSize;
        this.textColor = textColor;
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        requestLayout();
    }

    public void setTypeface(Typeface typeface) {
        // Compares by reference; a new typeface can change the text width, so this requests both a
        // layout and a redraw.
        if (paint.getTypeface() == typeface) return;
        paint.setTypeface(typeface);
        requestLayout();
        invalidate();
    }
}
