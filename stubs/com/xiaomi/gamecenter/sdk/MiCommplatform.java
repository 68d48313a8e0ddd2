// Stand-in for the Xiaomi game-center SDK: there is no Xiaomi account service here, so a login
// never signs in and reports failure with no account.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;

public class MiCommplatform
{
	/** The login failed: no Xiaomi account service. */
	public static final int LOGIN_FAILED = -102;

	private static final MiCommplatform INSTANCE = new MiCommplatform();

	private MiCommplatform()
	{
	}

	public static MiCommplatform getInstance()
	{
		return INSTANCE;
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener)
	{
		listener.finishLoginProcess(LOGIN_FAILED, null);
	}
}
