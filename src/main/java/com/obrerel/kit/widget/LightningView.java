/*
 * Draws a shimmer: a diagonal gradient band painted over the view in LIGHTEN mode and moved by an
 * endlessly repeating four-second animator. The shader and matrix are built on the first nonzero
 * size change. Until they exist, the animator updates nothing and onDraw paints nothing. Attaching
 * starts the sweep and detaching cancels it.
 */
package com.obrerel.kit.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class LightningView extends View {
   /**
    * Recorded only on the first size change, so later resizes keep the original gradient geometry.
    */
   private int viewWidth = 0;
   private int viewHeight = 0;
   private Matrix matrix;
   private Rect bounds;
   private Paint paint;
   private Shader shader;
   private float translateX = 0.0F;
   private float translateY = 0.0F;
   private ValueAnimator animator;
   /**
    * True between start and detach; it prevents a second start and gates drawing.
    */
   private boolean running = false;

   public LightningView(Context context) {
      super(context);
      this.initView();
   }

   public LightningView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.initView();
   }

   public LightningView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.initView();
   }

   private void initView() {
      this.bounds = new Rect();
      this.paint = new Paint();
      this.initAnimator();
   }

   private void initAnimator() {
      this.animator = ValueAnimator.ofFloat(0.0F, 1.0F);
      this.animator.setRepeatMode(ValueAnimator.RESTART);
      this.animator.setRepeatCount(ValueAnimator.INFINITE);
      this.animator.setDuration(4000L);
      this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
         public void onAnimationUpdate(ValueAnimator animation) {
            Float fraction = (Float)animation.getAnimatedValue();
            // sweep the gradient from one width left of the view to one width right of it
            LightningView.this.translateX = (float)LightningView.this.viewWidth * fraction.floatValue() * 2.0F - (float)LightningView.this.viewWidth * 1.0F;
            // Example: width 200, height 100 and fraction 0.25 give translateX -100 and translateY
            // 25.
            LightningView.this.translateY = (float)LightningView.this.viewHeight * fraction.floatValue();
            if (LightningView.this.matrix != null) {
               LightningView.this.matrix.setTranslate(LightningView.this.translateX, LightningView.this.translateY);
            }

            if (LightningView.this.shader != null) {
               LightningView.this.shader.setLocalMatrix(LightningView.this.matrix);
            }

            // Redraws so the new shader matrix takes effect on every frame.
            LightningView.this.invalidate();
         }
      });
   }

   public void startAnimation() {
      if (!this.running && this.animator != null) {
         this.running = true;
         this.animator.start();
      }

   }

   protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      this.startAnimation();
   }

   protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      if (this.animator != null) {
         // Clearing the flag stops onDraw from painting the band and lets the next attach restart
         // the animator.
         this.running = false;
         this.animator.cancel();
      }

   }

   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // Before the first sized layout the matrix is null, so nothing is painted.
      if (this.running && this.matrix != null) {
         canvas.drawRect(this.bounds, this.paint);
      }

   }

   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      // getWidth and getHeight still hold the previous layout's size here; onSizeChanged sets the
      // new bounds.
      this.bounds.set(0, 0, this.getWidth(), this.getHeight());
   }

   protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
      super.onSizeChanged(width, height, oldWidth, oldHeight);
      // Runs only while the stored width is 0, so the gradient is built once per view.
      if (this.viewWidth == 0) {
         this.viewWidth = this.getWidth();
         this.viewHeight = this.getHeight();
         if (this.viewWidth > 0) {
            // The gradient runs from the top-left corner to 0.6773 of the width at the bottom
            // edge. Its three colours sit at 0.4, 0.5 and 0.6, so the band lies mid-diagonal and
            // CLAMP repeats the edge colours outside it.
            this.shader = new LinearGradient(0.0F, 0.0F, (float)((double)this.viewWidth * 0.6773D), (float)this.viewHeight, new int[]{16777215, 1358954495, 16777215}, new float[]{0.4F, 0.5F, 0.6F}, Shader.TileMode.CLAMP);
            this.paint.setShader(this.shader);
            // LIGHTEN keeps the brighter of band and content for each pixel, so the band can only
            // brighten what lies underneath.
            this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
            this.matrix = new Matrix();
            // Starts the band one width to the left so it begins off-screen before the first
            // animation frame.
            this.matrix.setTranslate((float)(-this.viewWidth), (float)this.viewHeight);
            this.shader.setLocalMatrix(this.matrix);
            this.bounds.set(0, 0, width, height);
         }
      }

   }
}
