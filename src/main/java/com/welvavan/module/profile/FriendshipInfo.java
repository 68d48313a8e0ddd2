package com.welvavan.module.profile;

import com.welvavan.data.UserBaseInfo;

/**
 * 关注列表的一项：用户和关注关系
 */
public class FriendshipInfo
{
	public UserBaseInfo user;
	/** 关注关系 */
	public int friendship;
}
