package com.welvavan.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.welvavan.framework.base.utils.Toasts;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions, above all shared-storage read/write. A request first shows its reason to
 * the user, then asks the system; the answer comes to the activity's
 * onRequestPermissionsResult with the given request code.
 */
public class AppStorageUtils
{
	private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE};

	private AppStorageUtils()
	{
	}

	public static String[] getDeniedPermissions(Context context, String[] permissions)
	{
		List<String> denied = new ArrayList<>();
		for (String p : permissions)
		{
			if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED)
			{
				denied.add(p);
			}
		}
		return denied.toArray(new String[0]);
	}

	public static boolean hasStoragePermission(Context context)
	{
		return getDeniedPermissions(context, STORAGE).length == 0;
	}

	public static boolean hasReadWritePermission(Context context)
	{
		return hasStoragePermission(context);
	}

	public static boolean hasWritePermission(Context context)
	{
		return hasStoragePermission(context);
	}

	/** Shared storage is mounted and this app may read and write it. */
	public static boolean isStorageAvailable(Context context)
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && hasStoragePermission(context);
	}

	public static void requestPermissions(Activity activity, String reason, String[] permissions, int requestCode)
	{
		if (reason != null && !reason.isEmpty())
		{
			Toasts.makeText(activity, reason, Toast.LENGTH_LONG).show();
		}
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}

	public static void requestStoragePermission(Activity activity, String reason, int requestCode)
	{
		requestPermissions(activity, reason, STORAGE, requestCode);
	}

	public static void requestReadWritePermission(Activity activity, String reason, int requestCode)
	{
		requestPermissions(activity, reason, STORAGE, requestCode);
	}

	public static void requestPermission(Activity activity, String reason, int requestCode)
	{
		requestPermissions(activity, reason, STORAGE, requestCode);
	}

	/** Tells the user storage cannot be used; duration is a Toast length. */
	public static void showTip(Context context, String tip, int duration)
	{
		Toasts.makeText(context, tip, duration).show();
	}

	public static void showMessage(Context context, String tip, int duration)
	{
		showTip(context, tip, duration);
	}

	public static void showStorageToast(Context context, String tip, int duration)
	{
		showTip(context, tip, duration);
	}
}
