// Stand-in for the X5 engine's CookieSyncManager: sync() flushes the platform CookieManager.
package com.tencent.smtt.sdk;

import android.content.Context;

public class CookieSyncManager
{
	private static CookieSyncManager sInstance;

	private CookieSyncManager()
	{
	}

	public static synchronized CookieSyncManager createInstance(Context context)
	{
		if (sInstance == null)
		{
			sInstance = new CookieSyncManager();
		}
		return sInstance;
	}

	public static synchronized CookieSyncManager getInstance()
	{
		if (sInstance == null)
		{
			throw new IllegalStateException("CookieSyncManager::createInstance() needs to be called before CookieSyncManager::getInstance()");
		}
		return sInstance;
	}

	public void sync()
	{
		android.webkit.CookieManager.getInstance().flush();
	}

	public void stopSync()
	{
		android.webkit.CookieManager.getInstance().flush();
	}
}
