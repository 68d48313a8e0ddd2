package com.welvavan.widget.progressbar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A {@link StateProgressBar} with square corners.
 */
public class ProgressBarRect extends StateProgressBar
{
	public ProgressBarRect(Context context)
	{
		super(context);
	}

	public ProgressBarRect(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected float getCornerRadius(float height)
	{
		return 0;
	}
}
