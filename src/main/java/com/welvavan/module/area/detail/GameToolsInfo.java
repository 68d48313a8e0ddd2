package com.welvavan.module.area.detail;

import com.welvavan.module.BaseInfo;

import java.util.ArrayList;

/**
 * 专区的游戏工具列表
 */
public class GameToolsInfo extends BaseInfo
{
	public ArrayList<GameToolsItemInfo> data;

	public static class GameToolsItemInfo
	{
		public String title;
		public String desc;
		public String iconUrl;
	}
}
