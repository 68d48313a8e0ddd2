package com.welvavan.module.profile;

import com.welvavan.data.UserBaseInfo;
import com.welvavan.module.BaseMoreInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索用户的结果
 */
public class UserSearchInfo extends BaseMoreInfo
{
	public List<UserBaseInfo> users = new ArrayList<>();
}
