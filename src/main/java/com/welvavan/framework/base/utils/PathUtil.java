package com.welvavan.framework.base.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Paths on the shared (external) storage: its root, and its Android/obb and Android/data
 * folders. Paths carry no trailing separator.
 */
public class PathUtil
{
	private PathUtil()
	{
	}

	public static String getStorageRoot(Context context)
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String getSdcardRoot(Context context)
	{
		return getStorageRoot(context);
	}

	public static String getExternalStoragePath(Context context)
	{
		return getStorageRoot(context);
	}

	public static String getInternalStoragePath(Context context)
	{
		return getStorageRoot(context);
	}

	public static String getRootPath(Context context)
	{
		return getStorageRoot(context);
	}

	public static String getStorageDir(Context context)
	{
		return getStorageRoot(context);
	}

	public static String getObbPath()
	{
		return getStorageRoot(null) + File.separator + "Android" + File.separator + "obb";
	}

	public static String getDataPath()
	{
		return getStorageRoot(null) + File.separator + "Android" + File.separator + "data";
	}
}
