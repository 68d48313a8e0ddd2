package com.welvavan.share.translate.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.share.event.ShareEvent;
import com.welvavan.share.translate.manager.ShareConfig;

/**
 * Forwards Wi-Fi on, off and failed (unknown state) as event 258; the in-between states are not
 * forwarded.
 */
public class WifiStateBroadCast extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (!WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction()))
		{
			return;
		}
		int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
		String action = state == WifiManager.WIFI_STATE_ENABLED ? ShareConfig.WIFI_ENABLE_ACTION
				: state == WifiManager.WIFI_STATE_DISABLED ? ShareConfig.WIFI_DISABLE_ACTION
				: state == WifiManager.WIFI_STATE_UNKNOWN ? ShareConfig.ACTION_WIFI_FAILED : null;
		if (action != null)
		{
			EventNotifyCenter.notifyEvent(ShareEvent.class, ShareEvent.WIFI_STATE, action);
		}
	}
}
