package m5;

import android.view.View;

import com.obrerel.vendor.picker.TimePickerView;
import com.obrerel.vendor.picker.lib.WheelView;
import com.galviza.obrerel.lite.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Drives the year, month and day wheels found in a picker view (ids year, month, day) as one
 * date between the start and end year. The day wheel follows the month's length. Each settled
 * wheel reports the whole date as "yyyy/MM/dd". The only type is YEAR_MONTH_DAY.
 */
public class WheelDatePicker {

    public interface OnDateChangedListener {
        void onDateChanged(String text);
    }

    private final WheelView yearWheel;
    private final WheelView monthWheel;
    private final WheelView dayWheel;
    private int startYear = 1900;
    private int endYear = 2100;
    private int year;
    private int month;
    private int day;
    private OnDateChangedListener listener;

    public WheelDatePicker(View view, TimePickerView.Type type) {
        yearWheel = view.findViewById(R.id.year);
        monthWheel = view.findViewById(R.id.month);
        dayWheel = view.findViewById(R.id.day);
        Calendar today = Calendar.getInstance();
        year = today.get(Calendar.YEAR);
        month = today.get(Calendar.MONTH);
        day = today.get(Calendar.DAY_OF_MONTH);
        yearWheel.setOnItemSelectedListener(index -> {
            year = startYear + index;
            changed();
        });
        monthWheel.setOnItemSelectedListener(index -> {
            month = index;
            changed();
        });
        dayWheel.setOnItemSelectedListener(index -> {
            day = index + 1;
            changed();
        });
        refresh();
    }

    public void setStartYear(int startYear) {
        this.startYear = startYear;
        refresh();
    }

    public void setEndYear(int endYear) {
        this.endYear = endYear;
        refresh();
    }

    /** month is 0-based, as in Calendar. */
    public void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        refresh();
    }

    public void setEnabled(boolean enabled) {
        yearWheel.setEnabled(enabled);
        monthWheel.setEnabled(enabled);
        dayWheel.setEnabled(enabled);
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        this.listener = listener;
    }

    /** The selected date as "yyyy/MM/dd". */
    public String getTime() {
        return String.format(Locale.US, "%04d/%02d/%02d", year, month + 1, day);
    }

    private void changed() {
        refresh();
        if (listener != null) {
            listener.onDateChanged(getTime());
        }
    }

    /** Keeps the date inside the range and the month, and fills the wheels around it. */
    private void refresh() {
        year = Math.max(startYear, Math.min(year, endYear));
        month = Math.max(0, Math.min(month, 11));
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        day = Math.max(1, Math.min(day, days));
        fill(yearWheel, startYear, endYear, year);
        fill(monthWheel, 1, 12, month + 1);
        fill(dayWheel, 1, days, day);
    }

    private static void fill(WheelView wheel, int from, int to, int selected) {
        List<String> items = new ArrayList<>();
        for (int value = from; value <= to; value++) {
            items.add(value < 10 ? "0" + value : String.valueOf(value));
        }
        wheel.setItems(items);
        wheel.setCurrentItem(selected - from);
    }
}
