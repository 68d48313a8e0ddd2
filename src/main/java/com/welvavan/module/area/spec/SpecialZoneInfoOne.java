package com.welvavan.module.area.spec;

import com.welvavan.module.BaseInfo;

/**
 * 专区第一种样式的数据
 */
public class SpecialZoneInfoOne extends BaseInfo
{
	public static class SpecialZoneInfoSubItemOne
	{
		public String title;
		public String iconUrl;
	}
}
