// Stand-in for the app's embedded image library: its log switch. Every level is logged only when the
// pipeline is configured as debuggable.
package com.welvavan.image;

import android.util.Log;

public class ImageLog
{
	private static int minLevel = Log.INFO;

	public static boolean isLoggable(int level)
	{
		return level >= minLevel;
	}

	public static void setMinimumLoggingLevel(int level)
	{
		minLevel = level;
	}
}
