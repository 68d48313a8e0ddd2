package com.welvavan.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The home screen's pager: pages change only through setCurrentItem (the bottom tabs); a swipe
 * is left to the page's own views and never turns the page.
 */
public class InterceptViewPager extends ViewPager
{
	public InterceptViewPager(Context context)
	{
		super(context);
	}

	public InterceptViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		return false;
	}
}
