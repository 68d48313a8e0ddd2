/*
 * Receives hotspot state broadcasts and forwards the settled states to the rest of the app as
 * ShareEvent.WIFI_AP_STATE events. It ignores any intent whose action differs from
 * FakeWifiManager's state-change action, then reads the current state from the manager instead of
 * from the intent. Disabled, enabled and failed each post a matching ShareConfig action string;
 * disabling, enabling and unknown are only logged, so listeners never see the transitional states.
 */
package com.welvavan.share.translate.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.logger.Logger;
import com.welvavan.share.RapidShareApplication;
import com.welvavan.share.event.ShareEvent;
import com.welvavan.share.translate.manager.FakeWifiManager;
import com.welvavan.share.translate.manager.ShareConfig;

public class WifiApStateBroadCast extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(FakeWifiManager.getInstance().wifiApStateChangedAction.equals(intent.getAction()))
		{
			//热点状态改变
			FakeWifiManager mgr = FakeWifiManager.getInstance();
			// Compared against the manager's per-state values in turn; a value matching none of
			// the six branches is dropped without logging.
			int wifiState = mgr.getWifiApState();
			if(wifiState == FakeWifiManager.getInstance().WIFI_AP_STATE_DISABLED_VALUE)
			{
				Logger.debug(this, "wifiState------ WIFI_AP_STATE_DISABLED");
				notifyState(context, ShareConfig.WIFI_AP_DISABLED_ACTION);
			}
			else if(wifiState == FakeWifiManager.getInstance().WIFI_AP_STATE_DISABLING_VALUE)
			{
				Logger.debug(this, "wifiState------ WIFI_AP_STATE_DISABLING");}
			else if(wifiState == FakeWifiManager.getInstance().WIFI_AP_STATE_ENABLED_VALUE)
			{
				Logger.debug(this, "wifiState------ WIFI_AP_STATE_ENABLED");
				notifyState(context, ShareConfig.WIFI_AP_ENABLED_ACTION);
			}	
			else if(wifiState == FakeWifiManager.getInstance().WIFI_AP_STATE_ENABLING_VALUE)
			{
				Logger.debug(this, "wifiState------ WIFI_AP_STATE_ENABLING");}
			else if(wifiState == FakeWifiManager.getInstance().WIFI_AP_STATE_FAILED_VALUE)
			{
				Logger.debug(this, "wifiState------ WIFI_AP_STATE_FAILED");
				notifyState(context, ShareConfig.WIFI_AP_FAILED_ACTION);  
			}
			else if(wifiState == FakeWifiManager.getInstance().STATE_UNKNOWN)
			{
				Logger.debug(this, "wifiState------ WIFI_AP_STATE_UNKNOWN");}
		}
	}


	/**
	 * Always posts the same event code, so listeners tell the states apart only by the action
	 * string.
	 */
	private void notifyState(Context context,String stateAction)
	{
		// 257: wifi hotspot state event
		EventNotifyCenter.notifyEvent(ShareEvent.class, ShareEvent.WIFI_AP_STATE, stateAction);
	}
}
