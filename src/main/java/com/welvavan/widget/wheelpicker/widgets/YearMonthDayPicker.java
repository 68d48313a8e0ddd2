/*
 * Declares a picker holding a year range, year, month and day values, and a month suffix.
 */
package com.welvavan.widget.wheelpicker.widgets;

public interface YearMonthDayPicker {
    int getMinYear();
    int getMaxYear();
    void setYearRange(int minYear, int maxYear);
    int getMonth();
    int getYear();
    void setSuffix(String monthSuffix);
    void setMonth(int month);
    void setYear(int year);
    void setDay(int day);
}
