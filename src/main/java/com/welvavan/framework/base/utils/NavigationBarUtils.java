/*
 * Offers two independent helpers for the on-screen navigation bar: one reports whether the
 * activity's decor view holds a direct child whose resource entry name is navigationBarBackground,
 * the other reads the platform dimension navigation_bar_height in pixels.
 */
package com.welvavan.framework.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

/**
 * 刘海全面屏虚拟导航键工具类
 */
public final class NavigationBarUtils
{
	private final static String navigationBarResName = "navigationBarBackground";

	/**
	 * 判断是否存在虚拟导航栏
	 * 判断方式：查看View中是否存在指定Id的view
	 */
	public static boolean hasNavigationBarView(@NonNull Activity activity)
	{
		ViewGroup decor = (ViewGroup)activity.getWindow().getDecorView();
		if (decor != null)
		{
			for (int i = 0; i < decor.getChildCount(); ++i)
			{
				String packageName = decor.getChildAt(i).getContext().getPackageName();
				// Children without an id are skipped, since getResourceEntryName would throw for
				// View.NO_ID.
				if (decor.getChildAt(i).getId() != View.NO_ID)
				{
					String id = activity.getResources().getResourceEntryName(decor.getChildAt(i).getId());
					if (navigationBarResName.equals(id))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 获取虚拟导航键的高度
	 */
	public static int getNavigationBarHeight(@NonNull Context context)
	{
		int height = 0;
		Resources resources = context.getResources();
		int resource = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the dimension does not exist, leaving the height at 0.
		if (resource > 0)
		{
			height = resources.getDimensionPixelSize(resource);
		}
		return height;
	}
}
