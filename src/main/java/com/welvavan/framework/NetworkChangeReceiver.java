/*
 * Broadcast receiver that logs Wi-Fi and connectivity changes and turns some of them into
 * NETWORK_CONNECTIVITY_CHANGED events on the UI thread through EventNotifyCenter. A broadcast
 * matches at most one of its three action checks, because the actions differ. Connected states
 * post true, and a connectivity broadcast without a connected network posts false. After that,
 * each registered OnDebugModeListener is told when Wi-Fi is switched on or off, as debug mode on
 * or off.
 */
package com.welvavan.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class NetworkChangeReceiver extends BroadcastReceiver {
	private final String TAG = "NetworkChangeReceiver";
	/**
	 * Listeners kept in registration order without duplicates.
	 */
	private List<OnDebugModeListener> clients = new ArrayList<>();
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
			Logger.v(TAG, "网络状态改变");
			NetworkInfo info = (NetworkInfo)intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			// A disconnect here is only logged. The false event comes from the connectivity branch
			// below.
			if(info.getState().equals(NetworkInfo.State.DISCONNECTED)){
				Logger.v(TAG, "wifi网络连接断开");
			}
			else if(info.getState().equals(NetworkInfo.State.CONNECTED)){
				Logger.v(TAG, "连接到网络");
				EventNotifyCenter.notifyEventUiThread(NetworkEvents.class, NetworkEvents.NETWORK_CONNECTIVITY_CHANGED, true);
			}
		}
		if(intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){
			// A missing extra defaults to WIFI_STATE_DISABLED, which is only logged.
			int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
			if(state == WifiManager.WIFI_STATE_DISABLED){
				Logger.v(TAG, "系统关闭wifi");
			}
			else if(state == WifiManager.WIFI_STATE_ENABLED){
				Logger.v(TAG, "系统开启wifi");
			}
		}
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo nkInfo = (NetworkInfo) intent
					.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			// A missing network info extra counts as no network, so false is posted.
			if (nkInfo == null || !NetworkInfo.State.CONNECTED.equals(nkInfo.getState())) {
				// 无网络
				EventNotifyCenter.notifyEventUiThread(NetworkEvents.class, NetworkEvents.NETWORK_CONNECTIVITY_CHANGED, false);
				Logger.v(TAG, "无网络连接");
			}else {
				// 有网络
				try {
					// With connectivity present, true is posted only when Wi-Fi is the connected
					// network. Other connected network types post nothing.
					android.net.NetworkInfo wifi_info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (wifi_info != null && NetworkInfo.State.CONNECTED.equals(wifi_info.getState())) {
						Logger.v(TAG, "WIFI网络已连接");
						EventNotifyCenter.notifyEventUiThread(NetworkEvents.class, NetworkEvents.NETWORK_CONNECTIVITY_CHANGED, true);
					}
				} catch (NullPointerException e) {
					Logger.e(TAG, "onReceive wifi err " + e);
				}
			}
		}

		// Every client gets every broadcast, and notifyClient ignores all but Wi-Fi state changes.
		for (OnDebugModeListener client : clients) {
			notifyClient(intent, client);
		}
	}

	private void notifyClient(Intent intent, OnDebugModeListener client) {
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			// Unlike onReceive, a missing extra defaults to WIFI_STATE_DISABLING. That value
			// matches neither branch, so no client is called.
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING);
			if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
				client.onDebugModeChanged(false);
			}
			else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
				client.onDebugModeChanged(true);
			}
		}
	}

	public void registerClient(OnDebugModeListener client) {
		// contains uses equals, so an equal client is registered only once.
		if (!clients.contains(client)) {
			clients.add(client);
		}
	}

	public void unregisterClient(OnDebugModeListener client) {
		// Removing a client that was never registered has no effect.
		clients.remove(client);
	}
}
