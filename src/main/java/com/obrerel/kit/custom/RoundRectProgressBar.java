/*
 * A horizontal progress bar drawn in three layers: a gradient rounded strip across the filled
 * width, a thin rounded track across the full width with its filled part drawn on top, and a
 * header bitmap at the progress end. onMeasure stores viewWidth (spec size minus 5dp) and
 * viewHeight, and onDraw derives every vertical position from the height. With skinEnabled, colors
 * are read from SkinAttribute on each draw and the strip and header are tinted with a SRC_IN
 * filter, which is rebuilt on attach if the skin theme name has changed.
 */
package com.obrerel.kit.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.obrerel.ui.skin.modle.SkinAttribute;
import com.galviza.obrerel.lite.R;

import skin.SkinManager;

public class RoundRectProgressBar extends View {
  private Paint paint;
  private Context context;
  private int viewWidth;
  private int viewHeight;
  private int progressColor;
  private int backgroundColor;
  private int gradientStartColor = 0;
  private int gradientEndColor = Color.WHITE;
  /**
   * With the defaults, a bar whose progress is never set draws 70 of 100, that is 70% filled.
   */
  private float max = 100;
  private float progress = 70;
  private boolean skinEnabled;
  private String skinName;
  /**
   * Set only when skinEnabled is true; it tints to SkinAttribute.imgColor1.
   */
  private PorterDuffColorFilter colorFilter;

  public RoundRectProgressBar(Context context) {
    this(context, null);
  }

  public RoundRectProgressBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RoundRectProgressBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    paint = new Paint();
    paint.setAntiAlias(true);
    // Styleable indices: 3 is the progress color (default green), 1 the background (default blue),
    // 5 the gradient start (default 0, fully transparent), 0 the gradient end (default white), and
    // 2 the skin switch.
    TypedArray tp =
        context.obtainStyledAttributes(
            attrs, R.styleable.RoundRectProgressBar);
    progressColor =
        tp.getColor(
            3, Color.GREEN); // 获取用户设定的进度条颜色，默认是绿色
    backgroundColor =
        tp.getColor(
            1,
            Color.BLUE);

    gradientStartColor =
        tp.getColor(
            5,
            0);
    gradientEndColor = tp.getColor(0, Color.WHITE);
    skinEnabled = tp.getBoolean(2, false);
    tp.recycle();

    if (skinEnabled) {
      skinName = SkinManager.getInstance().getThemeName();
      colorFilter = new PorterDuffColorFilter(SkinAttribute.imgColor1, PorterDuff.Mode.SRC_IN);
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // skinName is recorded only when skinning is enabled, so a theme change made while the view
    // was detached rebuilds the filter on the next attach.
    if (skinEnabled && !TextUtils.isEmpty(skinName)) {
      String newSkin = SkinManager.getInstance().getThemeName();
      if (!skinName.equals(newSkin)) {
        skinName = newSkin;
        colorFilter = new PorterDuffColorFilter(SkinAttribute.imgColor1, PorterDuff.Mode.SRC_IN);
      }
    }
  }

  /**
   * Rounds away from zero: 6dp at density 2.75 gives 16.5 + 0.5 = 17px.
   */
  private int dipToPx(int dip) {
    float density = getContext().getResources().getDisplayMetrics().density;
    return (int) (dip * density + (dip >= 0 ? 1 : -1) * 0.5f);
  }

  /**
   * Draws the gradient bar, the background bar, the filled part of the progress bar and the header bitmap at the
   * progress position. If the ratio is 0, the filled part is drawn transparent.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    try {
      if (skinEnabled) {
        // Skin colors override the attribute colors on every draw.
        gradientEndColor = progressColor = SkinAttribute.imgColor1;
        backgroundColor = SkinAttribute.imgColor10;
      }
      // Example: viewHeight 40 gives radius 20; viewWidth 302 at 70% gives a filled width of 210,
      // and the gradient strip spans y 20 to 28 (radius * 1.4).
      int radius = viewHeight / 2;
      float ratio = progress / max;
      float proarFilledWidth = (viewWidth - 2) * ratio;

      LinearGradient gradient = new LinearGradient(0, 0, proarFilledWidth, (float)(radius*1.4), gradientStartColor, gradientEndColor,  Shader.TileMode.MIRROR);
      paint.setColor(Color.WHITE);
      paint.setShader(gradient);
      RectF rect1 = new RectF(0, radius, proarFilledWidth, (float)(radius*1.4));
      if (skinEnabled) {
        paint.setColorFilter(colorFilter);
      }
      canvas.drawRoundRect(rect1, radius, radius, paint);

      //set the background progress bar top position
      float backgroundProarTop = (float) (viewHeight /1.8);
      //set the background progress bar bottom position
      float backgroundProarBottom = backgroundProarTop + (float) (radius*1.4)/8;
      //draw the background progress bar
      RectF rectBack1 = new RectF(0, backgroundProarTop, viewWidth, backgroundProarBottom);
      // reset drops the gradient shader and color filter left from the strip, so the track is
      // drawn in a solid color; anti-aliasing is then turned back on.
      paint.reset();
      paint.setAntiAlias(true);
      paint.setColor(backgroundColor);
      canvas.drawRoundRect(rectBack1, radius, radius, paint);

      //set the filled front progress bar bottom position, same as the background bottom, but aligned with left edge
      RectF rectBack2 = new RectF(0, backgroundProarTop, proarFilledWidth, backgroundProarBottom);
      // With a ratio of 0 the filled part is painted transparent.
      if(ratio!=0)
        paint.setColor(progressColor);
      else
        paint.setColor(Color.TRANSPARENT);
      canvas.drawRoundRect(rectBack2, radius, radius, paint);

      paint.setAntiAlias(true);

      paint.setFlags(Paint.ANTI_ALIAS_FLAG);

      float distance = (float) (radius*1.4)/1.75f -1.25f;
      // The header drawable is cast to BitmapDrawable; any exception raised while drawing ends
      // this frame's drawing at that point without propagating.
      Bitmap bm = ((BitmapDrawable) getResources().getDrawable(R.drawable.progressbar_header))
          .getBitmap();
      if (skinEnabled) {
        paint.setColorFilter(colorFilter);
      }
      canvas.drawBitmap(bm, proarFilledWidth - dipToPx(6), distance, paint);
    } catch (Exception e) {

    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

    // With an UNSPECIFIED mode the size becomes 0; otherwise 5dp is removed from the width, for
    // example 300px at density 2 gives 290.
    if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
      viewWidth = widthSize - dipToPx(5);
    } else {
      viewWidth = 0;
    }
    if (heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST) {
      viewHeight = heightSize;
    } else {
      viewHeight = 0;
    }

    setMeasuredDimension(viewWidth, viewHeight);
  }

  /**
   * Rejects negative values only; it neither redraws nor clamps the current progress.
   */
  public synchronized void setMax(float max) {
    if (max < 0) {
      throw new IllegalArgumentException("value can not be negative");
    }
    this.max = max;
  }

  public synchronized void setProgress(float progress) {
    if (progress < 0) {
      throw new IllegalArgumentException("value can not be negative");
    }
    // Values above max are clamped, for example 130 with max 100 stores 100; postInvalidate allows
    // calls from a non-UI thread.
    if (progress > max) {
      progress = max;
      this.progress = progress;
    } else {
      this.progress = progress;
    }
    postInvalidate();
  }
}
