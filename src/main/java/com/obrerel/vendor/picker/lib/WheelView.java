/*
 * Draws a scrolling list of strings around a centre row and turns vertical drags into a chosen
 * index. currentItem and scrollOffset are the shared state: onTouchEvent moves scrollOffset with
 * the finger and shifts currentItem one row each time the offset passes half a row. onDraw renders
 * the rows around currentItem, shifted by that offset. On release the offset snaps back to zero
 * and the listener is called.
 */
package com.obrerel.vendor.picker.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One wheel of a picker: a vertical list of texts that is dragged up and down and settles on the
 * item nearest the centre line, which is drawn larger and in its own colour. The listener hears
 * each new centre item.
 */
public class WheelView extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private static final int VISIBLE_ITEMS = 5;

    private final List<String> items = new ArrayList<>();
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnItemSelectedListener listener;
    private boolean cyclic;
    private int currentItem;
    private float scrollOffset;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setTextAlign(Paint.Align.CENTER);
        setCenterText(0xFF000000, 21);
        setOuterText(0xFF999999, 20);
    }

    public void setItems(List<String> newItems) {
        items.clear();
        items.addAll(newItems);
        // Keeps the index inside the new list; for an empty list it becomes 0.
        currentItem = Math.max(0, Math.min(currentItem, items.size() - 1));
        scrollOffset = 0;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setCurrentItem(int index) {
        if (items.isEmpty()) return;
        currentItem = Math.max(0, Math.min(index, items.size() - 1));
        scrollOffset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Colour and size (sp) of the centre item. */
    public void setCenterText(int color, int sizeSp) {
        centerPaint.setColor(color);
        centerPaint.setTextSize(sp(sizeSp));
        invalidate();
    }

    /** Colour and size (sp) of the other items. */
    public void setOuterText(int color, int sizeSp) {
        outerPaint.setColor(color);
        outerPaint.setTextSize(sp(sizeSp));
        invalidate();
    }

    private float sp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    private float itemHeight() {
        // At least 1 pixel, so a view not yet laid out (height 0) still gives a usable row height;
        // a 250 px wheel gives 50.
        return Math.max(1f, getHeight() / (float) VISIBLE_ITEMS);
    }

    private int wrap(int index) {
        int size = items.size();
        // In cyclic mode negative indexes wrap from the end: with 12 items, -1 gives ((-1 % 12) +
        // 12) % 12 = 11. Otherwise the index comes back unchanged, and onDraw skips it when out of
        // range. Callers reach this only with items non-empty, since size 0 would divide by zero.
        return cyclic ? ((index % size) + size) % size : index;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) return;
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        // Runs from -3 to 3: one row beyond each visible edge is drawn, so rows sliding in during
        // a drag already show.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = wrap(currentItem + i);
            if (index < 0 || index >= items.size()) continue;
            float y = centerY + i * itemHeight + scrollOffset;
            Paint paint = i == 0 ? centerPaint : outerPaint;
            // Subtracting half of descent plus ascent centres the text's height on y rather than
            // sitting it on the baseline.
            canvas.drawText(items.get(index), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || items.isEmpty()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                float itemHeight = itemHeight();
                // Keeps the offset within half a row: with 50 px rows an offset of 30 moves to the
                // previous item and leaves -20. At a non-cyclic end canMove fails, so the offset
                // keeps growing until release.
                while (scrollOffset > itemHeight / 2 && canMove(-1)) {
                    currentItem = wrap(currentItem - 1);
                    scrollOffset -= itemHeight;
                }
                while (scrollOffset < -itemHeight / 2 && canMove(1)) {
                    currentItem = wrap(currentItem + 1);
                    scrollOffset += itemHeight;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The partial row is dropped rather than animated, and the listener hears
                // currentItem on every release or cancel, whether it changed or not.
                scrollOffset = 0;
                invalidate();
                if (listener != null) {
                    listener.onItemSelected(currentItem);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private boolean canMove(int step) {
        int next = currentItem + step;
        return cyclic || (next >= 0 && next < items.size());
    }
}
