package com.welvavan.share.translate.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.share.event.ShareEvent;
import com.welvavan.share.translate.manager.ShareConfig;

/**
 * Forwards the Wi-Fi network becoming connected, disconnected or suspended (lost) as event 259.
 */
public class NetworkStateBroadCast extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (!WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction()))
		{
			return;
		}
		NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
		if (info == null)
		{
			return;
		}
		NetworkInfo.State state = info.getState();
		String action = state == NetworkInfo.State.CONNECTED ? ShareConfig.NETWORK_STATE_CONNECTED_ACTION
				: state == NetworkInfo.State.DISCONNECTED ? ShareConfig.ACTION_NETWORK_DISCONNECTED
				: state == NetworkInfo.State.SUSPENDED ? ShareConfig.ACTION_NETWORK_LOST : null;
		if (action != null)
		{
			EventNotifyCenter.notifyEvent(ShareEvent.class, ShareEvent.NETWORK_STATE, action);
		}
	}
}
