/*
 * Draws a back image with a front image revealed below an animated wave line, like a filling
 * level. Each frame fills the wave shape into a mask bitmap, keeps the front image only inside it,
 * and layers that over the back image in a result bitmap drawn to the view. While the view is
 * attached, an animator shifts the wave by one wavelength every two seconds; setProgerss sets the
 * level on a 0 to 10 scale.
 */
package com.obrerel.kit.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.galviza.obrerel.lite.R;

public class BitmapWave extends View {


    private Paint wavePaint;
    private Paint bitmapPaint;

    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    private Bitmap resultBitmap;
    private Canvas frontCanvas;
    /**
     * SRC_IN keeps drawn source pixels only where the mask already has alpha, so the front image
     * shows only inside the filled wave.
     */
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private int width;
    private int height;
    private Bitmap frontBitmap;
    private Bitmap backBitmap;
    private int transparentColor;
    private Paint fillPaint;
    private int waveColor;

    public BitmapWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BitmapWave);
        // Styleable indices 0, 1 and 2 are the front drawable, back drawable and wave color; both
        // drawables must be BitmapDrawables, and the view size comes from the front one.
        waveColor = typedArray.getColor(2, Color.RED);
        Drawable front = typedArray.getDrawable(0);
        width = front.getIntrinsicWidth() - 2; //注意1px的问题
        height = front.getIntrinsicHeight() - 2;
        Drawable back = typedArray.getDrawable(1);
        frontBitmap = ((BitmapDrawable) front).getBitmap();
        backBitmap = ((BitmapDrawable) back).getBitmap();
        typedArray.recycle();
        initPaints();
        transparentColor = Color.parseColor("#00000000");
    }


    private void initPaints() {
        wavePath = new Path();
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(waveColor);
        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        wavePaint.setXfermode(xfermode);

        // offsetX runs linearly from 0 to wavelength and repeats; the path repeats every
        // wavelength, so the jump back to 0 draws the same shape.
        waveAnimator = ValueAnimator.ofInt(0, wavelength);
        waveAnimator.setDuration(2000);
        waveAnimator.setRepeatCount(ValueAnimator.INFINITE);
        waveAnimator.setInterpolator(new LinearInterpolator());
        waveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offsetX = (int) animation.getAnimatedValue();
                postInvalidate();
            }
        });
    }


    private ValueAnimator waveAnimator;


    //波长
    private int wavelength = 700;
    private Path wavePath;
    private int progress = 0;
    private int waveCount;
    //振幅
    private int amplitude = 10;

    private int offsetX;
    //波峰的起始位移  0.25的时候 正弦函数处于中间位置
    private float waveRatio = 0.25f;

    /**
     * Y of the wave's mean line: progress 10 puts it at the top edge and 0 at the bottom.
     */
    private int waveTop;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (maskBitmap == null) {
            return;
        }
        // Both bitmaps are cleared each frame so the previous wave position does not remain.
        maskBitmap.eraseColor(transparentColor);
        resultBitmap.eraseColor(transparentColor);
        wavePath.reset();
        wavePath.moveTo(-wavelength + offsetX, waveTop);
        //画满够填充满整个屏幕  多出1个波长 2个波峰2个波谷 才能实现无缝滚动 波峰和波谷之间有个过渡
        for (int i = 0; i < waveCount; i++) {
            // Each pass adds one wavelength, a trough and then a crest. With wavelength 700,
            // offsetX 0 and i 0, the points are start (-700, top), control (-525, top+10), end
            // (-350, top), control (-175, top-10), end (0, top). A quadratic curve reaches only
            // halfway to its control point, so the visible crest is amplitude / 2, 5 pixels.
            wavePath.quadTo(-wavelength * (1 - waveRatio) + i * wavelength + offsetX, waveTop + amplitude,
                    -wavelength / 2 + i * wavelength + offsetX, waveTop);
            wavePath.quadTo(-wavelength * waveRatio + i * wavelength + offsetX, waveTop - amplitude,
                    i * wavelength + offsetX, waveTop);
        }
        // Closes the shape down to the bottom edge so everything below the wave line is filled.
        wavePath.lineTo(width, height);
        wavePath.lineTo(0, height);
        wavePath.close();

        maskCanvas.drawPath(wavePath, fillPaint);

        if (frontBitmap != null) {
            maskCanvas.drawBitmap(frontBitmap, 0, 0, wavePaint);
        }
        // The result bitmap gets content only when a back image exists.
        if (backBitmap != null) {
            frontCanvas.drawBitmap(backBitmap, 0, 0, bitmapPaint);
            frontCanvas.drawBitmap(maskBitmap, 0, 0, bitmapPaint);
        }

        //把结果绘制到View中
        canvas.drawBitmap(resultBitmap, 0, 0, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        waveAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops the update listener from invalidating a detached view; reattaching
        // starts it again.
        waveAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
        resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frontCanvas = new Canvas(resultBitmap);
        // width / wavelength is integer division. With width 1080, 1080 / 700 = 1, and round(2.5)
        // gives 3 waves.
        waveCount = (int) Math.round(width / wavelength + 1.5);
        // Here progress is on the same 0–10 scale as setProgerss, and height is multiplied first.
        // Height 150 with progress 4 gives 150 * 6 / 10 = 90.
        waveTop = height * (10 - progress) / 10;
    }
    public void setColor(int color) {
        waveColor = color;
        fillPaint.setColor(color);
    }

    public BitmapWave(Context context) {
        super(context);
        initPaints();
    }

    public void setProgerss(int progress) {
        this.progress = progress;
        // height / 10 is truncated first here, so height 155 with progress 4 gives 6 * 15 = 90.
        waveTop = (10 - progress) * (height/10);
    }

    public BitmapWave(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }
}
