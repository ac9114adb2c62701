/*
 * Shows a zoomable image with a centred focus frame and saves the framed part as a file.
 * getClipRect sizes the frame from the focus width, height and style and the view's current size.
 * onDraw shades everything outside that frame and outlines it. cropAndSave takes the clipped
 * bitmap, then scales it, rounds it for a circle, compresses it and writes it on a worker thread,
 * before posting the outcome to the listener on the main looper.
 */
package com.obrerel.vendor.imgpicker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.obrerel.kit.widget.ImageCropper.ClipZoomImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The picker's crop view: a zoomable image under a focus frame (a rectangle or a circle of the
 * focus size, centred and shrunk to fit the view), the outside shaded. cropAndSave writes the
 * framed part, scaled to the output size, to a new file and reports it to the listener on the
 * main thread.
 */
public class CropImageView extends ClipZoomImageView {

    public enum Style {
        RECTANGLE, CIRCLE
    }

    public interface OnBitmapSaveCompleteListener {
        void onBitmapSaved(File file);

        void onBitmapSaveError(File file);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Style style = Style.RECTANGLE;
    private int focusWidth = 250;
    private int focusHeight = 250;
    private OnBitmapSaveCompleteListener listener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFocusStyle(Style style) {
        this.style = style;
        refit();
        invalidate();
    }

    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
        refit();
    }

    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
        refit();
    }

    public void setOnBitmapSaveCompleteListener(OnBitmapSaveCompleteListener listener) {
        this.listener = listener;
    }

    /** The focus frame keeps its aspect and is shrunk to fit the view; a circle stays round. */
    @Override
    protected RectF getClipRect() {
        // scale never exceeds 1, so the frame only shrinks: in a 200x400 view a 250x250 rectangle
        // gets scale 0.8, becomes 200x200 and sits at left 0, top 100.
        float scale = Math.min(1f, Math.min((float) getWidth() / focusWidth, (float) getHeight() / focusHeight));
        float w = focusWidth * scale;
        float h = style == Style.CIRCLE ? w : focusHeight * scale;
        // A circle takes its width as its height, which can exceed the view; a 500x100 circle in a
        // 400x200 view gets w = 400, then is cut to 200x200 at left 100, top 0.
        if (style == Style.CIRCLE && h > getHeight()) {
            w = h = getHeight();
        }
        float left = (getWidth() - w) / 2;
        float top = (getHeight() - h) / 2;
        return new RectF(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF frame = getClipRect();
        Path shade = new Path();
        // With even-odd filling the inner shape becomes a hole, so only the area outside the frame
        // is darkened.
        shade.setFillType(Path.FillType.EVEN_ODD);
        shade.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (style == Style.CIRCLE) {
            shade.addOval(frame, Path.Direction.CW);
        } else {
            shade.addRect(frame, Path.Direction.CW);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xAA000000);
        canvas.drawPath(shade, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
        if (style == Style.CIRCLE) {
            canvas.drawOval(frame, paint);
        } else {
            canvas.drawRect(frame, paint);
        }
    }

    /** The bitmap turned clockwise by degrees; the bitmap itself when degrees is 0. */
    public Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (degrees == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix rotate = new Matrix();
        rotate.postRotate(degrees);
        // filter is true so the rotated pixels are smoothed; a 90 or 270 degree turn swaps width
        // and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotate, true);
    }

    /**
     * Saves the framed part as outputWidth x outputHeight into folder: a circle as a PNG with
     * transparent corners, a rectangle as a JPEG.
     */
    public void cropAndSave(final File folder, final int outputWidth, final int outputHeight, final boolean circle) {
        // clip runs on the calling thread before the worker starts; only scaling, shaping,
        // compressing and writing happen off it.
        final Bitmap clipped = clip();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file object is made even when nothing can be saved, so the error callback
                // always receives a file, which may not exist.
                File file = new File(folder, "IMG_" + System.currentTimeMillis() + (circle ? ".png" : ".jpg"));
                boolean saved = false;
                if (clipped != null) {
                    Bitmap out = Bitmap.createScaledBitmap(clipped, outputWidth, outputHeight, true);
                    if (circle) {
                        out = toCircle(out);
                    }
                    // The folder is created if missing; a failed create shows up as an IOException
                    // from the stream and is reported as an error.
                    folder.mkdirs();
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        // For PNG the quality 90 is ignored, since that format is lossless;
                        // compress returning false also counts as a failure.
                        saved = out.compress(circle ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, fos);
                    } catch (IOException ignored) {
                    }
                }
                final boolean ok = saved;
                final File result = file;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when the result arrives on the main thread, so one
                        // set or cleared in the meantime decides who hears it; with none the
                        // result is dropped.
                        if (listener == null) return;
                        if (ok) {
                            listener.onBitmapSaved(result);
                        } else {
                            listener.onBitmapSaveError(result);
                        }
                    }
                });
            }
        }, "CropImageView").start();
    }

    private static Bitmap toCircle(Bitmap source) {
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, source.getWidth(), source.getHeight()), p);
        // The oval is drawn opaque first; SRC_IN then keeps the source only where the oval has
        // alpha, leaving the corners transparent.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, p);
        return out;
    }
}
