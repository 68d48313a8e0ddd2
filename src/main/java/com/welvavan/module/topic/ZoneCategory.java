package com.welvavan.module.topic;

import com.welvavan.module.BaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 版块分类列表
 */
public class ZoneCategory extends BaseInfo
{
	/** 分区：id（请求分区内容时用）与名称 */
	public List<Zone> categories = new ArrayList<>();

	public static class Zone
	{
		public int id;
		public String title;
	}
}
