package com.welvavan.module.weixin;

/**
 * 微信 oauth2 换取 access_token 的结果，字段名同微信接口；errcode 为 0 表示成功
 */
public class WXTokenInfo
{
	private String access_token;
	private long expires_in;
	private String refresh_token;
	private String openid;
	private String scope;
	private String unionid;
	private int errcode;
	private String errmsg;

	public String getAccessToken()
	{
		return access_token;
	}

	public String getOpenId()
	{
		return openid;
	}

	public String getUnionId()
	{
		return unionid;
	}

	public int getErrCode()
	{
		return errcode;
	}

	public String getErrMsg()
	{
		return errmsg;
	}
}
