package com.welvavan.module.home;

import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.CommonParams;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.ModuleRequest;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.area.SubscribeDetail;
import com.welvavan.module.game.CheckSubscribeInfo;
import com.welvavan.module.game.GameFilterConditionInfo;
import com.welvavan.module.game.ResourceSubscribeList;
import com.welvavan.wechatgame.WechatGameListInfo;
import com.welvavan.wechatgame.WechatGameReportInfo;

/**
 * 资源页的请求：多数交给 GameResourceRequester 和 ResourceRequester，订阅和微信小游戏的在这里发出
 */
public class HomeModule
{
	private static final int SUBSCRIBE_PAGE_SIZE = 20;

	private static HomeModule instance;

	public static synchronized HomeModule getInstance()
	{
		if (instance == null)
		{
			instance = new HomeModule();
		}
		return instance;
	}

	/** 593 */
	public void requestEmulatorCategory()
	{
		GameResourceRequester.getInstance().loadEmulatorCategories();
	}

	/** 594 */
	public void requestEmulatorRecommend(int start, int count)
	{
		GameResourceRequester.getInstance().loadResourceInfo(start, count);
	}

	/** 游戏页的筛选条件（585：requestId、成功、结果、失败提示） */
	public void requestFilterCondition(final String requestId, int resourceType)
	{
		ModuleRequest.send(CommonParams.buildCommonParams().url(ApiEndpoints.gameFilterConditionsUrl)
				.param("online", String.valueOf(resourceType)).build(), GameFilterConditionInfo.class,
				info -> EventNotifyCenter.notifyEvent(TopicEvents.class, 585, requestId, ModuleRequest.succ(info), info,
						info == null ? "访问失败" : null));
	}

	/** 586 */
	public void requestGameList(String requestId, int cateId, int tagId, int order, int resourceType, int start, int count)
	{
		GameResourceRequester.getInstance().loadGameList(requestId, String.valueOf(cateId), String.valueOf(tagId), order,
				resourceType, start, count);
	}

	/** 588 */
	public void requestLatestTools()
	{
		GameResourceRequester.getInstance().loadLatestTools();
	}

	/** 589 */
	public void requestDynamicTools(int toolSetId)
	{
		GameResourceRequester.getInstance().loadDynamicTools(toolSetId);
	}

	/** 590 */
	public void requestRecommendTools(int start, int count)
	{
		GameResourceRequester.getInstance().loadRecommendTools(start, count);
	}

	/** 4614 */
	public void requestResourceToolCategory()
	{
		GameResourceRequester.getInstance().loadToolCategories();
	}

	/** 4613 */
	public void requestResourceToolList(int start, int count)
	{
		GameResourceRequester.getInstance().loadResourceToolList(start, count);
	}

	/** 游戏库首页列表（533） */
	public void requestHomeList(int start, int count)
	{
		ResourceRequester.getInstance().requestResourceRecommend(start, count);
	}

	/** 预约状态（4362） */
	public void checkAppBook(long appId)
	{
		ResourceRequester.getInstance().requestAppBookStatusCheck(appId);
	}

	/** 全部可订阅的资源（1809） */
	public void requestSubscribeList(final int start)
	{
		requestSubscribeList(ApiEndpoints.bookListUrl, 1809, start);
	}

	/** 我订阅的资源（1813） */
	public void requestMySubscribeList(final int start)
	{
		requestSubscribeList(ApiEndpoints.bookListMeUrl, 1813, start);
	}

	private void requestSubscribeList(String url, final int message, final int start)
	{
		ModuleRequest.send(CommonParams.buildCommonParams().url(url).param("start", String.valueOf(start))
				.param("count", String.valueOf(SUBSCRIBE_PAGE_SIZE)).build(), ResourceSubscribeList.class,
				list -> EventNotifyCenter.notifyEvent(TopicEvents.class, message, ModuleRequest.succ(list), list, start));
	}

	/** 订阅详情（1810） */
	public void requestSubscribeDetail(long appId)
	{
		ModuleRequest.send(CommonParams.buildCommonParams().url(ApiEndpoints.bookDetailUrl)
				.param("app_id", String.valueOf(appId)).build(), SubscribeDetail.class,
				detail -> EventNotifyCenter.notifyEvent(TopicEvents.class, 1810, ModuleRequest.succ(detail), detail));
	}

	/** 是否已订阅（1814） */
	public void checkSubscribe(final long appId)
	{
		ModuleRequest.send(CommonParams.buildCommonParams().url(ApiEndpoints.bookStatusUrl)
				.param("app_id", String.valueOf(appId)).build(), CheckSubscribeInfo.class,
				info -> EventNotifyCenter.notifyEvent(TopicEvents.class, 1814, ModuleRequest.succ(info), info, appId));
	}

	/** 订阅，email 可为空（1811） */
	public void subscribe(final long appId, String email)
	{
		ModuleRequest.send(CommonParams.buildCommonParams().url(ApiEndpoints.bookCreateUrl)
				.postParam("app_id", String.valueOf(appId)).postParam("email", email == null ? "" : email).build(),
				SimpleBaseInfo.class,
				info -> EventNotifyCenter.notifyEvent(TopicEvents.class, 1811, ModuleRequest.succ(info), info, appId));
	}

	/** 取消订阅（1812） */
	public void unsubscribe(final long appId)
	{
		ModuleRequest.send(CommonParams.buildCommonParams().url(ApiEndpoints.bookDestroyUrl)
				.postParam("app_id", String.valueOf(appId)).build(), SimpleBaseInfo.class,
				info -> EventNotifyCenter.notifyEvent(TopicEvents.class, 1812, ModuleRequest.succ(info), info, appId));
	}

	/** 微信小游戏列表（20740：类型、起点、结果） */
	public void requestWechatGameList(final int gameType, final String start, int count)
	{
		ModuleRequest.send(CommonParams.buildCommonParams().url(ApiEndpoints.gameHost + "/wechat/game/list/ANDROID/4.1.6")
				.param("game_type", String.valueOf(gameType)).param("start", start)
				.param("count", String.valueOf(count)).build(), WechatGameListInfo.class,
				info -> EventNotifyCenter.notifyEvent(TopicEvents.class, 20740, gameType, start, info));
	}

	/** 微信小游戏的曝光、点击上报 */
	public void reportWechatGame(int reportType, WechatGameReportInfo info)
	{
		ModuleRequest.send(CommonParams.buildCommonParams().url(ApiEndpoints.gameHost + "/wechat/game/report/ANDROID/4.1.6")
				.postParam("report_type", String.valueOf(reportType)).postParam("report_info", JsonUtils.toJson(info))
				.build(), SimpleBaseInfo.class, result -> {});
	}
}
