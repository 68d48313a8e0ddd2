// Stand-in for Xiaomi push's client: there is no Xiaomi push service here, so registration never
// completes (no token is reported) and there are no notifications to clear.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient
{
	private MiPushClient()
	{
	}

	public static void registerPush(Context context, String appId, String appKey)
	{
	}

	public static void clearNotification(Context context)
	{
	}
}
