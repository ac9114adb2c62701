/*
 * Circular dial seek bar. It draws a background bitmap scaled to the view, a thumb drawable on an
 * inner circle and a rotated dot bitmap on an outer circle, and both markers follow one shared
 * angle. Angles are in degrees from 3 o'clock, increasing clockwise because screen y points down.
 * The active arc runs clockwise from startAngle 145 through 0 to endAngle 38, a 253-degree sweep
 * that leaves a gap at the bottom. Touches flow through handleTouch, which turns a position into
 * an angle, updates progress and moves the markers; setProgress goes the other way, from progress
 * to angle. onSizeChanged decodes the bitmaps and sets the center and radii, so it must run before
 * onDraw.
 */
package com.obrerel.ui.equalizer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.galviza.obrerel.lite.R;

public class EqCircularSeekBar extends View {

    /**
     * Center of the view in pixels, set in onSizeChanged and used for both touch angles and marker
     * positions.
     */
    int centerX;
    int centerY;
    Paint paint;

    Bitmap bgBitmap;
    Bitmap dotBitmap;
    public EqCircularSeekBar(Context context) {
        super(context);
        initView();
    }

    public EqCircularSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EqCircularSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Reads unprefixed "progress" and "max" attributes, defaulting to 0 and 1000.
        progress = attrs.getAttributeIntValue(null, "progress", 0);
        maxProgress = attrs.getAttributeIntValue(null, "max", 1000);
        initView();
    }

    /**
     * Reused on every draw to place and rotate the dot bitmap.
     */
    Matrix matrix;
    /**
     * Initialize the view
     */
    private void initView() {
        matrix = new Matrix();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(33);
        paint.setStrokeCap(Paint.Cap.ROUND);
        arcRect = new RectF();
        innerRect = new RectF();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // The thumb's intrinsic size is used both to center it on its point and to shrink the
        // inner radius.
        thumbDrawable = getResources().getDrawable(R.drawable.circular_bar);
        thumbWidth = thumbDrawable.getIntrinsicWidth();
        thumbHeight = thumbDrawable.getIntrinsicHeight();
        // A no-op default, so updateProgress has a listener to call until setOnSeekChangeListener
        // replaces it.
        listener = new OnSeekChangeListener() {
            @Override
            public void onProgressChanged(EqCircularSeekBar seekBar, int progress) {

            }
        };
    }

    /**
     * The larger of width and height; both radii are derived from it.
     */
    int size;

    /**
     * Handle the touch event and drag the thumb
     *
     * @param xPos the x-axis touch position on the screen
     * @param yPos the y-axis touch position on the screen
     */
    private void handleTouch(float xPos, float yPos) {
        // Converts the touch to an angle about the center. A touch straight left of center gives
        // atan2(0, negative) = π, or 180°. Touches above center give negative radians, which the
        // next step lifts into 0..360.
        float x = xPos - centerX;
        float y = yPos - centerY;
        double rad = Math.atan2(y, x);
        if (rad < 0) {
            rad += Math.PI * 2;
        }
        float newA = Math.round(Math.toDegrees(rad));
        // Touches more than 10 degrees into the bottom gap, strictly between 48 and 135, are
        // ignored entirely.
        if (newA > endAngle + 10 && newA < startAngle - 10) {
            return;
        }
        angle = newA;
        updateProgress(newA);
        // A touch in the 10-degree margins inside the gap still counts, but the markers are
        // clamped to the nearer end: 42 goes to endAngle 38 and 140 goes to startAngle 145.
        if (newA > endAngle && newA < startAngle) {
            rad = Math.toRadians(newA < 90 ? endAngle : startAngle);
        }
        // setThumbPosition rewrites angle from rad, so a clamped touch leaves the clamped angle
        // stored.
        setThumbPosition(rad);
        invalidate();
    }

    int screenHeight;
    int screenWidth;
    float thumbLeft;
    float thumbTop;
    float dotX, dotY;
    int thumbWidth;
    int thumbHeight;

    /**
     * Update the thumb position if you rotate the progress bar
     *
     * @param rad the angle in radians
     */
    private void setThumbPosition(double rad) {
        // The thumb is centered on the inner-circle point and the dot sits on the outer circle
        // along the same ray.
        double ox = (centerX + radius * Math.cos(rad));
        double oy = (centerY + radius * Math.sin(rad));
        thumbLeft = (float) (ox - thumbWidth / 2);
        thumbTop = (float) (oy - thumbHeight / 2);

        double ox2 = (centerX + outerRadius * Math.cos(rad));
        double oy2 = (centerY + outerRadius * Math.sin(rad));
        dotX = (float) ox2;
        dotY = (float) oy2;

        // Stores the angle rounded to whole degrees; onDraw picks its offset band from this value.
        angle = Math.round(Math.toDegrees(rad));
    }


    int progress = 0;
    int maxProgress = 1000;
    /**
     * Starts at startAngle, the zero-progress end.
     */
    float angle = 145;
    /**
     * Inner radius is a quarter of size minus half the thumb width; outerRadius is half of size.
     */
    int radius;
    int outerRadius;
    RectF arcRect, innerRect;
    private Drawable thumbDrawable = null;

    public int getMaxProgress() {
        return maxProgress;
    }

    public int getProgress() {
        return progress;
    }



    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds the bitmaps released by onDetachedFromWindow when the view is reattached after
        // it already has a size.
        if ((bgBitmap == null || dotBitmap == null) && getWidth() > 0) {
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both bitmaps are created only in onSizeChanged, which onAttachedToWindow reruns when the
        // view already has a size.
        if (null != bgBitmap && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
        if (null != dotBitmap && !dotBitmap.isRecycled()) {
            dotBitmap.recycle();
            dotBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Relies on bgBitmap and dotBitmap from onSizeChanged.
        canvas.drawBitmap(bgBitmap, 0, 0, paint);
        if (thumbDrawable != null) {
            thumbDrawable.setBounds((int) thumbLeft, (int) thumbTop, (int) (thumbLeft
                    + thumbWidth), (int) (thumbTop + thumbHeight));
            thumbDrawable.draw(canvas);
        }

        int trans = 20;
        float disX = trans;
        float disY = trans;
        // Picks a table of dot offsets by the display's exact pixel dimensions, and within it a
        // band by angle. These offsets are the point inside the dot bitmap that gets placed on the
        // outer circle.
        if ((screenWidth == 1080 && screenHeight == 1815) || (screenHeight == 1776) || (screenHeight == 1806)) {
            if (angle < 10) {
                disX = 27;
                disY = 50;
            } else if (angle < 65) {
                disX = 25;
                disY = 50;
            } else if (angle < 170) {
                disX = 30;
                disY = 45;
            } else if (angle < 195) {
                disX = 33;
                disY = 45;
            } else if (angle < 260) {
                disX = 37;
                disY = 45;
            } else if (angle < 280) {
                disX = 35;
                disY = 45;
            } else if (angle < 330) {
                disX = 33;
                disY = 45;
            } else if (angle < 350) {
                disX = 30;
                disY = 45;
            } else if (angle < 360) {
                disX = 28;
                disY = 45;
            }
        } else if (screenWidth == 480 && screenHeight == 800) {
            if (angle < 65) {
                disX = 16;
                disY = 25;
            } else if (angle < 170) {
                disX = 18;
                disY = 28;
            } else if (angle < 180) {
                disX = 20;
                disY = 28;
            } else if (angle < 260) {
                disX = 20;
                disY = 25;
            } else if (angle < 290) {
                disX = 18;
                disY = 25;
            } else if (angle < 360) {
                disX = 17;
                disY = 25;
            }
        } else {
            if (angle < 65) {
                disX = 18;
                disY = 25;
            } else if (angle < 170) {
                disX = 23;
                disY = 28;
            } else if (angle < 180) {
                disX = 24;
                disY = 28;
            } else if (angle < 260) {
                disX = 25;
                disY = 25;
            } else if (angle < 290) {
                disX = 22;
                disY = 25;
            } else if (angle < 360) {
                disX = 20;
                disY = 25;
            }
        }
        // Translating first puts bitmap point (disX, disY) onto the outer-circle point. Rotating
        // about that point by angle then turns the dot to follow the dial.
        matrix.reset();
        matrix.postTranslate(dotX - disX, dotY - disY);
        matrix.postRotate(angle, dotX, dotY);
        canvas.drawBitmap(dotBitmap, matrix, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Falls back to 150 px per side when the view has no size yet.
        int width = getWidth() > 0 ? getWidth() : 150;
        int height = getHeight() > 0 ? getHeight() : 150;
        size = width > height ? width : height;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 keeps no alpha channel and uses two bytes per pixel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = false;
        // Decode exceptions are swallowed here; a null bitmap skips its scaling step below.
        try {
            bgBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.circularseekbar_bg, options);
        } catch (Exception e) {
        }
        try {
            dotBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.circular_dot);
        } catch (Exception e) {
        }
        centerX = width / 2;
        centerY = height / 2;
        // For a 600×500 view, size is 600; with a 40 px thumb the inner radius is 150 - 20 = 130,
        // and outerRadius is 300.
        radius = ((size / 2) / 2) - thumbWidth / 2;
        if (bgBitmap != null) {
            int DeletePixel = 10;
            // Scales and crops the background to the view width and to the height less 10 px, when
            // that stays positive; a 600×500 view gives 600×490.
            bgBitmap = ThumbnailUtils.extractThumbnail(bgBitmap, centerX * 2, centerY * 2 - DeletePixel > 0 ? centerY * 2 - DeletePixel : centerY * 2);
        }
        if (dotBitmap != null) {
            dotBitmap = ThumbnailUtils.extractThumbnail(dotBitmap, dotBitmap.getWidth(), dotBitmap.getHeight());
        }
        outerRadius = size / 2;
        // The order matters here: the markers are first placed from the stored angle, then
        // setProgress recomputes the angle from progress whenever progress is within the maximum.
        setThumbPosition(Math.toRadians(angle));
        setProgress(progress);
    }


    float startAngle = 145, endAngle = 38;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // DOWN, MOVE and UP all go to handleTouch, and CANCEL changes nothing. Returning true
        // keeps the rest of the gesture coming to this view.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                handleTouch(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                handleTouch(x, y);
                break;
            case MotionEvent.ACTION_UP:
                handleTouch(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        return true;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    /**
     * Update the progress
     *
     * @param angle current angle in degrees
     */
    public void updateProgress(float angle) {
        // Angles from 38 to 48 set the maximum and angles from 135 to 145 set 0; each of these
        // notifies the listener.
        if (angle >= endAngle && angle <= endAngle + 10) {
            progress = maxProgress;
            if (null != listener) {
                listener.onProgressChanged(this, progress);
            }
            return;
        } else if (angle <= startAngle && angle >= startAngle - 10) {
            progress = 0;
            if (null != listener) {
                listener.onProgressChanged(this, progress);
            }
            return;
        }
        /**
         * Inside the gap at the bottom of the dial the progress snaps to the
         * nearer end: the maximum before the 6 o'clock position, 0 after it
         */
        if (angle > endAngle && angle < startAngle) {
            if (angle < 90) {
                progress = maxProgress;
                return;
            } else {
                progress = 0;
                return;
            }
        }
        // Rebases the angle to degrees past startAngle: 145..360 becomes 0..215, and 0..38 becomes
        // 215..253.
        if (angle >= startAngle) {
            angle -= startAngle;
        } else if (angle <= endAngle) {
            angle += 360 - startAngle;
        }
        // Divides by the 253-degree sweep. With max 1000, angle = 55 gives 217 and angle = 235 gives 928,
        // truncated.
        progress = (int) (maxProgress * angle / (360 - (startAngle - endAngle)));
        if (null != listener) {
            listener.onProgressChanged(this, progress);
        }
    }

    public OnSeekChangeListener listener;

    /**
     * Sets a listener to receive notifications of changes to the seek bar's progress level.
     *
     * @param listener The seek bar notification listener
     * @see EqCircularSeekBar.OnSeekChangeListener
     */
    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the current progress to the specified value.
     * <p/>
     * The View's representation will be updated in response to this call.
     *
     * @param progress the new progress
     * @see #getProgress()
     */
    public void setProgress(int progress) {
        // Progress above the maximum is still stored, but the angle and markers are left
        // unchanged.
        this.progress = progress;
        if (progress > maxProgress)
            return;
        // This is the inverse of updateProgress. With a maximum of 1000 and progress 500: 253 *
        // 500 / 1000 + 145 = 271.5, which setThumbPosition rounds to 272, near the top.
        angle = ((360 - startAngle + endAngle) * progress / maxProgress) + startAngle;
        // Wraps past a full turn; progress 1000 gives 398, which becomes 38, the endAngle.
        if (angle > 360)
            angle = angle - 360;
        setThumbPosition(Math.toRadians(angle));
        invalidate();
    }

    /**
     * A callback that notifies clients when the progress level has been
     * changed by the user through a touch gesture.
     */
    public interface OnSeekChangeListener {
        /**
         * Notification that the progress level has changed.
         */
        void onProgressChanged(EqCircularSeekBar seekBar, int progress);
    }
}
