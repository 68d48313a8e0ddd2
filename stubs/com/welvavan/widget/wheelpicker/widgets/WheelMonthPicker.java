// Stand-in for the renamed copy of a wheel picker library's month wheel: 1 to 12 with a suffix.
package com.welvavan.widget.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.welvavan.widget.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

public class WheelMonthPicker extends WheelPicker implements MonthPickerContract
{
	private String suffix = "月";

	public WheelMonthPicker(Context context)
	{
		this(context, null);
	}

	public WheelMonthPicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		populate();
	}

	private void populate()
	{
		int selected = getCurrentItemPosition();
		List<String> months = new ArrayList<>();
		for (int m = getMinMonth(); m <= getMaxMonth(); m++) {
			months.add(m + suffix);
		}
		super.setData(months);
		setSelectedItemPosition(selected);
	}

	@Override
	public int getMinMonth()
	{
		return 1;
	}

	@Override
	public int getMaxMonth()
	{
		return 12;
	}

	@Override
	public void setSuffix(String monthSuffix)
	{
		suffix = monthSuffix == null ? "" : monthSuffix;
		populate();
	}

	@Override
	public void setMonth(int month)
	{
		setSelectedItemPosition(month - getMinMonth());
	}

	public int getSelectedMonth()
	{
		return getCurrentItemPosition() + getMinMonth();
	}
}
