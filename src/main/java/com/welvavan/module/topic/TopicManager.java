package com.welvavan.module.topic;

import android.app.Activity;

import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.CommonParams;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.ModuleRequest;
import com.welvavan.module.TopicEvents;

/**
 * 旧版版块页：帖子列表（601：成功、起始位置、列表、版块 id、标签 id）和发帖权限（648：结果、tag、next）
 */
public class TopicManager
{
	private static final TopicManager INSTANCE = new TopicManager();

	public static TopicManager getInstance()
	{
		return INSTANCE;
	}

	/** next 为 false 时只刷新权限，界面不再据此打开发帖页 */
	public void requestCreatePower(Activity activity, long catId, final String tag, final boolean next)
	{
		ModuleRequest.send(CommonParams.buildCommonParams().url(ApiEndpoints.createPowerUrl)
				.param("cat_id", String.valueOf(catId)).build(), TopicPowerInfo.class,
				info -> EventNotifyCenter.notifyEvent(TopicEvents.class, 648, info, tag, next));
	}

	public void requestTopicList(final long catId, final long tagId, int order, final String start, int count)
	{
		ModuleRequest.send(CommonParams.buildCommonParams().url(ApiEndpoints.postListUrl)
				.param("cat_id", String.valueOf(catId)).param("tag_id", String.valueOf(tagId))
				.param("sort_by", String.valueOf(order)).param("start", start).param("count", String.valueOf(count))
				.build(), TopicList.class, list -> EventNotifyCenter.notifyEvent(TopicEvents.class, 601,
				ModuleRequest.succ(list), start, list, catId, tagId));
	}
}
