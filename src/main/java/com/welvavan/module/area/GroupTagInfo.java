package com.welvavan.module.area;

/**
 * 下载列表的分组标题（如“进行中”“已完成”）
 */
public class GroupTagInfo
{
	private final String type;

	public GroupTagInfo(String type)
	{
		this.type = type;
	}

	public String getType()
	{
		return type;
	}
}
