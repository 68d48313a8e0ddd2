package com.welvavan.widget.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link FilterCheckedTextView} whose items are titles picked by index, shown in a row.
 */
public class HorizontalFilterCheckedTextView extends FilterCheckedTextView
{
	private FilterListener filterListener;

	public HorizontalFilterCheckedTextView(Context context)
	{
		super(context);
	}

	public HorizontalFilterCheckedTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setFilterItems(List<String> titles)
	{
		List<Pair<Integer, String>> items = new ArrayList<>();
		for (int i = 0; titles != null && i < titles.size(); i++) {
			items.add(new Pair<>(i, titles.get(i)));
		}
		setItems(items);
	}

	public void setSelectedIndex(int index)
	{
		setSelectedItem(index);
	}

	public void setOnFilterListener(FilterListener listener)
	{
		filterListener = listener;
	}

	@Override
	protected boolean isHorizontal()
	{
		return true;
	}

	@Override
	protected void onItemPicked(int index)
	{
		super.onItemPicked(index);
		if (filterListener != null) {
			filterListener.onFilterSelected(index);
		}
	}

	public interface FilterListener
	{
		void onFilterSelected(int index);
	}
}
