package com.welvavan.module.news;

import com.welvavan.module.BaseInfo;

/**
 * 资讯分享地址
 */
public class NewsShareAddress extends BaseInfo
{
	public String address;
}
