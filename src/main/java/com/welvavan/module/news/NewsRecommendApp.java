package com.welvavan.module.news;

import com.welvavan.module.BaseInfo;
import com.welvavan.module.GameInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯页推荐的游戏
 */
public class NewsRecommendApp extends BaseInfo
{
	public List<GameInfo> gameapps = new ArrayList<>();
}
