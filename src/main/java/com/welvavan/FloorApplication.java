/*
 * Extends the base application so that, right after the base context is attached, BuildConfig's
 * build identifiers are recorded in BuildInfo.
 */
package com.welvavan;

import android.content.Context;

import com.briveno.BuildConfig;

public class FloorApplication extends HTApplication
{
	@Override
	protected void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);
		com.welvavan.build.BuildInfo.init(BuildConfig.APPLICATION_ID, BuildConfig.FLAVOR, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE, BuildConfig.DEBUG);
	}
}
