package com.welvavan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scrolling root of the resource detail page: a ScrollView whose scroll position callers
 * follow with setOnScrollChangeListener and canScrollVertically.
 */
public class CusScrollView extends ScrollView
{
	public CusScrollView(Context context)
	{
		super(context);
	}

	public CusScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CusScrollView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}
}
