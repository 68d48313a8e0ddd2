package com.welvavan.module.news;

import com.welvavan.module.BaseInfo;
import com.welvavan.module.GameInfo;

/**
 * 资讯关联的游戏
 */
public class NewsDetailResult extends BaseInfo
{
	public Result result;

	public static class Result
	{
		public GameInfo app;
	}
}
