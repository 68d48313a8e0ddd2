// Stand-in for the renamed copy of a wheel picker library's area picker: a province wheel and,
// beside it, the wheel of the chosen province's cities.
package com.welvavan.widget.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.welvavan.widget.wheelpicker.WheelPicker;
import com.welvavan.widget.wheelpicker.module.Province;

import java.util.ArrayList;
import java.util.List;

public class WheelAreaPicker extends LinearLayout implements RegionInfo
{
	private final WheelPicker provincePicker;
	private final WheelPicker cityPicker;
	private List<Province> provinces = new ArrayList<>();

	public WheelAreaPicker(Context context)
	{
		this(context, null);
	}

	public WheelAreaPicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
		provincePicker = new WheelPicker(context);
		cityPicker = new WheelPicker(context);
		addView(provincePicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		addView(cityPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		provincePicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(WheelPicker picker, Object data, int position)
			{
				showCities(position);
			}
		});
	}

	public void setData(List<Province> provinces)
	{
		this.provinces = provinces == null ? new ArrayList<Province>() : provinces;
		provincePicker.setData(this.provinces);
		provincePicker.setSelectedItemPosition(0);
		showCities(0);
	}

	private void showCities(int provinceIndex)
	{
		cityPicker.setData(provinceIndex < provinces.size() ? provinces.get(provinceIndex).cities : null);
		cityPicker.setSelectedItemPosition(0);
	}

	@Override
	public String getProvince()
	{
		Object province = provincePicker.getCurrentItem();
		return province == null ? "" : province.toString();
	}

	@Override
	public String getCity()
	{
		Object city = cityPicker.getCurrentItem();
		return city == null ? "" : city.toString();
	}
}
