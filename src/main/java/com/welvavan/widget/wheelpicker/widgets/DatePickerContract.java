/*
 * Declares what a combined year, month and day picker offers: reading the chosen date and its
 * parts, reaching each sub-picker, and setting the range, values, suffixes and a listener.
 */
package com.welvavan.widget.wheelpicker.widgets;

import java.util.Date;

public interface DatePickerContract {
    void setOnDateChangeListener(WheelDatePicker.OnDateSelectedListener listener);
    Date getDate();
    int getYear();
    int getMonth();
    int getDay();
    WheelYearPicker getYearPicker();
    WheelMonthPicker getMonthPicker();
    WheelDayPicker getDayPicker();
    void setYearRange(int minYear, int maxYear);
    void setYear(int year);
    void setMonth(int month);
    void setDay(int day);
    void setSuffixes(String yearSuffix, String monthSuffix, String daySuffix);
}
