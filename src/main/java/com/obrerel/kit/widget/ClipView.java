/*
 * Draws a translucent dark mask over the view that leaves a centred circle or a full-width square
 * clear, outlined in white. The static start flag picks the shape: zero gives the circle and
 * anything else gives the square. setStart changes that flag for every ClipView at once. onDraw
 * recomputes the shape from the current size, and getInnerCircle returns the circle radius it last
 * used.
 */
package com.obrerel.kit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ClipView extends View {
  public ClipView(Context context) {
    this(context, null);
    this.context = context;
  }

  public ClipView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
    this.context = context;
  }

  public ClipView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
  }

  /**
   * getWidth() is 0 while fields initialise, so this starts at 0 and only holds width / 4 after
   * the first circle-mode draw.
   */
  public int innerRadius = getWidth() / 4;
  public static int start = 0;
  private Context context;
  private Paint paint = new Paint();

  /**
   * Rounds to the nearest pixel; e.g. 3dp at density 2.75 gives 8.25 + 0.5 = 8.75, cast to 8.
   */
  public static int dpToPx(Context context, float dp) {
    final float scale = context.getResources().getDisplayMetrics().density;
    return (int) (dp * scale + 0.5f);
  }

  public int getInnerCircle() {
    return innerRadius;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int mWidth = getWidth();
    int mHeight = getHeight();

    if (start == 0) {
      innerRadius = mWidth / 4;
      int thickness = dpToPx(context, 3);
      paint.setColor(Color.TRANSPARENT);
      paint.setDither(true); // 设置防抖动
      paint.setAntiAlias(true); // 设置抗锯齿
      paint.setStrokeWidth(thickness);
      paint.setStyle(Paint.Style.STROKE); // 设置空心
      canvas.drawCircle(mWidth / 2, mHeight / 2, innerRadius, paint);
      paint.setColor(0xAA000000);

      // A stroke this wide, centred on radius innerRadius - thickness/2 + mHeight/2, shades from
      // innerRadius - thickness/2 outward; for a 400x800 view at density 2 (thickness 6, radius
      // 100) it covers radii 97 to 897, and the white ring drawn next (97 to 103) lies over its
      // inner edge.
      paint.setStrokeWidth(mHeight);
      canvas.drawCircle(
          mWidth / 2, mHeight / 2, innerRadius - thickness / 2 + mHeight / 2, paint); // 空白区域

      paint.setColor(Color.WHITE);
      paint.setStrokeWidth(thickness);
      canvas.drawCircle(mWidth / 2, mHeight / 2, innerRadius, paint);
    } else {
      // The clear square's side equals the width and it is centred vertically; for 400x800, topA
      // is 200 and bottomB 600, so bands A and B shade rows 0-200 and 600-800.
      int length = mWidth + 0;
      int left = 0;
      int topA = (mHeight - length) / 2;
      int rightA = mWidth;
      int bottom = mHeight;
      int leftA = 0;
      int topB = topA;

      int rightB = length + 0;
      int bottomB = (mHeight + length) / 2;

      int leftC = 0;
      int topC = topA;
      int rightC = 0;

      int leftD = length + 0;
      int topD = topA;

      int rightD = mWidth;
      int bottomD = bottomB;

      paint.setStyle(Paint.Style.FILL);
      paint.setColor(0xAA000000);
      canvas.drawRect(left, 0, rightA, topA, paint); // A
      canvas.drawRect(leftA, bottomB, rightA, bottom, paint); // B
      // C and D have equal left and right edges, so they cover no area; the white lines below
      // outline the square at x 0 and x mWidth.
      canvas.drawRect(leftC, topB, rightC, bottomB, paint); // C
      canvas.drawRect(leftD, topD, rightD, bottomD, paint); // D
      paint.setColor(Color.WHITE);
      paint.setStrokeWidth(2);
      canvas.drawLine(leftC, topC, rightB, topB, paint); // ac
      canvas.drawLine(leftC, bottomB, rightD, bottomD, paint); // ab
      canvas.drawLine(leftC, topC, leftC, bottomB, paint); // bd
      canvas.drawLine(rightD, topD, rightD, bottomD, paint); // cd
    }
  }

  public void setStart(int is) {
    start = is;
  }
}
