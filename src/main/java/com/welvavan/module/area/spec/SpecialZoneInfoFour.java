package com.welvavan.module.area.spec;

import com.welvavan.module.BaseInfo;

/**
 * 专区第四种样式的数据
 */
public class SpecialZoneInfoFour extends BaseInfo
{
	/** 专区的文章：标题与地址 */
	public java.util.List<SpecialZoneInfoSubItemFour> list = new java.util.ArrayList<>();

	public static class SpecialZoneInfoSubItemFour
	{
		public String title;
		public String url;
	}
}
