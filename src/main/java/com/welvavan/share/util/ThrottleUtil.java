/*
 * Rate-limits repeated actions. Each action has a ShareSettings key that holds the time of its
 * last allowed run. Every method is static synchronized, so all of them lock on ThrottleUtil and
 * each read-check-write on a key happens as one step. A stored value of 0 means no run yet, so the
 * first call always passes.
 */
package com.welvavan.share.util;

import com.welvavan.logger.Logger;

public class ThrottleUtil {
	
	private static final String DOWN_LOAD_TIME = "DOWN_LOAD_TIME";

	/**
	 * Allows the call if more than 100 ms have passed since the last allowed one, or if the clock
	 * went backwards. A refused call does not update the time. For example, an allowed call at
	 * 1000 ms makes calls at 1080 ms return false, and the next call after 1100 ms passes.
	 */
	public synchronized static boolean tryAcquireDownload() {

		boolean result = false;

		long now = System.currentTimeMillis();
		long currentTime = ShareSettings.getInstance().getLong(DOWN_LOAD_TIME, 0L);

		// The now < currentTime test lets calls through after a clock change, instead of blocking
		// them until the old time comes around again.
		if ((now - currentTime) > 100L || now < currentTime) {
			ShareSettings.getInstance().putLong(DOWN_LOAD_TIME, now);
			result = true;
		}

		return result;
	}

	/**
	 * Shares the DOWN_LOAD_TIME key with tryAcquireDownload, so a pass in either method starts the
	 * window for both. This method's window is 200 ms.
	 */
	public synchronized static boolean tryAcquireDownloadSlow() {

		boolean result = false;

		long now = System.currentTimeMillis();
		long currentTime = ShareSettings.getInstance().getLong(DOWN_LOAD_TIME, 0L);

		if ((now - currentTime) > 200L || now < currentTime) {
			ShareSettings.getInstance().putLong(DOWN_LOAD_TIME, now);
			result = true;
		}

		return result;
	}
	
	private static final String EXIST_SERVER_TIME = "EXIST_SERVER_TIME";

	/**
	 * Same pattern as above with its own key and a 200 ms window. The other 200 ms methods below
	 * follow it too: begin-create, begin-connect, disable Wi-Fi share, disable AP share, create AP
	 * share, open Wi-Fi connect, and the record and tip windows.
	 */
	public synchronized static boolean tryAcquireServerCheck() {

		boolean result = false;

		long now = System.currentTimeMillis();
		long currentTime = ShareSettings.getInstance().getLong(EXIST_SERVER_TIME, 0L);

		if ((now - currentTime) > 200L || now < currentTime) {
			ShareSettings.getInstance().putLong(EXIST_SERVER_TIME, now);
			result = true;
		}

		return result;
	}

	private static final String EXIST_CLICK = "EXIST_CLICK";

	// Returns true when a second click arrives within two seconds of the previous one.
	public synchronized static boolean tryAcquireClick() {

		boolean result = false;

		long now = System.currentTimeMillis();
		long currentTime = ShareSettings.getInstance().getLong(EXIST_CLICK, 0L);
		// The time is stored on every call, so each click restarts the two-second window, and a
		// third quick click also returns true. A clock that went backwards counts as a quick
		// repeat.
		if ((now - currentTime) >= 2000L && now >= currentTime) {
			ShareSettings.getInstance().putLong(EXIST_CLICK, now);
		} else {
			ShareSettings.getInstance().putLong(EXIST_CLICK, now);
			result = true;
		}
		return result;
	}
	

	private static final String CREATE_HOT = "CREATE_HOT";
	
	/**
	 * Uses a 500 ms window. tryAcquireConnectHot also uses 500 ms, on its own key.
	 */
	public synchronized static boolean tryAcquireCreateHot() {

		boolean result = false;

		long now = System.currentTimeMillis();
		long currentTime = ShareSettings.getInstance().getLong(CREATE_HOT, 0L);

		if ((now - currentTime) > 500L || now < currentTime) {
			ShareSettings.getInstance().putLong(CREATE_HOT, now);
			result = true;
		}

		return result;
	}
	
	private static final String BEGIN_CREATE_HOT = "BEGIN_CREATE_HOT";
	
	public synchronized static boolean tryAcquireBeginCreateHot() {

		boolean result = false;

		long now = System.currentTimeMillis();
		long currentTime = ShareSettings.getInstance().getLong(BEGIN_CREATE_HOT, 0L);

		if ((now - currentTime) > 200L || now < currentTime) {
			ShareSettings.getInstance().putLong(BEGIN_CREATE_HOT, now);
			result = true;
		}

		return result;
	}
	
	private static final String CONNECT_HOT = "CONNECT_HOT";
	
	public synchronized static boolean tryAcquireConnectHot() {

		boolean result = false;

		long now = System.currentTimeMillis();
		long currentTime = ShareSettings.getInstance().getLong(CONNECT_HOT, 0L);

		if ((now - currentTime) > 500L || now < currentTime) {
			ShareSettings.getInstance().putLong(CONNECT_HOT, now);
			result = true;
		}

		return result;
	}
	
	private static final String BEGIN_CONNECT_HOT = "BEGIN_CONNECT_HOT";
	
	public synchronized static boolean tryAcquireBeginConnectHot() {

		boolean result = false;

		long now = System.currentTimeMillis();
		long currentTime = ShareSettings.getInstance().getLong(BEGIN_CONNECT_HOT, 0L);

		if ((now - currentTime) > 200L || now < currentTime) {
			ShareSettings.getInstance().putLong(BEGIN_CONNECT_HOT, now);
			result = true;
		}

		return result;
	}
	

