// Stand-in for QQ Connect's Tencent entry point. The QQ app and QQ's servers are not reachable
// here, so it never signs in or shares by itself: login, shareToQQ and shareToQzone report an error to their
// listener, and no QQ result ever arrives for onActivityResultData. A session is valid only with a
// token and open id the app has set itself, until the token expires.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent
{
	private static final int ERROR_UNAVAILABLE = -1;

	private final String mAppId;
	private String mAccessToken;
	private String mOpenId;
	private long mExpiresAt;

	private Tencent(String appId)
	{
		mAppId = appId;
	}

	public static Tencent createInstance(String appId, Context context)
	{
		return new Tencent(appId);
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener)
	{
		return false;
	}

	public void login(Activity activity, String scope, IUiListener listener)
	{
		listener.onError(new UiError(ERROR_UNAVAILABLE, "QQ登录不可用", "QQ is not available (app id " + mAppId + ")"));
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener)
	{
		listener.onError(new UiError(ERROR_UNAVAILABLE, "QQ分享不可用", "QQ is not available (app id " + mAppId + ")"));
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener)
	{
		listener.onError(new UiError(ERROR_UNAVAILABLE, "QQ空间分享不可用", "QQ is not available (app id " + mAppId + ")"));
	}

	public void logout(Context context)
	{
		mAccessToken = null;
		mOpenId = null;
		mExpiresAt = 0;
	}

	public boolean isSessionValid()
	{
		return mAccessToken != null && mOpenId != null && System.currentTimeMillis() < mExpiresAt;
	}

	/** expiresIn: seconds from now, as QQ sends it. */
	public void setAccessToken(String accessToken, String expiresIn)
	{
		mAccessToken = accessToken;
		try
		{
			mExpiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
		}
		catch (NumberFormatException e)
		{
			mExpiresAt = 0;
		}
	}

	public void setOpenId(String openId)
	{
		mOpenId = openId;
	}
}
