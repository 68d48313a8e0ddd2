package com.welvavan.auth;

import android.util.SparseArray;

import com.welvavan.data.profile.ProfileInfo;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.CommonParams;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.ModuleRequest;
import com.welvavan.module.account.AuthInfo;

/**
 * Signs H5 games (by apk id) in with the user's account: the temporary key of the account is
 * exchanged for the game's authorization, and the user's profile is fetched for the game. Results
 * are sent on {@link AuthEvent}.
 */
public class AuthManager
{
	private static final AuthManager instance = new AuthManager();

	private final SparseArray<AuthInfo> auths = new SparseArray<>();
	private final SparseArray<ProfileInfo> profiles = new SparseArray<>();

	public static AuthManager getInstance()
	{
		return instance;
	}

	public synchronized AuthInfo getAuthInfo(int apkId)
	{
		return auths.get(apkId);
	}

	/**
	 * Exchanges the account's temporary key (uid, key) for the authorization of game apkId.
	 */
	public void authorize(String uid, String tmpKey, final int apkId)
	{
		ModuleRequest.send(CommonParams.buildCommonParams().url(ApiEndpoints.tmpKeyLoginUrl)
				.postParam("uuid", uid).postParam("tmp_key", tmpKey).postParam("apk_id", String.valueOf(apkId))
				.build(), AuthInfo.class, new ModuleRequest.Callback<AuthInfo>()
		{
			@Override
			public void onResult(AuthInfo info)
			{
				LoginCode code;
				if (info == null) {
					code = LoginCode.clientError("授权失败，网络问题");
				} else if (!info.isSucc()) {
					code = LoginCode.serverError(info.msg);
				} else {
					synchronized (AuthManager.this) {
						auths.put(apkId, info);
					}
					code = LoginCode.success();
				}
				EventNotifyCenter.notifyEventUiThread(AuthEvent.class, AuthEvent.AUTH, code);
			}
		});
	}

	/**
	 * The profile known for game apkId; with refresh (or none known) it is fetched again and sent
	 * on AuthEvent.PROFILE. Null until a game is authorized.
	 */
	public synchronized ProfileInfo getProfile(final int apkId, boolean refresh)
	{
		AuthInfo auth = auths.get(apkId);
		ProfileInfo profile = profiles.get(apkId);
		if (auth != null && (refresh || profile == null)) {
			ModuleRequest.send(CommonParams.buildCommonParams().url(ApiEndpoints.sdkAccountProfileUrl)
					.param("apk_id", String.valueOf(apkId)).param("tmp_key", auth.tmp_key).build(),
					ProfileInfo.class, new ModuleRequest.Callback<ProfileInfo>()
			{
				@Override
				public void onResult(ProfileInfo info)
				{
					if (info != null) {
						synchronized (AuthManager.this) {
							profiles.put(apkId, info);
						}
					}
					EventNotifyCenter.notifyEventUiThread(AuthEvent.class, AuthEvent.PROFILE, info != null, info);
				}
			});
		}
		return profile;
	}

	/**
	 * The game closed: its authorization and profile are dropped.
	 */
	public synchronized void release(int apkId)
	{
		auths.remove(apkId);
		profiles.remove(apkId);
	}
}
