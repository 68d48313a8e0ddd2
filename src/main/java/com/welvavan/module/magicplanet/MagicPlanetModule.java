package com.welvavan.module.magicplanet;

import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.CommonParams;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.ModuleRequest;
import com.welvavan.module.TopicEvents;

/**
 * 魔法星球：聊天机器人列表（16640）和打开机器人 H5 页用的授权码（16641），都为（成功、结果）
 */
public class MagicPlanetModule
{
	private static final MagicPlanetModule INSTANCE = new MagicPlanetModule();

	public static MagicPlanetModule getInstance()
	{
		return INSTANCE;
	}

	public void requestChatBotList()
	{
		ModuleRequest.send(CommonParams.buildCommonParams().url(ApiEndpoints.chatListUrl).build(), ChatBotListBean.class,
				bean -> EventNotifyCenter.notifyEvent(TopicEvents.class, 16640, ModuleRequest.succ(bean), bean));
	}

	public void requestChatBotH5OauthCode()
	{
		ModuleRequest.send(CommonParams.buildCommonParams().url(ApiEndpoints.oauthCodeUrl).build(),
				ChatBotH5OauthCodeBean.class,
				bean -> EventNotifyCenter.notifyEvent(TopicEvents.class, 16641, ModuleRequest.succ(bean), bean));
	}
}
