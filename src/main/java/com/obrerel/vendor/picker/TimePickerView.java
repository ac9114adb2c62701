package com.obrerel.vendor.picker;

/**
 * The date picker's kinds of wheels.
 */
public class TimePickerView {

    /** Which wheels a date picker shows. */
    public enum Type {
        YEAR_MONTH_DAY
    }
}
