package com.welvavan.widget;

import android.app.Activity;

import com.briveno.R;
import com.skin.theme.ThemeUtils;

/**
 * Day/night look for screens that are not built on the app's themed base activities.
 */
public class ActivityThemeHelper
{
	/** Window background and status bar in the colours of the current day/night theme. */
	public static void applyTheme(Activity activity)
	{
		activity.getWindow().getDecorView().setBackgroundColor(ThemeUtils.getColor(activity, R.attr.backgroundDefault));
		WidgetUtils.applyStatusBar(activity);
	}
}
