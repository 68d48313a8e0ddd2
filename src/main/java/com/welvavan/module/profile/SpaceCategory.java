package com.welvavan.module.profile;

/**
 * 空间样式的一个分类
 */
public class SpaceCategory
{
	public long id;
	public String typeName;
}
