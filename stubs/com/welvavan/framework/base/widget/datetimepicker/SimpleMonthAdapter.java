// Stand-in for the renamed copy of a date picker library's month adapter: only the selected day
// the picker's controller hands out.
package com.welvavan.framework.base.widget.datetimepicker;

import java.util.Calendar;

public class SimpleMonthAdapter {

    private SimpleMonthAdapter() {
    }

    public static class SelectedDate {
        public int year;
        public int month;
        public int day;

        public SelectedDate(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public SelectedDate(Calendar calendar) {
            this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
    }
}
