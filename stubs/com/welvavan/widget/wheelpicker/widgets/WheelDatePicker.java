// Stand-in for the renamed copy of a wheel picker library's date picker: year, month and day
// wheels side by side; the day wheel follows the chosen month.
package com.welvavan.widget.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.welvavan.widget.wheelpicker.WheelPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WheelDatePicker extends LinearLayout implements DatePickerContract, WheelPicker.OnItemSelectedListener
{
	private final WheelYearPicker yearPicker;
	private final WheelMonthPicker monthPicker;
	private final WheelDayPicker dayPicker;
	private OnDateSelectedListener listener;

	public WheelDatePicker(Context context)
	{
		this(context, null);
	}

	public WheelDatePicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
		yearPicker = new WheelYearPicker(context);
		monthPicker = new WheelMonthPicker(context);
		dayPicker = new WheelDayPicker(context);
		for (WheelPicker picker : new WheelPicker[] {yearPicker, monthPicker, dayPicker}) {
			addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
			picker.setOnItemSelectedListener(this);
		}
		dayPicker.setYearAndMonth(getYear(), getMonth());
	}

	@Override
	public void onItemSelected(WheelPicker picker, Object data, int position)
	{
		if (picker != dayPicker) {
			dayPicker.setYearAndMonth(getYear(), getMonth());
		}
		if (listener != null) {
			listener.onDateSelected(this, getDate());
		}
	}

	/** The date shown, e.g. getFormattedDate("yyyy年MM月dd日"). */
	public String getFormattedDate(String pattern)
	{
		return new SimpleDateFormat(pattern, Locale.CHINA).format(getDate());
	}

	/** month 1-12. */
	public void setSelectedDate(int year, int month, int day)
	{
		setYear(year);
		setMonth(month);
		setDay(day);
	}

	@Override
	public void setOnDateChangeListener(OnDateSelectedListener listener)
	{
		this.listener = listener;
	}

	@Override
	public Date getDate()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(getYear(), getMonth() - 1, getDay());
		return calendar.getTime();
	}

	@Override
	public int getYear()
	{
		return yearPicker.getSelectedYear();
	}

	@Override
	public int getMonth()
	{
		return monthPicker.getSelectedMonth();
	}

	@Override
	public int getDay()
	{
		return dayPicker.getSelectedDay();
	}

	@Override
	public WheelYearPicker getYearPicker()
	{
		return yearPicker;
	}

	@Override
	public WheelMonthPicker getMonthPicker()
	{
		return monthPicker;
	}

	@Override
	public WheelDayPicker getDayPicker()
	{
		return dayPicker;
	}

	@Override
	public void setYearRange(int minYear, int maxYear)
	{
		yearPicker.setYearRange(minYear, maxYear);
		dayPicker.setYearAndMonth(getYear(), getMonth());
	}

	@Override
	public void setYear(int year)
	{
		yearPicker.setCurrentYear(year);
		dayPicker.setYearAndMonth(getYear(), getMonth());
	}

	@Override
	public void setMonth(int month)
	{
		monthPicker.setMonth(month);
		dayPicker.setYearAndMonth(getYear(), getMonth());
	}

	@Override
	public void setDay(int day)
	{
		dayPicker.setDay(day);
	}

	@Override
	public void setSuffixes(String yearSuffix, String monthSuffix, String daySuffix)
	{
		yearPicker.setSuffix(yearSuffix);
		monthPicker.setSuffix(monthSuffix);
		dayPicker.setSuffix(daySuffix);
	}

	public interface OnDateSelectedListener
	{
		void onDateSelected(WheelDatePicker picker, Date date);
	}
}
