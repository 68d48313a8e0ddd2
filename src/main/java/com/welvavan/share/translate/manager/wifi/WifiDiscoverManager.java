/*
 * Keeps a process-wide list of nearby peers found in Wi-Fi scans. The singleton registers for
 * scan-result events when it is created. Each event rebuilds the list from the system scan,
 * keeping only SSIDs that UserId accepts and turning each into a ShareInfo, then notifies the
 * listener with null. Callers read the list through getResults(), which returns a copy. clearAll()
 * drops the list, the listener and the singleton and unregisters, so the next getInstance() starts
 * fresh.
 */
package com.welvavan.share.translate.manager.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.share.RapidShareApplication;
import com.welvavan.share.event.ShareEvent;
import com.welvavan.share.translate.manager.FakeWifiManager;
import com.welvavan.share.translate.manager.socket.ConnectionManager;
import com.welvavan.share.translate.model.ShareInfo;
import com.welvavan.share.util.ActionCallback;
import com.welvavan.share.util.Callback;
import com.welvavan.share.util.UserId;

import java.util.ArrayList;
import java.util.List;

public class WifiDiscoverManager {

	private static final String TAG = "WifiDescoverManager";

	/**
	 * Set by startScan(Callback) and notified with null, so callers fetch the data through
	 * getResults().
	 */
	Callback listener;

	private List<ShareInfo> scanResults = null;

	private CallbackHandler scanCallback =
			new CallbackHandler()
			{
				@EventNotifyCenter.MessageHandler(message = ShareEvent.WIFI_SCAN_RESULT)
				public void onRecvWifiScanResult() {
					Logger.d(TAG, "recv scan result notify");
					WifiDiscoverManager.this.onScanResults();
				}
			};

	private static WifiDiscoverManager instance;
	private WifiDiscoverManager() {
        scanResults = new ArrayList<>();
		EventNotifyCenter.add(ShareEvent.class,
				scanCallback);
	}

	public static WifiDiscoverManager getInstance() {
        if (instance == null) {
            instance = new WifiDiscoverManager();
        }
		return instance;
	}

	/**
	 * Drops only the listener; the event registration and the cached results stay.
	 */
	public void clear() {
        this.listener = null;
	}

	public void clearAll() {
		if (scanResults != null) {
			scanResults.clear();
		}
        this.listener = null;
		this.scanResults = null;
        instance = null;

        EventNotifyCenter.remove(scanCallback);
	}

	public void startScan(Callback listener) {
		Logger.verbose(this,"开始扫描");
		if (listener != null) {
			this.listener = listener;
		}
        // Cached results are reported right away, before any new scan event arrives.
        if (getResults().size() > 0) {
            if (this.listener != null) {
                this.listener.onResult(null);
            }
        }

        // When Wi-Fi is not enabled, a hotspot stop is requested instead; this method never starts
        // a scan itself.
        if (!FakeWifiManager.getInstance().isWifiEnabled())
        {
            ConnectionManager.getInstance().requestStopHotspot(new ActionCallback() {
                @Override
                public void onSuccess() {
                    Logger.trace(this, "网络开启成功");
                }

                @Override
				public void onFailure() {
                    Logger.trace(this, "网络开启失败");
                }
            });
        }
	}

	/**
	 * Asks the system for a new Wi-Fi scan; its results come back through event 256.
	 */
	public void startScan() {
		Context context = RapidShareApplication.getInstance().getApplicationContext();
		if (context != null) {
			((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).startScan();
		}
	}

	public void onScanResults() {
		Context context = RapidShareApplication.getInstance().getApplicationContext();
		if (context == null) {
			return;
		}
		
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		List<ScanResult> wifiList = wifiManager.getScanResults();
        // An empty or null scan keeps the previous results and notifies no one.
        if (StringUtils.isEmpty(wifiList)) {
			Logger.e(this, "scan result is NULL", new Object[0]);
			return;
		}

		if (scanResults != null) {
			scanResults.clear();
		} else {
			scanResults = new ArrayList<>();
		}

		// Example: two scan entries whose SSIDs parse to the same id leave a single ShareInfo,
		// built from the later entry.
		for (ScanResult scan : wifiList) {
			String name = scan.SSID;
			if (UserId.isValidId(name)) {
				ShareInfo msg = new ShareInfo();
				msg.parseSsid(name);
				msg.setType(0);
				// Every entry gets the same address, the application's hotspot IP.
				msg.setIp(RapidShareApplication.getInstance().getHotspotIp());
				removeResultById(msg.getId());
				scanResults.add(msg);
			}
		}

        if (listener != null) {
            listener.onResult(null);
        }
	}

	private void removeResultById(String id) {
		if (scanResults != null) {
			for (ShareInfo msg : scanResults) {
				if (msg.getId().equals(id)) {
					// Returning right after the removal stops the for-each loop from running over
					// the changed list, which would throw ConcurrentModificationException; only
					// the first match is removed.
					scanResults.remove(msg);
					return;
				}
			}
		}
	}

	public synchronized List<ShareInfo> getResults() {
		List<ShareInfo> list = new ArrayList<>();
		if (scanResults != null) {
			list.addAll(scanResults);
		}
		return list;
	}

}
