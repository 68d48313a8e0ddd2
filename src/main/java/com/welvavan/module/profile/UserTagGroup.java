package com.welvavan.module.profile;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组用户标签
 */
public class UserTagGroup
{
	public int fid;
	public String title;
	public List<UserTagItem> userTagInfos = new ArrayList<>();
}
