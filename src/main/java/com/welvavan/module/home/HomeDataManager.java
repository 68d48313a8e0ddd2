package com.welvavan.module.home;

import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.CommonParams;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.ModuleRequest;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.area.GiftsInfo;
import com.welvavan.wechatgame.WechatGameListInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 旧版资源页（精品、最新、排行、礼包）的数据，以及从网盘下载过的游戏
 */
public class HomeDataManager
{
	private static HomeDataManager instance;

	/** 网盘下载过的游戏：appid → 下载地址（还未取到地址时为空串） */
	private final Map<Long, String> downloadedApps = new ConcurrentHashMap<>();

	public static synchronized HomeDataManager getInstance()
	{
		if (instance == null)
		{
			instance = new HomeDataManager();
		}
		return instance;
	}

	public void addDownloadedApp(long appId)
	{
		if (!downloadedApps.containsKey(appId))
		{
			downloadedApps.put(appId, "");
		}
	}

	public void updateDownloadedApp(long appId, String url)
	{
		downloadedApps.put(appId, url == null ? "" : url);
	}

	/** 精品（553） */
	public void requestResourceInfo(int start, int count)
	{
		requestList(ApiEndpoints.gameTabQualityUrl, 553, start, count);
	}

	/** 最新（537） */
	public void requestResourceList(int start, int count)
	{
		requestList(ApiEndpoints.gameAddedUrl, 537, start, count);
	}

	/** 排行（538） */
	public void requestResourceRank(int start, int count)
	{
		requestList(ApiEndpoints.gameRankUrl, 538, start, count);
	}

	private void requestList(String url, final int message, int start, int count)
	{
		ModuleRequest.send(CommonParams.buildCommonParams().url(url).param("start", String.valueOf(start))
				.param("count", String.valueOf(count)).build(), FineResourceInfo.class,
				info -> EventNotifyCenter.notifyEvent(TopicEvents.class, message, ModuleRequest.succ(info), info));
	}

	/** 刷新页头的推荐菜单（535） */
	public void refreshData()
	{
		ResourceRequester.getInstance().requestGameMenu();
	}

	public void requestResourceHeader()
	{
		ResourceRequester.getInstance().requestGameMenu();
	}

	public void requestExtraData()
	{
		ResourceRequester.getInstance().requestGameMenu();
	}

	/** 礼包列表（556：成功、结果、失败提示） */
	public void requestGiftInfo(Long appId)
	{
		ModuleRequest.send(CommonParams.buildCommonParams().url(ApiEndpoints.giftListUrl)
				.param("app_id", String.valueOf(appId)).build(), GiftsInfo.class, info -> {
					boolean succ = ModuleRequest.succ(info);
					EventNotifyCenter.notifyEvent(TopicEvents.class, 556, succ, info,
							succ ? null : "礼包加载失败，请尝试下拉刷新！");
				});
	}

	/** 微信小游戏推荐（20740：请求标识、列表页、起点、结果） */
	public void requestWechatGameList(final String requestId, final int listPage, final String source, int count)
	{
		ModuleRequest.send(CommonParams.buildCommonParams().url(ApiEndpoints.gameHost + "/wechat/game/list/ANDROID/4.1.6")
				.param("game_type", String.valueOf(listPage)).param("start", source)
				.param("count", String.valueOf(count)).build(), WechatGameListInfo.class,
				info -> EventNotifyCenter.notifyEvent(TopicEvents.class, 20740, requestId, listPage, source, info));
	}
}
