// Stand-in for the OpenUDID library: a device id kept in the app's preferences, made once from
// ANDROID_ID (or 64 random bits when there is none). sync() makes or reads it at once.
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.security.SecureRandom;

public class OpenUDIDManager
{
	private static final String PREFS_NAME = "openudid_prefs";
	private static final String PREF_KEY = "openudid";

	private static volatile String sOpenUDID;

	private OpenUDIDManager()
	{
	}

	public static synchronized void sync(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String id = prefs.getString(PREF_KEY, null);
		if (TextUtils.isEmpty(id))
		{
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (TextUtils.isEmpty(id) || id.length() < 15)
			{
				id = Long.toHexString(new SecureRandom().nextLong());
			}
			prefs.edit().putString(PREF_KEY, id).apply();
		}
		sOpenUDID = id;
	}

	public static boolean isOpenUDIDAvailable()
	{
		return true;
	}

	public static boolean isInitialized()
	{
		return sOpenUDID != null;
	}

	public static String getOpenUDID()
	{
		return sOpenUDID;
	}
}
