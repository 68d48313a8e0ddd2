/*
 * Reports once, through a Callback, when the local hotspot goes down, while holding a Wi-Fi lock
 * named after the configured hotspot. waitForHotspot() arms two flags and takes the lock. An
 * AP-disabled or AP-failed event that arrives with its flag set clears both flags, calls
 * onResult("") and then clearAll(), which releases the lock and unregisters the event handler.
 */
package com.welvavan.share.translate.manager.wifi;

import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.logger.Logger;
import com.welvavan.share.event.ShareEvent;
import com.welvavan.share.translate.manager.ShareConfig;
import com.welvavan.share.util.Callback;

public class WaitHotManager {
	
	private static final String TAG = "WaitHotManager";

	/**
	 * Both flags start false, so AP events that arrive before waitForHotspot() are ignored.
	 */
	private boolean watchingApClose;
	private boolean watchingApFail;
	private Callback listener = null;

    private WifiLockHelper wifiLock;

	private CallbackHandler eventCallback =
			new CallbackHandler()
			{
				@EventNotifyCenter.MessageHandler(message = ShareEvent.WIFI_AP_STATE)
				public void onRecvWifiApState(String action) {

                    Logger.trace(TAG,
                            "recv wifi ap state action %s", action);

					if (ShareConfig.ACTION_WIFI_AP_DISABLED.equals(action)) {
                        if (watchingApClose) {
                            Logger.verbose(this, "热点被关闭了");
                            // Both flags are cleared before the callback, so a second AP event
                            // cannot report again.
                            endWatchApClose();
							endWatchApFail();
                            if (listener != null) {
                            	listener.onResult("");
                            }
                            clearAll();
                        }
                    } else if (ShareConfig.ACTION_WIFI_AP_FAILED.equals(action)) {
                        if (watchingApFail) {
                            Logger.verbose(this, "热点被关闭了");
                            endWatchApClose();
							endWatchApFail();
                            if (listener != null) {
                            	listener.onResult("");
                            }
                            clearAll();
                        }
                    }
				}
			};
	
	public WaitHotManager() {
		EventNotifyCenter.add(ShareEvent.class,
				eventCallback);
	}

	public void clearAll() {
        listener = null;
		if (wifiLock != null) {
			wifiLock.releaseLock();
			wifiLock = null;
		}

		EventNotifyCenter.remove(eventCallback);
	}

	public void waitForHotspot(Callback listener) {
        beginWatchApFail();
		beginWatchApClose();
		// A null listener replaces the stored one here, so the event is then only logged.
		this.listener = listener;

		// Releasing any earlier lock keeps at most one held when this is called repeatedly.
		if (wifiLock != null) {
			wifiLock.releaseLock();
			wifiLock = null;
		}

		wifiLock = new WifiLockHelper();
		wifiLock.createLock(ShareConfig.getInstance().getHotName());
		wifiLock.acquireLock();
	}
	
	private void beginWatchApClose() {
		this.watchingApClose = true;
	}
	private void endWatchApClose() {
		this.watchingApClose = false;
	}
	
	private void beginWatchApFail() {
		this.watchingApFail = true;
	}
	private void endWatchApFail() {
		this.watchingApFail = false;
	}

}
