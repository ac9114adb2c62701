/*
 * Draws a fixed-height strip of white numeric labels, one for each entry in an integer list. The
 * list starts as five zeros. setText changes one entry and setTextList swaps in a whole list; both
 * trigger a redraw. Each label shows its value divided by 100, and the labels sit in evenly spaced
 * columns that leave both edges empty.
 */
package com.obrerel.ui.equalizer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class EqBezierTextView extends View {

	/**
	 * getTextList returns this same list and setTextList stores the caller's list, so outside
	 * edits to it show up on the next redraw.
	 */
	private List<Integer> textValues;
	private DisplayMetrics metrics;
	
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating; for example, 12 dp at density
	 * 2.75 gives 33.5, which truncates to 33.
	 */
	private int dpToPx(float dpValue) {
        return (int) (dpValue * metrics.density + 0.5f);
    }

    public EqBezierTextView(Context context) {
        this(context, null);
    }

    public EqBezierTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EqBezierTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * Reads the display density that every dpToPx call needs, and fills five zero entries so
     * setText indexes 0 through 4 are valid from the start.
     */
    private void initView(Context context) {
        textValues = new ArrayList<>();
        metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        textValues = new ArrayList<>();
        int mTextValuesSize = 5;
        for (int i = 0; i < mTextValuesSize; i++) {
            textValues.add(0);
        }
    }
    
    public List<Integer> getTextList() {
    	return textValues;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(dpToPx(12));
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.LEFT);


        // one label per value, spaced evenly and skipping the left edge
        for (int i = 1; i < textValues.size() + 1; i++) {
        	
            // Splits the width into size + 1 equal steps using integer division. With width 600
            // and five values the step is 100, so labels sit at x = 100 through 500 and nothing is
            // drawn at either edge.
            int pointX = (getWidth() / (textValues.size() + 1)) * i;
            // The baseline is at 12 dp, the same as the text size, so the glyphs fill the top half
            // of the 24 dp strip.
            int pointY = dpToPx(12);

            if(i < textValues.size() + 1) {
                // Integer division truncates toward zero: 1250 shows as 12 and -150 shows as -1.
                // The text starts 10 px left of the column line.
                canvas.drawText(String.valueOf(textValues.get(i - 1)/100),pointX-10 , pointY, paint);
            }
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	//height fixed 24dp
        int height = dpToPx(24);
        setMeasuredDimension(widthMeasureSpec, height);
    }

    /**
     * Index must lie inside the current list; List.set throws IndexOutOfBoundsException otherwise.
     */
    public void setText(int Index, int Value) {
        textValues.set(Index, Value);
        invalidate();
    }

    public void setTextList(List<Integer> valueList) {
        this.textValues = valueList;
        invalidate();
    }
}
