package com.welvavan.framework.base.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to one SharedPreferences file. Writes are applied asynchronously.
 */
public class BasePreferences
{
	private final SharedPreferences preferences;

	public BasePreferences(Context context, String name, int mode)
	{
		preferences = context.getSharedPreferences(name, mode);
	}

	public boolean contains(String key)
	{
		return preferences.contains(key);
	}

	/** The stored string, "" when there is none. */
	public String getString(String key)
	{
		return preferences.getString(key, "");
	}

	public String getString(String key, String defValue)
	{
		return preferences.getString(key, defValue);
	}

	public void putString(String key, String value)
	{
		preferences.edit().putString(key, value).apply();
	}

	public boolean getBoolean(String key, boolean defValue)
	{
		return preferences.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value)
	{
		preferences.edit().putBoolean(key, value).apply();
	}

	public int getInt(String key, int defValue)
	{
		return preferences.getInt(key, defValue);
	}

	public void putInt(String key, int value)
	{
		preferences.edit().putInt(key, value).apply();
	}

	public long getLong(String key, long defValue)
	{
		return preferences.getLong(key, defValue);
	}

	public void putLong(String key, long value)
	{
		preferences.edit().putLong(key, value).apply();
	}

	public void remove(String key)
	{
		preferences.edit().remove(key).apply();
	}
}
