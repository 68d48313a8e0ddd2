package com.welvavan.module.news;

import com.welvavan.module.BaseMoreInfo;

import java.util.ArrayList;

/**
 * 资讯列表
 */
public class NewsResult extends BaseMoreInfo
{
	public ArrayList<News> list = new ArrayList<>();
}
