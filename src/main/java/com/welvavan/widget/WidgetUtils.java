package com.welvavan.widget;

import android.app.Activity;
import android.content.Context;

import com.briveno.R;
import com.skin.theme.ThemeUtils;
import com.welvavan.framework.base.utils.StatusBarTintManager;

/**
 * Window helpers shared by the screens.
 */
public class WidgetUtils
{
	/** Colours the activity's status bar like its title bar (backgroundTitleBar of its theme). */
	public static void applyStatusBar(Activity activity)
	{
		StatusBarTintManager tintManager = new StatusBarTintManager(activity);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintColor(ThemeUtils.getColor(activity, R.attr.backgroundTitleBar));
	}

	/** The system status bar height in pixels, 0 if the system does not say. */
	public static int getStatusBarHeight(Context context)
	{
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
