package com.welvavan.share.util;

import android.content.Context;

import com.welvavan.framework.base.utils.prefs.BasePreferences;
import com.welvavan.share.RapidShareApplication;

/**
 * The Wi-Fi share's own preferences (nick, icon, transfer totals, throttle times...).
 */
public class ShareSettings extends BasePreferences
{
	private static ShareSettings instance;

	private ShareSettings(Context context)
	{
		super(context, "share_settings", Context.MODE_PRIVATE);
	}

	public static synchronized ShareSettings getInstance()
	{
		if (instance == null)
		{
			instance = new ShareSettings(RapidShareApplication.getInstance().getContext());
		}
		return instance;
	}
}
