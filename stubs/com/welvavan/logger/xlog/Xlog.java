// Stand-in for the xlog logger (a native, encrypted log appender): its native library is not part
// of this build, so open() fails as a missing library would and the app installs its own file logger.
package com.welvavan.logger.xlog;

import com.welvavan.logger.Logger;

public class Xlog implements Logger.LogImp
{
	private static boolean sConsoleLogOpen;

	public static void open(boolean loadLib, int level, int mode, String cacheDir, String logDir, String prefix,
			String pubKey)
	{
		throw new UnsatisfiedLinkError("xlog native library is not available");
	}

	public static void setConsoleLogOpen(boolean open)
	{
		sConsoleLogOpen = open;
	}

	@Override
	public void log(int level, String tag, String msg, Throwable tr)
	{
		// Never installed: open() fails first. Logger has already written the line to android.util.Log.
	}

	@Override
	public void appenderClose()
	{
	}
}
