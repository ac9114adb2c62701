/*
 * Draws a waveform byte array as pairs of gradient bars mirrored about the horizontal midline.
 * setWaveform swaps in new samples and posts a redraw unless a draw is underway; postInvalidate is
 * used so it can be called off the UI thread. onDraw draws the first sampleCount / step samples,
 * spreading them across the full width. Each sample gives one bar below center and one above, each
 * with a light band at the midline that fades toward transparent. Sizes come from onSizeChanged.
 */
package com.obrerel.ui.equalizer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.View;

import com.galviza.obrerel.lite.R;

public class VisualizerView extends View {
    private byte[] waveform;
    private int sampleCount;
    private Paint paint = new Paint();
    private Rect rect = new Rect();
    private int width;
    private int height;
    /**
     * True only while onDraw runs; setWaveform skips posting a redraw while it is set.
     */
    private boolean drawing = false;
    private int color1;
    private int color2;
    private int color3;
    LinearGradient gradient;
    private Shader.TileMode tileMode = Shader.TileMode.MIRROR;

    public VisualizerView(Context context) {
        super(context);
        // A placeholder buffer, so onDraw has samples before the first setWaveform.
        waveform = new byte[1024];
        for (int i = 0; i < 1024; i++) {
            waveform[i] = -128;
        }
        sampleCount = waveform.length;
        paint.setStrokeWidth(2f);
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        color1 = context.getResources().getColor(R.color.color_8ce2fe);
        color2 = context.getResources().getColor(R.color.color_c2f0ff);
        color3 = context.getResources().getColor(R.color.transparent);
    }

    public void setWaveform(byte[] bytes) {
        waveform = bytes;
        sampleCount = bytes.length;
        if (!drawing) {
            postInvalidate();
        }
    }

    int step = 2;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (waveform == null) {
            return;
        }
        drawing = true;
        for (int i = 0; i < sampleCount / step; i++) {
            height = rect.height();
            // Arithmetic is left to right in ints: with width 1080 and 1024 samples, i = 100 gives
            // 108000 / 1024 = 105, times 2 is 210. Bars are 10 px wide.
            int left = width * i / sampleCount * step;
            // Adding 160 and casting back to byte wraps into -128..127; -128 gives 32. With height
            // 400, valueUp = 400 - 40 = 360, so the lower bar runs from 200 to 240.
            float valueUp = height - (byte) (waveform[i] + 160) * height / 160 / 2;
            float valueDown = height / 2;
            float top1 = valueDown;
            float bottom1 = height - valueUp + valueDown;
            // The 1/15 of the bar next to the midline gets the color2-to-color1 band; the rest
            // fades from color1 to transparent.
            float bottomgap = Math.abs(bottom1 - top1) / 15;
            gradient = new LinearGradient(left, top1 + bottomgap, left, bottom1, color1, color3, tileMode);
            paint.setShader(gradient);
            canvas.drawRect(left, top1, left + 10, bottom1, paint);

            gradient = new LinearGradient(left, top1, left, top1 + bottomgap, color2, color1, tileMode);
            paint.setShader(gradient);
            canvas.drawRect(left, top1, left + 10, top1 + bottomgap, paint);

            // height is reused as the half height for the upper bar and reset from rect on each
            // pass. With the same sample, top = 200 - 40 = 160, matching the lower bar's 40 px.
            height = rect.height() / 2;
            float top = height - (byte) (waveform[i] + 160) * height / 160;
            float bottom = height;
            float gap = Math.abs(bottom - top) / 15;
            gradient = new LinearGradient(left, top, left, bottom - gap, color3, color1, tileMode);
            paint.setShader(gradient);
            canvas.drawRect(left, top, left + 10, bottom, paint);

            gradient = new LinearGradient(left, bottom - gap, left, bottom, color1, color2, tileMode);
            paint.setShader(gradient);
            canvas.drawRect(left, bottom - gap, left + 10, bottom, paint);
        }
        drawing = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The size has changed
        rect.set(0, 0, this.getWidth(), this.getHeight());
        // Cached so onDraw does not query the size for every bar.
        width = this.getWidth();
        height = rect.height();
    }
}
