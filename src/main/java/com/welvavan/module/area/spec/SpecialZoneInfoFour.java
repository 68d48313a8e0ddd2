package com.welvavan.module.area.spec;

import com.welvavan.module.BaseInfo;

/**
 * 专区第四种样式的数据
 */
public class SpecialZoneInfoFour extends BaseInfo
{
	public static class SpecialZoneInfoSubItemFour
	{
		public String title;
		public String url;
	}
}