	private static final String RECOMD_TIME = "RECOMD_TIME";
	/**
	 * Logs the milliseconds since the previous mark and then stores now. Before any mark, the
	 * stored time is 0, so the first log shows milliseconds since the epoch.
	 */
	public synchronized static void markRecommendTime() {
		
		long now = System.currentTimeMillis();
		long currentTime = ShareSettings.getInstance().getLong(RECOMD_TIME, 0L);
		
		Logger.info("recomd_time", "recomd_time:" + (now - currentTime));
		
		ShareSettings.getInstance().putLong(RECOMD_TIME, now);
	}

	/**
	 * Same as markRecommendTime, but it also logs the tag, so steps can be timed one after
	 * another.
	 */
	public synchronized static void logRecommendTime(String tag) {
		
		long now = System.currentTimeMillis();
		long currentTime = ShareSettings.getInstance().getLong(RECOMD_TIME, 0L);
		
		Logger.info("recomd_time", "recomd_time:" + (now - currentTime));
		
		Logger.info("recomd_time", "recomd_time:------------" + tag);
		
		ShareSettings.getInstance().putLong(RECOMD_TIME, now);
	}
	
	
	private static final String DISABLE_WIFI_SHARW = "DISABLE_WIFI_SHARW";

	public synchronized static boolean tryAcquireDisableWifiShare() {

		boolean result = false;

		long now = System.currentTimeMillis();
		long currentTime = ShareSettings.getInstance().getLong(DISABLE_WIFI_SHARW, 0L);

		if ((now - currentTime) > 200L || now < currentTime) {
			ShareSettings.getInstance().putLong(DISABLE_WIFI_SHARW, now);
			result = true;
		}

		return result;
	}
	private static final String DISABLE_WIFI_AP_SHARW = "DISABLE_WIFI_AP_SHARW";

	public synchronized static boolean tryAcquireDisableWifiApShare() {

		boolean result = false;

		long now = System.currentTimeMillis();
		long currentTime = ShareSettings.getInstance().getLong(DISABLE_WIFI_AP_SHARW, 0L);

		if ((now - currentTime) > 200L || now < currentTime) {
			ShareSettings.getInstance().putLong(DISABLE_WIFI_AP_SHARW, now);
			result = true;
		}

		return result;
	}
	
	private static final String CREATE_WIFI_AP_SHARW = "CREATE_WIFI_AP_SHARW";

	public synchronized static boolean tryAcquireCreateWifiApShare() {

		boolean result = false;

		long now = System.currentTimeMillis();
		long currentTime = ShareSettings.getInstance().getLong(CREATE_WIFI_AP_SHARW, 0L);

		if ((now - currentTime) > 200L || now < currentTime) {
			ShareSettings.getInstance().putLong(CREATE_WIFI_AP_SHARW, now);
			result = true;
		}

		return result;
	}
	
	private static final String OPEN_WIFI_CONNECT = "OPEN_WIFI_CONNECT";

	public synchronized static boolean tryAcquireOpenWifiConnect() {

		boolean result = false;

		long now = System.currentTimeMillis();
		long currentTime = ShareSettings.getInstance().getLong(OPEN_WIFI_CONNECT, 0L);

		if ((now - currentTime) > 200L || now < currentTime) {
			ShareSettings.getInstance().putLong(OPEN_WIFI_CONNECT, now);
			result = true;
		}

		return result;
	}
	
	private static final String CONNECT_WIFI_SUCCESS = "CONNECT_WIFI_SUCCESS";
	/**
	 * Has the shortest window, 50 ms.
	 */
	public synchronized static boolean tryAcquireConnectWifiSuccess() {

		boolean result = false;

		long now = System.currentTimeMillis();
		long currentTime = ShareSettings.getInstance().getLong(CONNECT_WIFI_SUCCESS, 0L);

		if ((now - currentTime) > 50L || now < currentTime) {
			ShareSettings.getInstance().putLong(CONNECT_WIFI_SUCCESS, now);
			result = true;
		}

		return result;
	}
	
	private static final String OPEN_RECORD_WINDOW = "OPEN_RECORD_WINDOW";
	public synchronized static boolean tryAcquireOpenRecordWindow() {
		
		boolean result = false;
		
		long now = System.currentTimeMillis();
		long currentTime = ShareSettings.getInstance().getLong(OPEN_RECORD_WINDOW, 0L);
		
		if ((now - currentTime) > 200L || now < currentTime) {
			ShareSettings.getInstance().putLong(OPEN_RECORD_WINDOW, now);
			result = true;
		}
		
		return result;
	}
	
	private static final String OPEN_TIP_WINDOW = "OPEN_TIP_WINDOW";
	public synchronized static boolean tryAcquireOpenTipWindow() {
		
		boolean result = false;
		
		long now = System.currentTimeMillis();
		long currentTime = ShareSettings.getInstance().getLong(OPEN_TIP_WINDOW, 0L);
		
		if ((now - currentTime) > 200L || now < currentTime) {
			ShareSettings.getInstance().putLong(OPEN_TIP_WINDOW, now);
			result = true;
		}
		
		return result;
	}
	
	private static final String backStartEndAnim = "backStartEndAnim";
	/**
	 * The window is the given animation length plus 100 ms. For example, 300 gives 400 ms before
	 * another call passes.
	 */
	public synchronized static boolean tryAcquireBackAnim(int animtion) {
		
		boolean result = false;
		
		long now = System.currentTimeMillis();
		long currentTime = ShareSettings.getInstance().getLong(backStartEndAnim, 0L);
		
		if ((now - currentTime) > (animtion+100) || now < currentTime) {
			ShareSettings.getInstance().putLong(backStartEndAnim, now);
			result = true;
		}
		
		return result;
	}
	

}
