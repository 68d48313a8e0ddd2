package com.welvavan.framework.base.utils;

import android.graphics.Color;

public class ColorUtils
{
	private ColorUtils()
	{
	}

	/** True when Color.parseColor accepts the text ("#RRGGBB", "#AARRGGBB" or a color name). */
	public static boolean isValidColor(String color)
	{
		if (color == null || color.trim().isEmpty())
		{
			return false;
		}
		try
		{
			Color.parseColor(color.trim());
			return true;
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}
	}
}
