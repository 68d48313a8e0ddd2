package com.welvavan.module;

import com.welvavan.data.JsonParcels;

/**
 * 可订阅资源的详情：游戏信息加上封面图
 */
public class SubscribeResourceInfo extends GameInfo
{
	public String coverImage;

	public static final Creator<SubscribeResourceInfo> CREATOR = JsonParcels.creator(SubscribeResourceInfo.class);
}
