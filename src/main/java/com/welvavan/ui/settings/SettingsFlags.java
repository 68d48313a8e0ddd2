/*
 * Static settings switches: one always returns true, and the image lab needs both a debuggable
 * build and the developer preference image_lab, which defaults to false.
 */
package com.welvavan.ui.settings;

import com.welvavan.framework.AppConfig;
import com.welvavan.framework.DeveloperPref;

public class SettingsFlags
{

	private static final boolean ENABLED = true;

	public static boolean isAlwaysSupported()
	{
		return ENABLED;
	}

	public static boolean isImageLabEnabled()
	{
		return AppConfig.getInstance().isDebuggable() && 
				DeveloperPref.getInstance().getBoolean("image_lab", false);		
	}
}
