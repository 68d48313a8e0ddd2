/*
 * Records Wi-Fi and mobile-data state so it can be restored later, and turns mobile data off while
 * it is in use. It also keeps persistent counters and flags in ShareSettings. The shared instance
 * captures Wi-Fi state when it is created. restoreWifiState clears the instance, so the next
 * getInstance takes a fresh snapshot. Call updateMobileDataState before restoreMobileData, because
 * only state 2 is restored.
 */
package com.welvavan.share.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.provider.Settings;

import com.welvavan.logger.Logger;
import com.welvavan.share.RapidShareApplication;
import com.welvavan.share.translate.manager.FakeConnectivityManager;
import com.welvavan.share.translate.manager.FakeWifiManager;

public class NetworkStateManager {
	/**
	 * Saves whether Wi-Fi is on at the moment the shared instance is created.
	 */
	private NetworkStateManager() {
		updateWifiState();
	}

	private static NetworkStateManager instance = null;

	public static NetworkStateManager getInstance() {
		if (instance == null) {
			instance = new NetworkStateManager();
		}
		return instance;
	}

	WifiConfiguration wifiConfiguration = null;

	public void updateMobileDataState() {
		// State 2 means mobile data was on and is turned off here. State 1 means it was already
		// off. 0 means not recorded or already restored.
		mobileDataState = FakeConnectivityManager.getInstance().isMobileDataEnabled() ? 2 : 1;
		Logger.debug(this, "mobiledata:" + mobileDataState);
		if (mobileDataState == 2) {
			FakeConnectivityManager.getInstance().setMobileDataEnabled(false);
		}
	}

	public void updateWifiState() {
		wifiEnabled = FakeWifiManager.getInstance().isWifiEnabled();
		Logger.debug(this, "wifiData:" + wifiEnabled);
	}

	int mobileDataState = 0;
	Boolean wifiEnabled = false;

	public void restoreMobileData() {
		// Turns mobile data back on only if this object turned it off, then resets to 0 so a
		// second call does nothing.
		if (mobileDataState == 2) {
			FakeConnectivityManager.getInstance().setMobileDataEnabled(true);
			mobileDataState = 0;
		}
	}

	public void restoreWifiState() {
		FakeWifiManager.getInstance().setWifiEnabled(wifiEnabled);

		// Dropping the instance makes the next getInstance build a new one and read the Wi-Fi
		// state again.
		NetworkStateManager.instance = null;
	}

	/**
	 * The share screen closes: mobile data and Wi-Fi go back to how they were when it opened.
	 */
	public void release() {
		restoreMobileData();
		restoreWifiState();
	}

	public String getVersion() {
		String verion = "";
		PackageManager pm = RapidShareApplication.getInstance().getContext().getPackageManager();
		try {
			PackageInfo packInfo = pm.getPackageInfo(RapidShareApplication.getInstance().getContext().getPackageName(), 0);
			verion = packInfo.versionName;
		} catch (Exception e) {
			// Any failure is logged and an empty string is returned.
			Logger.errorFormat(this, "get version err %s", e);
		}
		return verion;
	}

	public long getSendSize() {
		// Total bytes sent is kept under SEND_SIZE. It is 0 until addSendSize first stores a
		// value, and each add reads the total and writes it back.
		long sendSize = ShareSettings.getInstance().getLong("SEND_SIZE", 0);
		return sendSize;
	}

	public void addSendSize(long fileSize) {

		long sendSize = getSendSize();

		sendSize = fileSize + sendSize;

		ShareSettings.getInstance().putLong("SEND_SIZE", sendSize);
	}

	public long getReceiveSize() {
		long receiveSize = ShareSettings.getInstance().getLong("RECEIVE_SIZE", 0);
		return receiveSize;
	}

	public void addReceiveSize(long fileSize) {

		long receiveSize = getReceiveSize();

		receiveSize = fileSize + receiveSize;

		ShareSettings.getInstance().putLong("RECEIVE_SIZE", receiveSize);
	}

	public long getTotalSize() {
		// Goes through getInstance, so after restoreWifiState this creates a new instance.
		return NetworkStateManager.getInstance().getReceiveSize() + NetworkStateManager.getInstance().getSendSize();
	}

	public boolean isFirstLogin() {
		// Defaults to true until setFirstLogin stores a value. SELECT_GUIDE below works the same
		// way.
		boolean firstTag = ShareSettings.getInstance().getBoolean("FIRST_LOGIN", true);
		return firstTag;
	}

	public void setFirstLogin(boolean tag) {
		ShareSettings.getInstance().putBoolean("FIRST_LOGIN", tag);
	}

	public boolean isSelectGuide() {
		boolean selectGuide = ShareSettings.getInstance().getBoolean("SELECT_GUIDE", true);
		return selectGuide;
	}

	public void setSelectGuide(boolean tag) {
		ShareSettings.getInstance().putBoolean("SELECT_GUIDE", tag);
	}

	public static boolean isAirplaneModeOn(Context context) {
		// A missing setting reads as 0. Only the value 1 counts as on.
		int isAirplaneMode = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
		return isAirplaneMode == 1;

	}

}
