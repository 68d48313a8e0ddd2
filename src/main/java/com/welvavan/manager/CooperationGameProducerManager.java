package com.welvavan.manager;

import com.welvavan.cooperationproducer.data.DSPGameGlobalConfig;

/**
 * 搜索结果里的合作厂商（DSP）游戏：配置和点击上报都交给 GameActionManager
 */
public class CooperationGameProducerManager
{
	private static final CooperationGameProducerManager INSTANCE = new CooperationGameProducerManager();

	public static CooperationGameProducerManager getInstance()
	{
		return INSTANCE;
	}

	public DSPGameGlobalConfig getGlobalConfig()
	{
		return GameActionManager.getInstance().getDspGameGlobalConfig();
	}

	public void reportUrl(String clickUrl)
	{
		GameActionManager.getInstance().reportClick(clickUrl);
	}
}
