package com.welvavan.module.profile;

import com.welvavan.module.BaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部用户标签，按组
 */
public class UserTagInfo extends BaseInfo
{
	public List<UserTagGroup> list = new ArrayList<>();
}
