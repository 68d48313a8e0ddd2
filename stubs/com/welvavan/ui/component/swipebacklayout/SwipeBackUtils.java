// Stand-in for the swipe-back library copied into the app: turns an activity's window translucent
// so the activity below shows while this one is dragged away.
package com.welvavan.ui.component.swipebacklayout;

import android.app.Activity;
import android.os.Build;

public class SwipeBackUtils
{
	public static void convertToTranslucent(Activity activity)
	{
		if (Build.VERSION.SDK_INT >= 30) {
			activity.setTranslucent(true);
		}
	}

	public static void convertFromTranslucent(Activity activity)
	{
		if (Build.VERSION.SDK_INT >= 30) {
			activity.setTranslucent(false);
		}
	}
}
