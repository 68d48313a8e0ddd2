package com.welvavan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/** The intent extras each activity's starters pass, for the tests that open activities. */
public final class ActivityExtras
{
	private static final Map<String, Bundle> EXTRAS = new HashMap<>();

	static {
		// put("com.welvavan.ui.x.SomeActivity", bundle("key", value, "key2", value2));
	}

	private ActivityExtras()
	{
	}

	public static Intent intentFor(Context context, String activity)
	{
		Intent intent = new Intent().setClassName(context, activity);
		Bundle extras = EXTRAS.get(activity);
		if (extras != null) {
			intent.putExtras(extras);
		}
		return intent;
	}

	private static void put(String activity, Bundle extras)
	{
		EXTRAS.put(activity, extras);
	}

	private static Bundle bundle(Object... keyValues)
	{
		Bundle b = new Bundle();
		for (int i = 0; i < keyValues.length; i += 2) {
			String key = (String) keyValues[i];
			Object v = keyValues[i + 1];
			if (v instanceof Integer) {
				b.putInt(key, (Integer) v);
			} else if (v instanceof Long) {
				b.putLong(key, (Long) v);
			} else if (v instanceof Boolean) {
				b.putBoolean(key, (Boolean) v);
			} else if (v instanceof android.os.Parcelable) {
				b.putParcelable(key, (android.os.Parcelable) v);
			} else if (v instanceof java.io.Serializable && !(v instanceof String)) {
				b.putSerializable(key, (java.io.Serializable) v);
			} else {
				b.putString(key, (String) v);
			}
		}
		return b;
	}
}
