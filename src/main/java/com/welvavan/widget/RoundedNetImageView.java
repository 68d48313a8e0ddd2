package com.welvavan.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A {@link NetImageView} shown as a circle (avatars).
 */
public class RoundedNetImageView extends NetImageView
{
	public RoundedNetImageView(Context context)
	{
		super(context);
		setCircle();
	}

	public RoundedNetImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setCircle();
	}
}
