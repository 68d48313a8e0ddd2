package com.welvavan.framework.base.utils;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;

public class DeviceChecker
{
	private DeviceChecker()
	{
	}

	/**
	 * Whether this device lets an app switch its Wi-Fi hotspot on: only systems before Android 8
	 * that still have WifiManager.setWifiApEnabled.
	 */
	public static boolean isDeviceSupported()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			return false;
		}
		try
		{
			WifiManager.class.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			return true;
		}
		catch (NoSuchMethodException e)
		{
			return false;
		}
	}
}
