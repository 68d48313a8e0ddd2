package com.welvavan.module.profile;

import com.welvavan.module.BaseInfo;

/**
 * 免费改昵称的剩余次数
 */
public class NickChangeNumInfo extends BaseInfo
{
	public int num;

	/** 还可以免费修改 */
	public boolean isFree()
	{
		return num > 0;
	}
}
