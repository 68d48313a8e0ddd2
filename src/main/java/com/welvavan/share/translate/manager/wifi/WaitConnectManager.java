/*
 * Watches for the loss of a connection to a named Wi-Fi network and reports it once through a
 * Callback. startWatching() arms four flags, stores the SSID and holds a Wi-Fi lock named after
 * it. After that, network-disconnected, network-lost, supplicant-disconnected and supplicant-error
 * events each schedule a check one second later on the main-thread handler. The check compares the
 * current SSID with the stored one; if either is null or they differ, it calls onResult("") and
 * then clear(), which releases the lock and unregisters from events.
 */
package com.welvavan.share.translate.manager.wifi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.logger.Logger;
import com.welvavan.share.event.ShareEvent;
import com.welvavan.share.translate.manager.FakeWifiManager;
import com.welvavan.share.translate.manager.ShareConfig;
import com.welvavan.share.util.Callback;

public class WaitConnectManager {

    private static final String TAG = "WaitConnectManager";

	/**
	 * At most one check is pending at a time, because each event handler returns early while one
	 * is queued.
	 */
	private static final int MSG_CHECK_CONNECT = 1503;

	/**
	 * startWatching() sets these true and nothing shown resets them, so until it runs every
	 * network and supplicant event is ignored.
	 */
	private boolean receivedDisconnectionNoticeA;
	private boolean receivedDisconnectionNoticeB;
	private boolean receivedSupplicantFailedNoticeA;
	private boolean receivedSupplicantFailedNoticeB;
    private String SSID = null;
	private Callback connectListener;
	Handler handler;

	private WifiLockHelper wifiLock;

	private CallbackHandler eventCallback =
			new CallbackHandler()
			{
				@EventNotifyCenter.MessageHandler(message = ShareEvent.NETWORK_STATE)
				public void onRecvNetworkState(String action) {

					Logger.trace(TAG,
							"recv network state action %s", action);

					if (ShareConfig.ACTION_NETWORK_DISCONNECTED.equals(action)) {
						if (!receivedDisconnectionNoticeA) {
							return;
						}
						// A null handler means clear() has run. A check that is already queued
						// makes this event redundant, since the delayed check reads the state at
						// the moment it runs.
						if (handler == null || handler.hasMessages(
								MSG_CHECK_CONNECT)) {
							return;
						}
						Logger.trace(this,"监听到连接热点断开");
						// The one-second delay lets a brief drop recover: if the SSID is back by
						// then, nothing is reported.
						handler.sendEmptyMessageDelayed(
								MSG_CHECK_CONNECT,
								1000L);
					} else if (ShareConfig.ACTION_NETWORK_LOST.equals(action)) {
						if (!receivedDisconnectionNoticeB) {
							return;
						}
						if (handler == null || handler.hasMessages(
								MSG_CHECK_CONNECT)) {
							return;
						}
						Logger.trace(this,"监听到连接热点断开");
						handler.sendEmptyMessageDelayed(
								MSG_CHECK_CONNECT,
								1000L);
					}
				}

				@EventNotifyCenter.MessageHandler(message = ShareEvent.SUPPLICANT_STATE)
				public void onRecvSupplicantState(String action) {

					Logger.trace(TAG,
							"recv network state action %s", action);

					if (ShareConfig.ACTION_SUPPLICANT_DISCONNECTED.equals(action)) {
						if (!receivedSupplicantFailedNoticeA) {
							return;
						}
						if (handler == null || handler.hasMessages(
								MSG_CHECK_CONNECT)) {
							return;
						}
						Logger.trace(this,"监听到连接热点断开");
						handler.sendEmptyMessageDelayed(
								MSG_CHECK_CONNECT,
								1000L);
					} else if (ShareConfig.ACTION_SUPPLICANT_ERROR.equals(action)) {
						if (!receivedSupplicantFailedNoticeB) {
							return;
						}
						if (handler == null || handler.hasMessages(
								MSG_CHECK_CONNECT)) {
							return;
						}
						Logger.trace(this,"监听到连接热点断开");
						handler.sendEmptyMessageDelayed(
								MSG_CHECK_CONNECT,
								1000L);
					}
				}
			};

    public WaitConnectManager() {
        initHandler();
		EventNotifyCenter.add(ShareEvent.class,
				eventCallback);
    }

	private void initHandler() {
		handler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
						case MSG_CHECK_CONNECT: {
							Logger.trace(this,"監測连接热点断开");
							String ssid = FakeWifiManager.getInstance().getSSID();
							// Example: with stored SSID "A", a current "A" gives false and
							// watching continues, while a current "B" or null gives true and the
							// listener fires.
							boolean flag = (ssid == null ||
									SSID == null ||
									!ssid.equals(SSID));
							if (flag) {
								Logger.trace(this,"确定连接热点断开");
								if (connectListener != null)
								{
									connectListener.onResult("");
								}
								clear();
							}
							break;
						}
					}

					super.handleMessage(msg);
				} catch (Exception e) {
					Logger.e(this,e.getMessage());
				}
			}
		};
	}

	public void clear() {
		Logger.trace(this,"清理监听消息");
		connectListener = null;
        SSID = null;
		if (handler != null) {
			handler.removeMessages(MSG_CHECK_CONNECT);
			// Nulling the handler stops any further checks, since every event path returns on a
			// null handler.
			handler = null;
		}

		if (wifiLock != null) {
			wifiLock.releaseLock();
			wifiLock = null;
		}

		EventNotifyCenter.remove(eventCallback);
	}

    public void startWatching(
            String SSID,
			Callback listener) {
		beginWatchNetworkB();
		beginWatchNetworkA();
		beginWatchSupplicantA();
		beginWatchSupplicantB();

		// A null listener keeps the previous one.
		if (listener != null) {
			this.connectListener = listener;
		}
        this.SSID = SSID;

		// Any earlier lock is released before a new one is taken, so repeated calls hold at most
		// one lock.
		if (wifiLock != null) {
			wifiLock.releaseLock();
			wifiLock = null;
		}

		wifiLock = new WifiLockHelper();
		wifiLock.createLock(this.SSID);
		wifiLock.acquireLock();
	}

	private void beginWatchNetworkA() {
		this.receivedDisconnectionNoticeA = true;
	}
	private void beginWatchNetworkB() {
		this.receivedDisconnectionNoticeB = true;
	}
	private void beginWatchSupplicantA() {
		this.receivedSupplicantFailedNoticeA = true;
	}
	private void beginWatchSupplicantB() {
		this.receivedSupplicantFailedNoticeB = true;
	}

}
