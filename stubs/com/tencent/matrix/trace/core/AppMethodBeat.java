// Stand-in for Tencent Matrix's method tracer, whose calls its bytecode plugin inserted at method
// entry and exit: no tracing here, the calls do nothing.
package com.tencent.matrix.trace.core;

import android.app.Activity;

public class AppMethodBeat
{
	private AppMethodBeat()
	{
	}

	public static void i(int methodId)
	{
	}

	public static void o(int methodId)
	{
	}

	public static void at(Activity activity, boolean isFocus)
	{
	}
}
