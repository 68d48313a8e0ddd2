// Stand-in for the X5 engine's QbSdk: the X5 core is never downloaded here, so it reports not
// initialised and callers take their system WebView path.
package com.tencent.smtt.sdk;

public class QbSdk
{
	private QbSdk()
	{
	}

	public static boolean isTbsCoreInited()
	{
		return false;
	}
}
