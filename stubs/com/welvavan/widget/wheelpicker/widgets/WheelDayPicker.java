// Stand-in for the renamed copy of a wheel picker library's day wheel: the days of a given month.
package com.welvavan.widget.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.welvavan.widget.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WheelDayPicker extends WheelPicker
{
	private String suffix = "日";
	private int year = Calendar.getInstance().get(Calendar.YEAR);
	private int month = 1;

	public WheelDayPicker(Context context)
	{
		this(context, null);
	}

	public WheelDayPicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		populate();
	}

	/** Lists the days of the month (1-12) of the year; the chosen day stays if the month has it. */
	public void setYearAndMonth(int year, int month)
	{
		this.year = year;
		this.month = month;
		populate();
	}

	private void populate()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, 1);
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		List<String> list = new ArrayList<>();
		for (int d = 1; d <= days; d++) {
			list.add(d + suffix);
		}
		super.setData(list);
	}

	public void setSuffix(String daySuffix)
	{
		suffix = daySuffix == null ? "" : daySuffix;
		populate();
	}

	public void setDay(int day)
	{
		setSelectedItemPosition(day - 1);
	}

	public int getSelectedDay()
	{
		return getCurrentItemPosition() + 1;
	}
}
