package com.welvavan.login;

import android.os.SystemClock;

import com.welvavan.data.UserManager;
import com.welvavan.module.account.AccountModule;

/**
 * Checks that the login of the user is still valid when screens come back, at most once every
 * CHECK_INTERVAL_MS; an expired login is handled by the token check's answer (event 779).
 */
public class LoginChecker
{
	private static final long CHECK_INTERVAL_MS = 30 * 60 * 1000L;

	private static final LoginChecker instance = new LoginChecker();

	private long lastCheck = 0;

	public static LoginChecker getInstance()
	{
		return instance;
	}

	public synchronized void refreshSession()
	{
		if (!UserManager.getInstance().isLogin()) {
			return;
		}
		long now = SystemClock.elapsedRealtime();
		if (lastCheck != 0 && now - lastCheck < CHECK_INTERVAL_MS) {
			return;
		}
		lastCheck = now;
		AccountModule.getInstance().checkLoginExpire();
	}
}
