package com.welvavan.share.util;

import com.welvavan.statistics.StatisticsManager;

/**
 * A share session's statistics: the keys given while it is open (between init and clear) are
 * reported as events.
 */
public class TransferSession
{
	private boolean open;

	public void init()
	{
		open = true;
	}

	public void setKey(String key)
	{
		if (open)
		{
			StatisticsManager.getInstance().sendEvent(key);
		}
	}

	public void clear()
	{
		open = false;
	}
}
