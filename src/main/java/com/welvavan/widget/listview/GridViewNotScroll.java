package com.welvavan.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView that never scrolls: it is as tall as all its rows, for grids inside scrolling pages
 * and list rows.
 */
public class GridViewNotScroll extends GridView
{
	public GridViewNotScroll(Context context)
	{
		super(context);
	}

	public GridViewNotScroll(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public GridViewNotScroll(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
	}
}
