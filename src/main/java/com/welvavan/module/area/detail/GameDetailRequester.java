package com.welvavan.module.area.detail;

import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.CommonParams;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.ModuleRequest;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.area.AreaInfo;
import com.welvavan.module.game.CheckGameLikeInfo;

/**
 * 旧版游戏详情页：详情（532：成功、AreaInfo），收藏状态（536）和收藏、取消收藏（583），后两者为（成功、是否收藏、提示）
 */
public class GameDetailRequester
{
	private static final GameDetailRequester INSTANCE = new GameDetailRequester();

	public static GameDetailRequester getInstance()
	{
		return INSTANCE;
	}

	public void requestGameDetail(long appId)
	{
		ModuleRequest.send(CommonParams.buildCommonParams().url(ApiEndpoints.gameDetailUrl)
				.param("app_id", String.valueOf(appId)).build(), AreaInfo.class, info -> EventNotifyCenter
				.notifyEvent(TopicEvents.class, 532, ModuleRequest.succ(info) && info.gameinfo != null, info));
	}

	public void checkGameLike(long appId)
	{
		ModuleRequest.send(CommonParams.buildCommonParams().url(ApiEndpoints.gameFavoriteCheckUrl)
				.param("app_id", String.valueOf(appId)).build(), CheckGameLikeInfo.class, info -> {
					boolean succ = ModuleRequest.succ(info);
					EventNotifyCenter.notifyEvent(TopicEvents.class, 536, succ, succ && info.isFavorite(),
							succ ? null : info == null ? "访问失败" : info.msg);
				});
	}

	public void requestLikeGame(long appId, final boolean like)
	{
		String url = like ? ApiEndpoints.gameFavoriteCreateUrl : ApiEndpoints.gameFavoriteDestroyUrl;
		ModuleRequest.send(CommonParams.buildCommonParams().url(url).param("app_id", String.valueOf(appId)).build(),
				SimpleBaseInfo.class, info -> {
					boolean succ = ModuleRequest.succ(info);
					EventNotifyCenter.notifyEvent(TopicEvents.class, 583, succ, like,
							succ ? null : info == null ? "访问错误" : info.msg);
				});
	}
}
