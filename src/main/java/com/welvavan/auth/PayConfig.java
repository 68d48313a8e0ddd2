package com.welvavan.auth;

import com.welvavan.module.account.AuthInfo;

/**
 * What a payment of an H5 game is made with: the key the game was authorized with by AuthManager
 * and its length. A game not authorized yet has none, and the pay screen then asks to log in.
 */
public class PayConfig
{
	private final String key;

	private PayConfig(String key)
	{
		this.key = key;
	}

	public static PayConfig of(int apkId)
	{
		AuthInfo auth = AuthManager.getInstance().getAuthInfo(apkId);
		return new PayConfig(auth == null ? null : auth.tmp_key);
	}

	public String getAppId()
	{
		return key;
	}

	public int getPayType()
	{
		return key == null ? 0 : key.length();
	}
}
