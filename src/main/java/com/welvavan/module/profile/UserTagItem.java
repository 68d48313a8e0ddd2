package com.welvavan.module.profile;

/**
 * 一个用户标签，fid 为所在分组，selected 为 1 表示已选
 */
public class UserTagItem
{
	public long id;
	public int fid;
	public String title;
	public int selected;
}
