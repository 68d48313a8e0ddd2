package com.welvavan.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager as tall as its tallest page. With setShowHighMultiple(n) it is instead n rows of
 * square cells high, four cells to a row (the photo wall's pages).
 */
public class WrapContentHeightViewPager extends ViewPager
{
	private int showHighMultiple;

	public WrapContentHeightViewPager(Context context)
	{
		super(context);
	}

	public WrapContentHeightViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setShowHighMultiple(int multiple)
	{
		showHighMultiple = multiple;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int height = 0;
		if (showHighMultiple > 0) {
			height = View.MeasureSpec.getSize(widthMeasureSpec) / 4 * showHighMultiple;
		} else {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				height = Math.max(height, child.getMeasuredHeight());
			}
		}
		if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.EXACTLY) {
			heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
