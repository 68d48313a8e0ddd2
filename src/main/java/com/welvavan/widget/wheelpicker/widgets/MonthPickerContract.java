package com.welvavan.widget.wheelpicker.widgets;

/**
 * An interface to define the contract of a MonthPicker.
 */
public interface MonthPickerContract {

    int getMinMonth();
    int getMaxMonth();
    void setSuffix(String monthSuffix);
    void setMonth(int month);

}
