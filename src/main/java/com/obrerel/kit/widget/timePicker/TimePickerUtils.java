package com.obrerel.kit.widget.timePicker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers of the pickers.
 */
public class TimePickerUtils {

    /** Today in the given SimpleDateFormat pattern, e.g. "yyyyMMdd" gives "20240131". */
    public static String formatDate(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
