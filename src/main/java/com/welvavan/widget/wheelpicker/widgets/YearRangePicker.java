/*
 * Declares a year picker bounded by a start and end year, with a current value, the selected value
 * and a label suffix.
 */
package com.welvavan.widget.wheelpicker.widgets;

public interface YearRangePicker {
    void setYearRange(int startYear, int endYear);

    int getStartYear();
    void setStartYear(int startYear);

    int getEndYear();
    void setEndYear(int endYear);

    int getCurrentYear();
    void setCurrentYear(int year);

    int getSelectedYear();

    void setSuffix(String yearSuffix);
}
