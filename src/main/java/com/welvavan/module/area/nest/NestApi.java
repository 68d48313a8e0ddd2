package com.welvavan.module.area.nest;

import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.CommonParams;
import com.welvavan.module.ModuleRequest;
import com.welvavan.module.TopicEvents;

/**
 * 专题窝的内容，从打开它的地址取：第一种样式为 526，第二种为 528，结果为 NestData（请求失败时为一个未成功的空结果）
 */
public class NestApi
{
	private static final NestApi INSTANCE = new NestApi();

	public static NestApi getInstance()
	{
		return INSTANCE;
	}

	public void requestNestOne(int nestId, int start, int count, String openUri)
	{
		request(526, nestId, start, count, openUri);
	}

	public void requestNestTwo(int nestId, int start, int count, String openUri)
	{
		request(528, nestId, start, count, openUri);
	}

	private void request(final int message, int nestId, int start, int count, String openUri)
	{
		ModuleRequest.send(CommonParams.buildCommonParams().url(openUri).param("id", String.valueOf(nestId))
				.param("start", String.valueOf(start)).param("count", String.valueOf(count)).build(), NestData.class,
				data -> EventNotifyCenter.notifyEvent(TopicEvents.class, message, data != null ? data : new NestData()));
	}
}
