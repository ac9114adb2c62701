/*
 * Builds the picker's views in code and holds the chosen date in year, month and day, kept between
 * min and max. Every change, from a setter or a wheel, passes through refresh(), which clamps the
 * date and refills all three wheels; the month and day lists depend on the year and month already
 * chosen. A wheel index is an offset from the first value of its list, which is how the listeners
 * turn it back into a value.
 */
package com.obrerel.kit.widget.timePicker;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrerel.vendor.picker.lib.WheelView;
import com.galviza.obrerel.lite.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A date picker of three wheels (year, month 1-12, day) between a minimum and a maximum date. The
 * header holds a cancel button; the label row names the wheels. The listener hears each wheel
 * that the user turns.
 */
public class WheelDatePicker {

    public interface OnCancelListener {
        default void onCancel() {
        }
    }

    public interface OnDateSelectedListener {
        void onYearSelected(int position, String year);

        void onMonthSelected(int position, String month);

        void onDaySelected(int position, String day);
    }

    private final LinearLayout view;
    private final TextView header;
    private final LinearLayout labels;
    private final WheelView yearWheel;
    private final WheelView monthWheel;
    private final WheelView dayWheel;
    /**
     * Inclusive bounds as {year, month, day}, month counted from 1.
     */
    private int[] min = {1900, 1, 1};
    private int[] max = {2100, 12, 31};
    /**
     * Starting date before clamping; the constructor's refresh() moves it into range.
     */
    private int year = 2000;
    private int month = 1;
    private int day = 1;
    private OnCancelListener cancelListener;
    private OnDateSelectedListener dateListener;

    public WheelDatePicker(Context context) {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        header = new TextView(context);
        header.setText(R.string.cancel);
        header.setPadding(24, 24, 24, 24);
        header.setOnClickListener(v -> {
            if (cancelListener != null) cancelListener.onCancel();
        });
        view.addView(header);
        labels = row(context);
        view.addView(labels);
        for (int res : new int[]{R.string.picker_year, R.string.picker_month, R.string.day}) {
            TextView label = new TextView(context);
            label.setText(res);
            label.setGravity(Gravity.CENTER);
            labels.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        LinearLayout wheels = row(context);
        view.addView(wheels);
        yearWheel = wheel(context, wheels);
        monthWheel = wheel(context, wheels);
        dayWheel = wheel(context, wheels);
        yearWheel.setOnItemSelectedListener(index -> {
            // Index 0 is the minimum year, so with min 1900 index 124 is 2024.
            year = min[0] + index;
            // A new year can narrow the month and day lists, so refresh() clamps and refills them
            // before the listener hears the year.
            refresh();
            if (dateListener != null) dateListener.onYearSelected(index, String.valueOf(year));
        });
        monthWheel.setOnItemSelectedListener(index -> {
            // Offset from the first month of the year already chosen: in the min year with min
            // month 3, index 0 is March.
            month = firstMonth() + index;
            refresh();
            if (dateListener != null) dateListener.onMonthSelected(index, String.valueOf(month));
        });
        dayWheel.setOnItemSelectedListener(index -> {
            // Days change no other list, so no refresh() is needed here.
            day = firstDay() + index;
            if (dateListener != null) dateListener.onDaySelected(index, String.valueOf(day));
        });
        refresh();
    }

    private static LinearLayout row(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        return row;
    }

    private static WheelView wheel(Context context, LinearLayout parent) {
        WheelView wheel = new WheelView(context);
        // 200 dp in pixels for each wheel's height.
        int height = (int) (200 * context.getResources().getDisplayMetrics().density);
        parent.addView(wheel, new LinearLayout.LayoutParams(0, height, 1f));
        return wheel;
    }

    public View getView() {
        return view;
    }

    public void setCyclic(boolean cyclic) {
        yearWheel.setCyclic(cyclic);
        monthWheel.setCyclic(cyclic);
        dayWheel.setCyclic(cyclic);
    }

    public void setShowLabel(boolean show) {
        labels.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setHeaderVisible(boolean visible) {
        header.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Space in pixels on both sides of each wheel. */
    public void setItemSpacing(int spacing) {
        for (WheelView wheel : new WheelView[]{yearWheel, monthWheel, dayWheel}) {
            wheel.setPadding(spacing, 0, spacing, 0);
        }
    }

    /** Colour of the selected items and of the others. */
    public void setColors(int selectedColor, int otherColor) {
        for (WheelView wheel : new WheelView[]{yearWheel, monthWheel, dayWheel}) {
            wheel.setCenterText(selectedColor, 21);
            wheel.setOuterText(otherColor, 20);
        }
    }

    /**
     * Taken unchecked; refresh() clamps them, so day 31 with month 2 becomes 28 or 29 depending on
     * the year.
     */
    public void setSelectedDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        refresh();
    }

    public void setMinDate(int year, int month, int day) {
        min = new int[]{year, month, day};
        refresh();
    }

    public void setMaxDate(int year, int month, int day) {
        max = new int[]{year, month, day};
        refresh();
    }

    public void setOnCancelListener(OnCancelListener listener) {
        cancelListener = listener;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    private int firstMonth() {
        // Only the min year starts later than January; firstDay() likewise starts late only in the
        // min year and month.
        return year == min[0] ? min[1] : 1;
    }

    private int lastMonth() {
        return year == max[0] ? max[1] : 12;
    }

    private int firstDay() {
        return year == min[0] && month == min[1] ? min[2] : 1;
    }

    private int lastDay() {
        // clear() drops the current time so only the set year and month decide the length;
        // Calendar months count from 0, hence month - 1, and year 2024 with month 2 gives 29.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // In the max month the length is also capped by the max day, giving 10 for a max of {2030,
        // 2, 10}.
        return year == max[0] && month == max[1] ? Math.min(days, max[2]) : days;
    }

    /** Keeps the date inside the range and fills each wheel with the values it allows. */
    private void refresh() {
        // Order matters: firstMonth() and lastMonth() read the clamped year, and firstDay() and
        // lastDay() read the clamped year and month.
        year = Math.max(min[0], Math.min(year, max[0]));
        month = Math.max(firstMonth(), Math.min(month, lastMonth()));
        day = Math.max(firstDay(), Math.min(day, lastDay()));
        fill(yearWheel, min[0], max[0], year);
        fill(monthWheel, firstMonth(), lastMonth(), month);
        fill(dayWheel, firstDay(), lastDay(), day);
    }

    private static void fill(WheelView wheel, int from, int to, int selected) {
        List<String> items = new ArrayList<>();
        for (int value = from; value <= to; value++) {
            items.add(String.valueOf(value));
        }
        wheel.setItems(items);
        // The selection is an offset from the first item, matching how the wheel listeners add an
        // index back to from.
        wheel.setCurrentItem(selected - from);
    }
}
