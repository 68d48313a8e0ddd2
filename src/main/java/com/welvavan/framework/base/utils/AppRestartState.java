package com.welvavan.framework.base.utils;

/** How many times the app has restarted itself after a crash, as the restart intent reports it. */
public class AppRestartState
{
	public static int restartCount;

	private AppRestartState()
	{
	}
}
