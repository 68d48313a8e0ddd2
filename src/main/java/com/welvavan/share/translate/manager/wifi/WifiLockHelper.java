/*
 * Wraps a single WifiManager lock: createLock() must run before acquireLock(), releaseLock() or
 * isHeld(), and releaseLock() does nothing when the lock is not held.
 */
package com.welvavan.share.translate.manager.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.welvavan.share.RapidShareApplication;

public class WifiLockHelper {

	WifiManager.WifiLock wifiLock;

	public void createLock(String lockName) {
		WifiManager wifiManager = (WifiManager)
				RapidShareApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifiLock = wifiManager.createWifiLock(lockName);
	}

	public void acquireLock() {
		wifiLock.acquire();
	}

	public void releaseLock() {
		if (wifiLock.isHeld()) {
			wifiLock.release();
		}
	}

	public boolean isHeld() {
		return wifiLock.isHeld();
	}

}
