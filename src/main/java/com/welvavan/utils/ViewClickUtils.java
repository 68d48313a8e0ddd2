package com.welvavan.utils;

import android.view.View;

/**
 * Click listeners that ignore a repeated tap within SafeClickListener.CLICK_INTERVAL_MS.
 */
public class ViewClickUtils
{
	private ViewClickUtils()
	{
	}

	public static void setOnClick(View view, final View.OnClickListener listener)
	{
		if (view == null)
		{
			return;
		}
		view.setOnClickListener(listener == null ? null : new SafeClickListener()
		{
			@Override
			protected void onSafeClick(View v)
			{
				listener.onClick(v);
			}
		});
	}

	public static void setOnClickListener(View view, View.OnClickListener listener)
	{
		setOnClick(view, listener);
	}

	public static void setSingleClickListener(View view, View.OnClickListener listener)
	{
		setOnClick(view, listener);
	}

	public static void setClickListener(View view, View.OnClickListener listener)
	{
		setOnClick(view, listener);
	}
}
