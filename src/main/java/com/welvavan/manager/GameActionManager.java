package com.welvavan.manager;

import com.welvavan.cooperationproducer.data.DSPGameGlobalConfig;
import com.welvavan.cooperationproducer.data.WXMiniGameGlobalConfig;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.logger.Logger;
import com.welvavan.module.GameInfo;
import com.welvavan.module.TopicEvents;

/**
 * Stand-in for the DSP ad exchange and the WeChat mini-game recommendations on the game page: no
 * ad service is reached, so there is no global config, no recommendation is shown and a game-list
 * request answers with no bids (event 20743 with a null list).
 */
public class GameActionManager
{
	private static final String TAG = "GameActionManager";

	private static final GameActionManager INSTANCE = new GameActionManager();

	public static GameActionManager getInstance()
	{
		return INSTANCE;
	}

	public DSPGameGlobalConfig getDspGameGlobalConfig()
	{
		return null;
	}

	public WXMiniGameGlobalConfig getWxMiniGameGlobalConfig()
	{
		return null;
	}

	/** 推荐位需要广告平台的配置 */
	public boolean shouldShowDspRecommend(GameInfo gameInfo)
	{
		return gameInfo != null && getDspGameGlobalConfig() != null;
	}

	public boolean shouldShowWxGameRecommend(GameInfo gameInfo)
	{
		return gameInfo != null && getWxMiniGameGlobalConfig() != null;
	}

	public void requestDspGameList(String requestId, int count)
	{
		EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 20743, requestId, null);
	}

	public void reportClick(String clickUrl)
	{
		Logger.i(TAG, "dsp click not reported " + clickUrl);
	}
}
