package com.welvavan.share.translate.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;

import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.share.event.ShareEvent;
import com.welvavan.share.translate.manager.ShareConfig;

/**
 * Forwards the Wi-Fi authentication completing, dropping or failing as event 260.
 */
public class WifiSupplicantStateBroadCast extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (!WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction()))
		{
			return;
		}
		SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
		String action = intent.hasExtra(WifiManager.EXTRA_SUPPLICANT_ERROR) ? ShareConfig.ACTION_SUPPLICANT_ERROR
				: state == SupplicantState.COMPLETED ? ShareConfig.SUPPLICANT_STATE_CONNECTED
				: state == SupplicantState.DISCONNECTED ? ShareConfig.ACTION_SUPPLICANT_DISCONNECTED : null;
		if (action != null)
		{
			EventNotifyCenter.notifyEvent(ShareEvent.class, ShareEvent.SUPPLICANT_STATE, action);
		}
	}
}
