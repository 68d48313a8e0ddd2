package com.welvavan;

import android.os.Build;
import android.provider.Settings;

import com.briveno.BuildConfig;
import com.welvavan.framework.AppConfig;
import com.welvavan.pref.ConfigPrefs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Build-wide settings and small day records kept in the config preferences.
 */
public class GlobalConfig
{
	/**
	 * 1 for the floor product, 2 for the tool product: picks the WeChat and push keys and is sent
	 * as app_type.
	 */
	public static final int flavor = BuildConfig.FLAVOR.startsWith("tool_") ? 2 : 1;
	public static final int FLAVOR = flavor;

	private static final String PREFIX_RECORD_DAY = "GLOBAL_RECORD_DAY_";
	private static final String KEY_ICON_CREATED = "GLOBAL_LAUNCHER_ICON_CREATED";

	private static String today()
	{
		return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
	}

	/**
	 * Marks today as done for key.
	 */
	public static void recordDay(String key)
	{
		ConfigPrefs.getInstance().putString(PREFIX_RECORD_DAY + key, today());
	}

	/**
	 * True when recordDay(key) ran today.
	 */
	public static boolean isRecordedToday(String key)
	{
		return today().equals(ConfigPrefs.getInstance().getString(PREFIX_RECORD_DAY + key, ""));
	}

	/**
	 * Whether the app may draw floating windows over other apps.
	 */
	public static boolean isFloatOk()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		return Settings.canDrawOverlays(AppConfig.getInstance().getAppContext());
	}

	/**
	 * Whether the launcher shortcut was already made: the first call answers false and records it as made, later
	 * calls answer true (HomeActivity.showSplashIfNeeded makes the shortcut on false).
	 */
	public static boolean shouldCreateIcon()
	{
		if (ConfigPrefs.getInstance().getBoolean(KEY_ICON_CREATED, false)) {
			return true;
		}
		ConfigPrefs.getInstance().putBoolean(KEY_ICON_CREATED, true);
		return false;
	}
}
