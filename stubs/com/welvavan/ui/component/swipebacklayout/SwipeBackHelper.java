// Stand-in for the swipe-back library copied into the app: puts an activity's content into a
// SwipeBackLayout so a drag from the left edge finishes the activity.
package com.welvavan.ui.component.swipebacklayout;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

public class SwipeBackHelper
{
	private final Activity activity;
	private SwipeBackLayout swipeBackLayout;

	public SwipeBackHelper(Activity activity)
	{
		this.activity = activity;
	}

	/** Called before the content is set: the window gets a clear background, and the layout is made. */
	public void init()
	{
		activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		activity.getWindow().getDecorView().setBackground(null);
		swipeBackLayout = new SwipeBackLayout(activity);
	}

	/** Called once the content is set: the layout takes the window's content. */
	public void attach()
	{
		swipeBackLayout.attachToActivity(activity);
	}

	/** Attaches the swipe layout of an activity that has one, if it is not attached yet. */
	public static void attach(Activity activity)
	{
		if (activity instanceof SwipeBackCallback) {
			try {
				((SwipeBackCallback) activity).getSwipeBackLayout().attachToActivity(activity);
			} catch (RuntimeException e) {
				// The activity has no swipe-back set up.
			}
		}
	}

	public SwipeBackLayout getSwipeBackLayout()
	{
		return swipeBackLayout;
	}

	public View findViewById(int id)
	{
		return swipeBackLayout == null ? null : swipeBackLayout.findViewById(id);
	}

	/** An origin page keeps its place: swiping it away is turned off. */
	public void setSwipeOrigin(boolean isOrigin)
	{
		swipeBackLayout.setEnableGesture(!isOrigin);
	}

	/** A stopped activity that stays is drawn opaque again. */
	public void onStop()
	{
		if (!activity.isFinishing()) {
			SwipeBackUtils.convertFromTranslucent(activity);
		}
	}
}
