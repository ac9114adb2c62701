/*
 * Draws an equalizer grid and a smooth curve through a list of points. The grid has dashed
 * horizontal lines, solid vertical lines and a gray center line. onSizeChanged rebuilds the
 * points, either from values given to setValues scaled against their maximum, or as five points
 * along the vertical middle. setValues only stores its data, so it takes effect at the next size
 * change. setBandLevel moves one existing point and redraws. The shared paint field is reused by
 * the center line and the curve, so its state carries over between them within onDraw.
 */
package com.obrerel.ui.equalizer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.galviza.obrerel.lite.R;

import java.util.ArrayList;
import java.util.List;

public class EqBezierView extends View {

	private Paint paint;
	private DisplayMetrics metrics;

	/**
	 * Pixel positions filled by onSizeChanged; the grid's line counts are derived from how many
	 * there are.
	 */
	private List<Point> points = new ArrayList<>();
	private List<Integer> values = new ArrayList<>();
	/**
	 * Used only by the default five-point layout, where it gives a 15 px inset on each side.
	 */
	private int padding = 30;
	/**
	 * The value that maps to the top edge. Zero maps to the bottom edge, before the fix offset is
	 * applied.
	 */
	private int maxValue = 3000;

	private int dpToPx(float dpValue) {
		return (int) (dpValue * metrics.density + 0.5f);
	}

	public EqBezierView(Context context) {
		this(context, null);
		this.context = context;
	}

	public EqBezierView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EqBezierView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView(context);
	}

	private void drawHorizontalLines(Canvas canvas) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		PathEffect effects = new DashPathEffect(new float[] { 4, 4 }, 1);
		paint.setStrokeWidth(dpToPx(0.5f));
		paint.setColor(context.getResources().getColor(R.color.white));
		paint.setAlpha(50);
		paint.setPathEffect(effects);

		// Draws size + 2 lines spaced height / (size + 1) apart, so both the top edge (i = 0) and
		// the bottom (i = size + 1) get a line. With five points and height 600 the lines fall at
		// 0, 100, …, 600.
		for (int i = 0; i < points.size() + 2; i++) {
			int pointY = (getHeight() / (points.size() + 1)) * i;

			Path path = new Path();
			path.moveTo(0, pointY);
			path.lineTo(getWidth(), pointY);
			canvas.drawPath(path, paint);
		}

	}

	private void drawVerticalLines(Canvas canvas) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(dpToPx(0.5f));
		paint.setColor(context.getResources().getColor(R.color.white));
		paint.setAlpha(50);

		// One line per point at width / (size + 1) * i, leaving both edges bare. This is the same
		// column formula EqBezierTextView uses for its labels.
		for (int i = 1; i < points.size() + 1; i++) {
			int pointX = (getWidth() / (points.size() + 1)) * i;
			canvas.drawLine(pointX, 0, pointX, getHeight(), paint);
		}
	}

	/**
	 * Uses the shared paint, so it depends on onDraw having set the stroke style before calling
	 * it.
	 */
	private void drawCenterLine(Canvas canvas) {
		paint.setStrokeWidth(dpToPx(1));
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, paint);
	}

	private void initView(Context context) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metrics);
		points.clear();
	}

	public void setValues(List<Integer> values, int maxValue) {
		this.values = values;
		this.maxValue = maxValue;
	}

	/**
	 * Maps level from 0..maxLevel to y from bottom to top, then applies the fix offset. With
	 * maxLevel 3000, level 2500 and height 600: fix = (1500 - 2500) / 100 * 2 = -20, so y = 600 -
	 * 500 + 20 = 120. band must be a valid index into points.
	 */
	public void setBandLevel(short band, int level, int maxLevel) {
		if (points == null || points.size() == 0 || points.size() == 0) {
			return;
		}

		// The offset is 2 px for every full 100 units away from the midpoint, truncated toward
		// zero. It is positive below the midpoint, so the point moves up, and negative above it,
		// so the point moves down; either way the point is pulled toward the center line.
		int fix = (maxLevel / 2 - level) / 100 * 2;

		points.get(band).y = (getHeight() - (level * getHeight() / maxLevel) - (1 * fix));

		invalidate();
	}

	Context context;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.RED);

		drawHorizontalLines(canvas);
		drawVerticalLines(canvas);
		drawCenterLine(canvas);

		paint.setStrokeWidth(dpToPx(3.5f));
		paint.setColor(getContext().getResources().getColor(R.color.light_blue));
		paint.setPathEffect(null);

		// Each segment is a cubic whose two control points share the horizontal midpoint, one at
		// each end's height. The curve therefore leaves and reaches every point horizontally, and
		// the segments join smoothly. Fewer than two points draws no curve.
		for (int i = 0; i < points.size() - 1; i++) {
			Point first = points.get(i);
			Point second = points.get(i + 1);
			int controlX = (points.get(i).x + points.get(i + 1).x) / 2;
			Path path = new Path();
			path.moveTo(first.x, first.y);
			path.cubicTo(controlX, first.y, controlX, second.y, second.x, second.y);
			canvas.drawPath(path, paint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		points.clear();
		if (values != null && values.size() > 0) {
			for (int i = 0; i < values.size(); i++) {
				int fix = (maxValue / 2 - values.get(i)) / 100 * 2;
				// Spacing of width / (n - 1) puts the first point on the left edge; with width 600
				// and five values the points fall at x = 0, 150, 300, 450, 600.
				int pointX = (getWidth() / (values.size() - 1)) * i;
				// Uses the same mapping and center-pull offset as setBandLevel, with the maximum
				// passed to setValues.
				int pointY = (getHeight() - ((getHeight() * values.get(i)) / maxValue) - (1 * fix));
				Point point = new Point(pointX, pointY);
				points.add(point);
			}
		} else {
			int mTextValuesSize = 5;
			for (int i = 0; i < mTextValuesSize; i++) {
				// With width 600: (600 - 30) / 4 = 142, plus 15, gives x = 15, 157, 299, 441, 583.
				int pointX = (getWidth() - padding) / (mTextValuesSize - 1) * i + padding / 2;
				int pointY = getHeight() / 2;
				Point point = new Point(pointX, pointY);
				points.add(point);
			}
		}
	}
}
