package com.welvavan.ui.base;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities in creation order; BaseActivity adds itself in onCreate and removes
 * itself in onDestroy.
 */
public class ActivityStack
{
	private static final ActivityStack INSTANCE = new ActivityStack();

	private final List<BaseActivity> activities = new ArrayList<>();

	public static ActivityStack getInstance()
	{
		return INSTANCE;
	}

	public synchronized void addActivity(BaseActivity activity)
	{
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public synchronized void removeActivity(BaseActivity activity)
	{
		activities.remove(activity);
	}

	public synchronized BaseActivity getTopActivity()
	{
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}
}
