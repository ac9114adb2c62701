/*
 * Produces blurred, optionally tinted bitmaps and can show them in an ImageView without blocking
 * the main thread. blurBitmap does the work: it scales the source, copies it into a mutable
 * ARGB_8888 bitmap, runs three row-then-column boxBlur passes over one int array and a buffer, and
 * then draws the tint. The async setters blur on the io scheduler and hand the result to show,
 * which sets it on the main thread only if the view still exists. The resource paths decode
 * through decodeSampledResource first, so a sample size shrinks the image before any blurring.
 */
package com.obrerel.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ImageView;

import com.obrerel.common.base.MusicApplication;

import java.lang.ref.WeakReference;

import app.rx.android.MainThreadScheduler;
import app.rx.Schedulers;

/**
 * Blurred backgrounds: the bitmap is scaled by scale, blurred with a box blur of the given radius
 * (three passes, close to a Gaussian) and tinted with overlayColor: an opaque colour multiplies
 * the pixels (white keeps them), a translucent one is laid over them, 0 leaves them.
 */
public final class ImageBlurUtil {

    private static final float DEFAULT_RADIUS = 20f;

    private ImageBlurUtil() {
    }

    public static Bitmap blurBitmap(Context context, Bitmap source, float radius, float scale, int overlayColor) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        // Each side is scaled and rounded but kept at least 1 pixel; for example 400x300 with
        // scale 0.25 gives 100x75, and a tiny scale still yields a 1x1 bitmap.
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        // copy makes the bitmap mutable and ARGB_8888, which setPixels and the Canvas tint need,
        // and leaves the source bitmap unchanged.
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int r = Math.round(radius > 0 ? radius : DEFAULT_RADIUS);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // Each pass blurs rows from pixels into buffer and then columns from buffer back into
        // pixels, so after the loop the result is in pixels again.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, r, true);
            boxBlur(buffer, pixels, width, height, r, false);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (overlayColor != 0) {
            new Canvas(bitmap).drawColor(overlayColor,
                    Color.alpha(overlayColor) == 255 ? PorterDuff.Mode.MULTIPLY : PorterDuff.Mode.SRC_OVER);
        }
        return bitmap;
    }

    public static Bitmap decodeSampledResource(Resources resources, int resId, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Sample sizes below 1 become 1, meaning full size; 4 decodes at a quarter of each side.
        options.inSampleSize = Math.max(1, sampleSize);
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    public static Bitmap createBlurredResourceBitmap(int resId, int sampleSize, float radius, float scale, int overlayColor) {
        Context context = MusicApplication.getAppContext();
        return blurBitmap(context, decodeSampledResource(context.getResources(), resId, sampleSize), radius, scale, overlayColor);
    }

    public static void setBlurredBitmapAsync(ImageView view, Bitmap source, float radius, float scale, int overlayColor) {
        WeakReference<ImageView> ref = new WeakReference<>(view);
        // The application context is read here, on the caller's thread, and the view is held only
        // weakly so a pending blur does not keep it alive; view must not be null.
        Context context = view.getContext().getApplicationContext();
        Schedulers.io().scheduleDirect(() -> show(ref, blurBitmap(context, source, radius, scale, overlayColor)));
    }

    /** A radius of zero or less takes the default radius. */
    public static void setBlurredResourceAsync(ImageView view, int resId, int sampleSize, float scale, float radius, int overlayColor) {
        WeakReference<ImageView> ref = new WeakReference<>(view);
        Context context = view.getContext().getApplicationContext();
        Schedulers.io().scheduleDirect(() -> show(ref, blurBitmap(context,
                decodeSampledResource(context.getResources(), resId, sampleSize), radius, scale, overlayColor)));
    }

    private static void show(WeakReference<ImageView> ref, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        MainThreadScheduler.mainThread().scheduleDirect(() -> {
            // The view may have been collected while the blur ran; then the bitmap is dropped.
            ImageView view = ref.get();
            if (view != null) {
                view.setImageBitmap(bitmap);
            }
        });
    }

    /** One box-blur pass along rows (horizontal) or columns, channel by channel, alpha kept. */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        // A sliding window: each line's first window sum is built once, and each step then adds
        // the pixel entering on the right and removes the one leaving on the left, so the cost per
        // pixel does not grow with the radius.
        for (int line = 0; line < lines; line++) {
            int a = 0, red = 0, green = 0, blue = 0;
            // Positions before the start are clamped to index 0, so the edge pixel counts several
            // times; with radius 2 the first window sums pixels 0, 0, 0, 1 and 2.
            for (int i = -radius; i <= radius; i++) {
                int p = in[index(line, clamp(i, length), width, horizontal)];
                a += p >>> 24; red += (p >> 16) & 0xff; green += (p >> 8) & 0xff; blue += p & 0xff;
            }
            int div = radius * 2 + 1;
            for (int i = 0; i < length; i++) {
                out[index(line, i, width, horizontal)] = ((a / div) << 24) | ((red / div) << 16) | ((green / div) << 8) | (blue / div);
                int add = in[index(line, clamp(i + radius + 1, length), width, horizontal)];
                int sub = in[index(line, clamp(i - radius, length), width, horizontal)];
                a += (add >>> 24) - (sub >>> 24);
                red += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
                green += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
                blue += (add & 0xff) - (sub & 0xff);
            }
        }
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        return horizontal ? line * width + i : i * width + line;
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
