package com.welvavan.framework.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The state of the active network connection.
 */
public class NetworkUtils
{
	private NetworkUtils()
	{
	}

	private static NetworkInfo activeNetwork(Context context)
	{
		if (context == null)
		{
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try
		{
			return cm == null ? null : cm.getActiveNetworkInfo();
		}
		catch (SecurityException e)
		{
			return null;
		}
	}

	/** True when a network is connected. */
	public static boolean isNetworkConnected(Context context)
	{
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isNetworkAvailable(Context context)
	{
		return isNetworkConnected(context);
	}

	public static boolean isConnected(Context context)
	{
		return isNetworkConnected(context);
	}

	/** True when the connected network is Wi-Fi. */
	public static boolean isWifiConnected(Context context)
	{
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isWifi(Context context)
	{
		return isWifiConnected(context);
	}

	public static boolean isWifiAvailable(Context context)
	{
		return isWifiConnected(context);
	}

	/** The network kind as the download events carry it: true for Wi-Fi, false otherwise. */
	public static boolean getNetworkType(Context context)
	{
		return isWifiConnected(context);
	}
}
