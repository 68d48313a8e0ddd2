package com.welvavan.framework.base.utils;

import android.content.Context;
import android.os.Build;

public class AppUtils
{
	private AppUtils()
	{
	}

	public static boolean isInstalled(Context context, String packageName)
	{
		return AndroidApkPackage.isInstalled(context, packageName);
	}

	/** True when the package is installed with a version lower than versionCode. */
	public static boolean hasUpdate(Context context, String packageName, int versionCode)
	{
		return AndroidApkPackage.needsUpdate(context, packageName, versionCode);
	}

	/** Decoded bitmaps can be reused through BitmapFactory.Options.inBitmap from API 11 on. */
	public static boolean isBitmapReuseSupported()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
