/*
 * Shows a wheel of year labels from startYear to endYear inclusive, each followed by suffix, and
 * converts between years and wheel positions. Range and suffix changes rebuild the list through
 * populateYears. The selection sits at position currentYear minus startYear, and labels are turned
 * back into years by stripping suffix and parsing the rest.
 */
package com.welvavan.widget.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.welvavan.widget.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WheelYearPicker extends WheelPicker implements YearRangePicker {

    private String suffix = "年";
    private int startYear = 1000;
    private int endYear = 3000;
    private int currentYear;

    public WheelYearPicker(Context context) {
        this(context, null);
    }

    public WheelYearPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The list must exist before scrolling, since the scroll position is an index into it.
        populateYears();

        currentYear = Calendar.getInstance().get(Calendar.YEAR);
        scrollToCurrentYear();
    }

    private void populateYears() {
        List<String> data = new ArrayList<>();
        for (int i = startYear; i <= endYear; i++) {
            data.add(i + suffix);
        }
        super.setData(data);
    }

    private void scrollToCurrentYear() {
        // Position is an offset from startYear; with the default range, 2024 maps to 2024 - 1000 =
        // 1024.
        setSelectedItemPosition(currentYear - startYear);
    }

    @Override
    public void setData(List data) {
        // Items must stay the year labels built by populateYears, which calls super.setData
        // directly; other data would break the year-to-position mapping.
        throw new UnsupportedOperationException("You can not invoke setData in WheelYearPicker");
    }

    @Override
    public void setYearRange(int start, int end) {
        startYear = start;
        endYear = end;
        // The selection is read before rebuilding so it survives the new range: if 2020 was
        // selected and the range becomes 2000..2030, the wheel scrolls to position 20.
        currentYear = getSelectedYear();
        populateYears();
        scrollToCurrentYear();
    }

    @Override
    public int getStartYear() {
        return startYear;
    }

    @Override
    public void setStartYear(int startYear) {
        this.startYear = startYear;
        currentYear = getSelectedYear();
        populateYears();
        scrollToCurrentYear();
    }

    @Override
    public int getEndYear() {
        return endYear;
    }

    @Override
    public void setEndYear(int endYear) {
        this.endYear = endYear;
        populateYears();
    }

    @Override
    public int getCurrentYear() {
        return currentYear;
    }

    @Override
    public void setCurrentYear(int currentYear) {
        this.currentYear = currentYear;
        scrollToCurrentYear();
    }

    @Override
    public int getSelectedYear() {
        // Removes the suffix from the label at the current position and parses the rest, so
        // "2020年" yields 2020.
        String year = String.valueOf(getData().get(getCurrentItemPosition())).replace(suffix, "");
        return Integer.valueOf(year);
    }

    @Override
    public void setSuffix(String suffix) {
        this.suffix = suffix;
        populateYears();
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        super.setOnItemSelectedListener(new YearChangeWrapper(listener));
    }

    /**
     * Strips the suffix from the selected item and reports the year as a number.
     */
    class YearChangeWrapper implements OnItemSelectedListener {
        OnItemSelectedListener listener;

        YearChangeWrapper(OnItemSelectedListener listener) {
            this.listener = listener;
        }

        @Override
        public void onItemSelected(WheelPicker picker, Object data, int position) {
            if (listener != null) {
                int year = Integer.valueOf(String.valueOf(data).replace(suffix, ""));
                listener.onItemSelected(picker, year, position);
            }
        }

    }

}
