package com.welvavan.framework.base.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.welvavan.framework.AppConfig;

import java.util.UUID;

/**
 * The clipboard, and what identifies this device to the server: a random id made on first use
 * and kept in the app's preferences, and the system's model and version names.
 */
public class ClipboardUtils
{
	private static final String PREFS = "device";
	private static final String KEY_DEVICE_ID = "device_id";
	private static String sDeviceId;

	private ClipboardUtils()
	{
	}

	private static Context context()
	{
		return AppConfig.getInstance().getAppContext();
	}

	// ---- clipboard ----

	public static void copyText(CharSequence text)
	{
		Context context = context();
		ClipboardManager cm = context == null ? null : (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm != null && text != null)
		{
			cm.setPrimaryClip(ClipData.newPlainText(null, text));
		}
	}

	public static void copyToClipboard(CharSequence text)
	{
		copyText(text);
	}

	public static void copy(CharSequence text)
	{
		copyText(text);
	}

	// ---- device ----

	/** This install's device id (a UUID without dashes), made once and kept. */
	public static synchronized String getDeviceId()
	{
		if (sDeviceId == null)
		{
			Context context = context();
			if (context == null)
			{
				return "";
			}
			SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			String id = sp.getString(KEY_DEVICE_ID, null);
			if (id == null || id.isEmpty())
			{
				id = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString(KEY_DEVICE_ID, id).apply();
			}
			sDeviceId = id;
		}
		return sDeviceId;
	}

	public static String getDeviceCode()
	{
		return getDeviceId();
	}

	public static String getLocalDeviceId()
	{
		return getDeviceId();
	}

	public static String getModel()
	{
		return Build.MODEL == null ? "" : Build.MODEL;
	}

	public static String getManufacturer()
	{
		return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
	}

	/** The Android version name, e.g. "14". */
	public static String getVersion()
	{
		return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
	}

	/** Brand and model, e.g. "Xiaomi_M2012K11AC". */
	public static String getPhoneBrandType()
	{
		return Build.BRAND + "_" + getModel();
	}
}
