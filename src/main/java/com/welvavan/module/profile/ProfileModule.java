package com.welvavan.module.profile;

/**
 * 举报用户头像，结果为 600
 */
public class ProfileModule
{
	private static final String TAG = "ProfileModule";

	private static final ProfileModule INSTANCE = new ProfileModule();

	public static ProfileModule getInstance()
	{
		return INSTANCE;
	}

	public void reportAvatar(long userId)
	{
		ProfileApi.getInstance().reportUser(TAG, userId);
	}
}
