package com.welvavan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView as tall as all its rows, for lists inside a scrolling page.
 */
public class ExpandListView extends ListView
{
	public ExpandListView(Context context)
	{
		super(context);
	}

	public ExpandListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ExpandListView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
	}
}
