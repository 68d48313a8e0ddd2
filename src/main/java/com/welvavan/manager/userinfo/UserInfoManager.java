package com.welvavan.manager.userinfo;

import com.welvavan.data.UserManager;
import com.welvavan.data.profile.safecenter.AccountSecurityInfo;
import com.welvavan.usercenter.UserDataManager;

/**
 * 当前用户的登录 token 和账号安全信息
 */
public class UserInfoManager
{
	private static final UserInfoManager INSTANCE = new UserInfoManager();

	public static UserInfoManager getInstance()
	{
		return INSTANCE;
	}

	/** 未登录时为 null */
	public String getToken()
	{
		return UserManager.getInstance().isLogin() ? UserManager.getInstance().getToken() : null;
	}

	/** 尚未取到时返回 null，并开始请求 */
	public AccountSecurityInfo getSecurityInfo()
	{
		return UserDataManager.getInstance().getAccountSecurityInfo();
	}
}
