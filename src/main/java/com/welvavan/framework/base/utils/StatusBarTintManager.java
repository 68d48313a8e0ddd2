package com.welvavan.framework.base.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the activity's status bar once tinting is enabled.
 */
public class StatusBarTintManager
{
	private final Window window;
	private boolean enabled;

	public StatusBarTintManager(Activity activity)
	{
		window = activity.getWindow();
	}

	public void setStatusBarTintEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void setStatusBarTintColor(int color)
	{
		if (!enabled)
		{
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(color);
		}
		else
		{
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}
