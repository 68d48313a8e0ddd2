/*
 * Contract a date picker offers its sub-views: listener registration, year changes and clicks, the
 * selected day, year range and week start.
 */
package com.welvavan.framework.base.widget.datetimepicker;

/**
 * Controller class of DatePicker.
 */
interface DatePickerController {
  void registerOnDateChangedListener(DatePickerDialog.OnDateChangedListener listener);

  void onYearPickerClicked();

  void setYear(int year);

  SimpleMonthAdapter.SelectedDate getSelectedDay();

  int getMinYear();

  int getMaxYear();

  int getFirstDayOfWeek();

  void onDayOfMonthSelected(int year, int month, int day);
}
