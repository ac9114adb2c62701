package com.obrerel.kit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.obrerel.model.LrcContent;

import java.util.ArrayList;
import java.util.List;

/**
 * The lyrics panel of the player. Without lines it is a plain text (loading, no lyrics). With
 * lines it draws them centred around the current line, which follows the playback time; lines
 * without time tags are shown still (display mode 1).
 */
public class LrcView extends AppCompatTextView {

    private final List<LrcContent> lines = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentIndex;
    private int duration;
    private int displayMode;
    private boolean fullScreen;

    public LrcView(Context context) {
        this(context, null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public LrcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLrcList(List<LrcContent> list) {
        lines.clear();
        if (list != null) {
            lines.addAll(list);
        }
        currentIndex = 0;
        displayMode = 0;
        for (LrcContent line : lines) {
            if (!line.isHasTime()) {
                displayMode = 1;
                break;
            }
        }
        setText("");
        invalidate();
    }

    /** 1 when the lines carry no times and stay still, else 0. */
    public int getDisplayMode() {
        return displayMode;
    }

    /**
     * Moves the current line to the last one starting at or before time (ms); true when it
     * changed, so the caller redraws.
     */
    public boolean updateTime(int time) {
        int index = 0;
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).getLrcTime() <= time) {
                index = i;
            } else {
                break;
            }
        }
        if (index == currentIndex) {
            return false;
        }
        currentIndex = index;
        return true;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** Drops the lines, back to a plain text. */
    public void reset() {
        lines.clear();
        currentIndex = 0;
        displayMode = 0;
        invalidate();
    }

    /** Full screen shows more lines around the current one. */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (lines.isEmpty()) {
            super.onDraw(canvas);
            return;
        }
        linePaint.setTextSize(getTextSize());
        float lineHeight = getTextSize() * (fullScreen ? 2.0f : 1.6f);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        int current = displayMode == 1 ? -1 : currentIndex;
        int first = displayMode == 1 ? 0 : currentIndex;
        float startY = displayMode == 1 ? lineHeight : centerY;
        for (int i = 0; i < lines.size(); i++) {
            float y = startY + (i - first) * lineHeight;
            if (y < -lineHeight || y > getHeight() + lineHeight) {
                continue;
            }
            linePaint.setColor(i == current ? getCurrentTextColor() : Color.argb(0x80,
                    Color.red(getCurrentTextColor()), Color.green(getCurrentTextColor()), Color.blue(getCurrentTextColor())));
            String text = lines.get(i).getLrcStr();
            canvas.drawText(text == null ? "" : text, centerX, y, linePaint);
        }
    }
}
