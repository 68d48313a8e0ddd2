// Stand-in for the renamed copy of a date picker library's dialog: only the date change callback
// its year list registers with the picker's controller.
package com.welvavan.framework.base.widget.datetimepicker;

public class DatePickerDialog {

    private DatePickerDialog() {
    }

    public interface OnDateChangedListener {
        void onDateChanged();
    }
}
