package com.welvavan.utils;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

public class ActivityUtils
{
	private ActivityUtils()
	{
	}

	/**
	 * Colours the status bar with the activity theme's colorPrimaryDark, with dark icons when
	 * that colour is light.
	 */
	public static void initStatusTheme(Activity activity)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			return;
		}
		TypedArray a = activity.obtainStyledAttributes(new int[] {android.R.attr.colorPrimaryDark});
		int color = a.getColor(0, Color.BLACK);
		a.recycle();
		Window window = activity.getWindow();
		window.setStatusBarColor(color);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			View decor = window.getDecorView();
			int flags = decor.getSystemUiVisibility();
			boolean light = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000 > 186;
			decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
					: flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}
}
