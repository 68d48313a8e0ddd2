package com.welvavan.module.area.detail;

import android.content.Context;

import com.welvavan.data.game.GameCommentInfo;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.CommonParams;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.ModuleRequest;
import com.welvavan.module.TopicEvents;

/**
 * 游戏评论列表页的请求：列表（674：tag、排序、结果、起始位置），点赞（677）和删除（676）交给 GameDetailModule
 */
public class GameDetailApi
{
	private static final GameDetailApi INSTANCE = new GameDetailApi();

	public static GameDetailApi getInstance()
	{
		return INSTANCE;
	}

	public void requestCommentList(final String tag, long appId, final int orderType, final int start, int count)
	{
		ModuleRequest.send(CommonParams.buildCommonParams().url(ApiEndpoints.gameCommentListUrl)
				.param("app_id", String.valueOf(appId)).param("order_type", String.valueOf(orderType))
				.param("start", String.valueOf(start)).param("count", String.valueOf(count)).build(),
				GameCommentInfo.class,
				info -> EventNotifyCenter.notifyEvent(TopicEvents.class, 674, tag, orderType, info, start));
	}

	public void praiseComment(Context context, String tag, long commentId, int commentState)
	{
		GameDetailModule.getInstance().requestCommentPraise(context, tag, commentId, commentState);
	}

	public void deleteComment(String tag, long commentId, int commentState)
	{
		GameDetailModule.getInstance().requestCommentDelete(tag, commentId, commentState);
	}
}
