package com.welvavan.utils;

import com.welvavan.data.UserManager;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.topic.TopicPowerInfo;
import com.welvavan.pref.ConfigPrefs;

import java.util.HashMap;
import java.util.Map;

/**
 * The last posting-power reply (event 648) of each user, so a board can open its editor at once
 * while the power is checked again; and whether the forum guide is still to be shown.
 */
public class TopicPowerManager
{
	private static final String KEY_SHOW_FORUM_GUIDE = "show_forum_guide";
	private static TopicPowerManager instance;

	private final Map<Long, TopicPowerInfo> powerInfos = new HashMap<>();

	private final CallbackHandler handler = new CallbackHandler()
	{
		@EventNotifyCenter.MessageHandler(message = 648)
		public void onRecvCreatePower(TopicPowerInfo info, String tag, boolean next)
		{
			if (info != null && info.isSucc())
			{
				synchronized (TopicPowerManager.this)
				{
					powerInfos.put(UserManager.getInstance().getUserid(), info);
				}
			}
		}
	};

	private TopicPowerManager()
	{
		EventNotifyCenter.add(TopicEvents.class, handler);
	}

	public static synchronized TopicPowerManager getInstance()
	{
		if (instance == null)
		{
			instance = new TopicPowerManager();
		}
		return instance;
	}

	/** The last successful power reply for this user, null before the first. */
	public synchronized TopicPowerInfo getCreatePowerInfo(long userId)
	{
		return powerInfos.get(userId);
	}

	/** True until setShowForumGuide(false) has been saved. */
	public boolean isShowForumGuide()
	{
		return ConfigPrefs.getInstance().getBoolean(KEY_SHOW_FORUM_GUIDE, true);
	}

	public void setShowForumGuide(boolean show)
	{
		ConfigPrefs.getInstance().putBoolean(KEY_SHOW_FORUM_GUIDE, show);
	}
}
