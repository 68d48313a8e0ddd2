package com.welvavan.share.translate.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.share.event.ShareEvent;

/**
 * Runs while the share screen is open: asks for a Wi-Fi scan every SCAN_INTERVAL_MS and posts
 * event 256 whenever scan results are ready, so nearby share hotspots are listed.
 */
public class ScanResultService extends Service
{
	private static final long SCAN_INTERVAL_MS = 10000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final IBinder binder = new Binder();
	private WifiManager wifiManager;

	private final BroadcastReceiver scanReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			EventNotifyCenter.notifyEvent(ShareEvent.class, ShareEvent.WIFI_SCAN_RESULT);
		}
	};

	private final Runnable scan = new Runnable()
	{
		@Override
		public void run()
		{
			if (wifiManager.isWifiEnabled())
			{
				wifiManager.startScan();
			}
			handler.postDelayed(this, SCAN_INTERVAL_MS);
		}
	};

	@Override
	public void onCreate()
	{
		super.onCreate();
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		handler.post(scan);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public void onDestroy()
	{
		handler.removeCallbacks(scan);
		unregisterReceiver(scanReceiver);
		super.onDestroy();
	}
}
