package com.welvavan.module.news;

import com.welvavan.module.BaseInfo;

/**
 * 是否已收藏该资讯，favorite 为 1 表示已收藏
 */
public class CheckNewsLikeInfo extends BaseInfo
{
	public int favorite;

	public boolean isFavorite()
	{
		return favorite == 1;
	}
}
