/*
 * Brings up a Wi-Fi hotspot with a given name as a chain of stages driven by system state events:
 * turn Wi-Fi off, turn any running hotspot off, then start the hotspot by reflection. Each stage
 * sets a pair of waiting flags, posts a 15-second timeout on the main-thread handler, and triggers
 * the change. The event handler matches each incoming action against those flags and then moves to
 * the next stage, retries from start(), or finishes with the ActionCallback. A stage's pending
 * timeout is removed before the next stage posts its own, so the limit applies per stage.
 * clearAll() ends the run by dropping the handler and callback and unregistering from the event
 * center.
 */
package com.welvavan.share.translate.manager.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.logger.Logger;
import com.welvavan.share.RapidShareApplication;
import com.welvavan.share.event.ShareEvent;
import com.welvavan.share.translate.manager.FakeWifiManager;
import com.welvavan.share.translate.manager.ShareConfig;
import com.welvavan.share.util.ActionCallback;
import com.welvavan.share.util.ThrottleUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CreateHotManager {

	private static final String TAG = "CreateHotManager";

	/**
	 * The only message this handler sends; if it fires, the whole run fails with onFailure.
	 */
	private static final int MSG_TIMEOUT = 1102;

	/**
	 * Each stage sets these flags in pairs, and they decide which broadcast actions the event
	 * handler reacts to; an action that arrives while its flag is clear is ignored.
	 */
	private boolean waitingApOff;
	private boolean waitingApCloseFail;
	private boolean waitingApCreate;
	private boolean waitingApOn;
	private boolean waitingWifiOn;
	private boolean waitingWifiOff;

	private ActionCallback callback = null;
	/**
	 * Checked only when a matching event arrives: once it is set, the next such event reports
	 * onFailure and clears instead of moving on.
	 */
	private boolean cancelled = false;

	Handler handler;

	private String hotName = "";

	private CallbackHandler eventCallback =
			new CallbackHandler()
			{
				@EventNotifyCenter.MessageHandler(message = ShareEvent.WIFI_AP_STATE)
				public void onRecvWifiApState(String action) {

					Logger.trace(TAG,
							"recv wifi ap state action %s", action);

					if (ShareConfig.ACTION_WIFI_AP_ENABLED.equals(action)) {
						if (waitingApOn) {
							// If the throttle refuses, the event is dropped and the waiting flags
							// stay set, so a later enabled event or the timeout settles the run.
							if (!ThrottleUtil.tryAcquireCreateWifiApShare()) {
								return;
							}
							Logger.trace(this,"开启热点成功");
							endWaitApCreate();
							endWaitApOn();
							if (handler != null) {
								handler.removeMessages(MSG_TIMEOUT);
							}
							if (callback != null) {
								Logger.trace(this,"mlistener is no null");
								if (isCancelled()) {
									callback.onFailure();
									clearAll();
								} else {
									callback.onSuccess();
									clearAll();
								}
							}
						}
					} else if (ShareConfig.ACTION_WIFI_AP_DISABLED.equals(action)) {
						if (waitingApOff) {
							if (!ThrottleUtil.tryAcquireDisableWifiApShare()) {
								return;
							}
							Logger.i("recomd_time", "关闭热点成功");
							endWaitApOff();
							endWaitApCloseFail();
							if (handler != null) {
								handler.removeMessages(MSG_TIMEOUT);
							}
							if (callback != null) {
								if (isCancelled()) {
									callback.onFailure();
									clearAll();
								} else {
									// The hotspot is now off and Wi-Fi was already switched off by
									// start(), so the last stage starts the new hotspot.
									createHotspotNow();
								}
							}
						}
					} else if (ShareConfig.ACTION_WIFI_AP_FAILED.equals(action)) {
						if (waitingApCloseFail) {
							if (!ThrottleUtil.tryAcquireDisableWifiApShare()) {
								return;
							}
							Logger.trace(this,"关闭热点失败");
							endWaitApOff();
							endWaitApCloseFail();
							if (handler != null) {
								handler.removeMessages(MSG_TIMEOUT);
							}
							if (callback != null) {
								if (isCancelled()) {
									callback.onFailure();
									clearAll();
								} else {
									// A failed hotspot shutdown restarts the whole chain from the
									// Wi-Fi check instead of failing; only the timeout or
									// cancellation ends these retries.
									start();
								}
							}
						}
						// This is a separate if, not an else: the same failed action can also
						// settle a pending create, which likewise retries from start().
						if (waitingApCreate) {
							if (!ThrottleUtil.tryAcquireCreateWifiApShare()) {
								return;
							}
							Logger.trace(this,"创建热点失败");
							endWaitApCreate();
							endWaitApOn();
							if (handler != null) {
								handler.removeMessages(MSG_TIMEOUT);
							}
							if (callback != null) {
								if (isCancelled()) {
									callback.onFailure();
									clearAll();
								} else {
									start();
								}
							}
						}
					}
				}

				@EventNotifyCenter.MessageHandler(message = ShareEvent.WIFI_STATE)
				public void onRecvWifiState(String action) {

					Logger.e(TAG,
							"recv wifi state action %s", action);

					if (ShareConfig.ACTION_WIFI_DISABLED.equals(action)) {
						// start() sets waitingWifiOn together with waitingWifiOff, so this matches
						// the disable request sent there; the next stage checks the hotspot.
						if (waitingWifiOn) {
							if (!ThrottleUtil.tryAcquireDisableWifiShare()) {
								return;
							}
							endWaitWifiOn();
							endWaitWifiOff();
							if (handler != null) {
								handler.removeMessages(MSG_TIMEOUT);
							}
							if (callback != null) {
								if (isCancelled()) {
									callback.onFailure();
									clearAll();
								} else {
									closeHotspot();
								}
							}
						}
					} else if (ShareConfig.ACTION_WIFI_FAILED.equals(action)) {
						if (waitingWifiOff) {
							if (!ThrottleUtil.tryAcquireDisableWifiShare()) {
								return;
							}
							Logger.trace(this,"关闭WIFI失败");
							endWaitWifiOn();
							endWaitWifiOff();
							if (handler != null) {
								handler.removeMessages(MSG_TIMEOUT);
							}
							if (callback != null) {
								if (isCancelled()) {
									callback.onFailure();
									clearAll();
								} else {
									// A failed Wi-Fi shutdown also retries from start() rather
									// than reporting failure.
									start();
								}
							}
						}
					}
				}
			};

	private WifiManager wifiManager;

	public CreateHotManager() {
		wifiManager = (WifiManager) RapidShareApplication
				.getInstance().getContext().getSystemService(Context.WIFI_SERVICE);
		initHandler();
		// Registration lasts until clearAll(); events before createHotspot are ignored because
		// every waiting flag starts false.
		EventNotifyCenter.add(ShareEvent.class,
				eventCallback);
	}

	private void initHandler() {
		// Bound to the main looper, so the timeout runs on the UI thread; any exception inside it
		// is logged, not thrown.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
						case MSG_TIMEOUT: {
							if (callback != null) {
								callback.onFailure();
							}
							clearAll();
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

	private void clearAll() {
		if (handler != null) {
			handler.removeMessages(MSG_TIMEOUT);
			// With the handler null, later stages post no timeout, and every removeMessages call
			// is skipped by its null check.
			handler = null;
		}
		wifiManager = null;
		callback = null;
		EventNotifyCenter.remove(eventCallback);
	}

	public void createHotspot(String name,ActionCallback listener) {
		Logger.verbose(this,"开始创建热点：" + name);
		// A null listener keeps any earlier callback; start() returns at once if callback is still
		// null.
		if (listener != null) {
			this.callback = listener;
		}
		// Example: "  " trims to length 0, so the listener gets onFailure and the instance is
		// cleared before any Wi-Fi change.
		if (name == null || name.trim().length() == 0) {
			if (listener != null) {
				listener.onFailure();
			}
			clearAll();
			return;
		} else {
			hotName = name;
		}

		start();
	}

	private void start() {
		if (callback == null) {
			return;
		}

		// Wi-Fi is turned off before the hotspot is touched; if it is already disabled, the Wi-Fi
		// stage is skipped and no timeout is posted for it.
		if (!FakeWifiManager.getInstance().isWifiDisabled())
		{
			Logger.i("recomd_time", "关闭WIFi");
			beginWaitWifiOn();
			beginWaitWifiOff();
			if (handler != null) {
				handler.sendEmptyMessageDelayed(MSG_TIMEOUT,15000L);
			}
			wifiManager.setWifiEnabled(false);
		}
		else
		{
			closeHotspot();
		}
	}

	private void closeHotspot() {
		// A hotspot that is already disabled goes straight to creation without waiting for an
		// event.
		boolean closeApFlag = FakeWifiManager.getInstance().isWifiApDisabled();
		if (closeApFlag) {
			createHotspotNow();
		} else {
			Logger.trace(this,"关闭热点");
			beginWaitApOff();
			beginWaitApCloseFail();
			if (handler != null) {
				handler.sendEmptyMessageDelayed(
						MSG_TIMEOUT,
						15000L);
			}
			FakeWifiManager.getInstance().disableWifiAp();
		}
	}

	private void createHotspotNow() {
		Logger.trace(this,"创建热点");
		beginWaitApCreate();
		beginWaitApOn();
		if (handler != null) {
			handler.sendEmptyMessageDelayed(
					MSG_TIMEOUT,
					15000L);
		}
		// A false return means no enabled event is expected, so the run fails at once; clearAll()
		// also removes the timeout just posted.
		if (!startWifiAp(hotName)) {
			endWaitApCreate();
			endWaitApOn();
			if (callback != null) {
				callback.onFailure();
			}
			clearAll();
		}
	}

	private boolean startWifiAp(String name) {
		boolean ret = false;
		try {
			// setWifiApEnabled is hidden, so it is reached by reflection: switch the AP off, then on with the new config
			Method method = wifiManager.getClass().getMethod(
					"setWifiApEnabled", WifiConfiguration.class, boolean.class);
			WifiConfiguration config = createWifiConfig(
					name, ShareConfig.PASSWORD);
			// The first call switches the AP off with a null config; only the result of the
			// second, enabling call is returned, and any exception leaves false.
			method.invoke(wifiManager, null, false);
			ret = (Boolean) method.invoke(wifiManager, config, true);
		} catch (Exception e) {
			Logger.e(this,e.getMessage());
			Logger.verbose(this,"stratWifiAp() IllegalArgumentException e");
		}
		return ret;
	}
	private WifiConfiguration createWifiConfig(
			String SSID,
			String password) throws NoSuchMethodException,
		InvocationTargetException, IllegalAccessException {
		// Every BitSet of the fresh config is cleared before the chosen indices are set, so only
		// those bits end up on; the shared password goes in key slot 0, matching wepTxKeyIndex.
		WifiConfiguration config = new WifiConfiguration();
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();

		config.SSID = SSID;
		config.wepKeys[0] = password;
		config.allowedAuthAlgorithms.set(1);

		config.allowedGroupCiphers.set(3);
		config.allowedGroupCiphers.set(2);
		config.allowedGroupCiphers.set(0);
		config.allowedGroupCiphers.set(1);
		config.allowedKeyManagement.set(0);

		config.wepTxKeyIndex = 0;

		config.priority = 0;

		return config;
	}

	private boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Public so a caller can abort; it takes effect at the next matching event, not at once, and
	 * the pending timeout stays queued until then.
	 */
	public void setCancelled(boolean isCancel) {
		this.cancelled = isCancel;
	}

	private void beginWaitApOff() {
		this.waitingApOff = true;
	}
	private void endWaitApOff() {
		this.waitingApOff = false;
	}

	private void beginWaitApCloseFail() {
		this.waitingApCloseFail = true;
	}
	private void endWaitApCloseFail() {
		this.waitingApCloseFail = false;
	}

	private void beginWaitApCreate() {
		this.waitingApCreate = true;
	}
	private void endWaitApCreate() {
		this.waitingApCreate = false;
	}

	private void beginWaitApOn() {
		this.waitingApOn = true;
	}
	private void endWaitApOn() {
		this.waitingApOn = false;
	}

	private void beginWaitWifiOn() {
		this.waitingWifiOn = true;
	}
	private void endWaitWifiOn() {
		this.waitingWifiOn = false;
	}

	private void beginWaitWifiOff() {
		this.waitingWifiOff = true;
	}
	private void endWaitWifiOff() {
		this.waitingWifiOff = false;
	}

}
