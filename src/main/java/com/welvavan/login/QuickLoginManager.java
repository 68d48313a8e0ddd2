package com.welvavan.login;

import android.content.Context;

import com.welvavan.ActivityLauncher;

/**
 * One-click login with the phone number of the SIM. It needs the carrier's sign-in service, which
 * this build does not have, so it is never available whatever the server switch (event 4621)
 * says, and a start falls back to the login page.
 */
public class QuickLoginManager
{
	private static final QuickLoginManager instance = new QuickLoginManager();

	public static QuickLoginManager getInstance()
	{
		return instance;
	}

	public boolean isQuickLoginAvailable()
	{
		return false;
	}

	public void startQuickLogin(Context context)
	{
		ActivityLauncher.openLoginAuto(context);
	}
}
