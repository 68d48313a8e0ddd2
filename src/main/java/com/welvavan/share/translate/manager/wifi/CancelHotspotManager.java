/*
 * Drives a cancel sequence for a Wi-Fi hotspot share as a small state machine: startCancel first
 * turns the access point off if it is on, otherwise turns Wi-Fi on if it is off, and once both
 * hold it queues network cleanup and reports success. Each asynchronous step sets a pair of
 * waiting flags and arms a 15-second timeout on a main-looper Handler. The event callback
 * registered in the constructor clears those flags on the matching AP or Wi-Fi broadcast and
 * re-enters startCancel for the next step. The timeout, a cancel request seen by the callback, or
 * the final step all end in clearAll, which unregisters the callback and drops the handler and
 * listener.
 */
package com.welvavan.share.translate.manager.wifi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welvavan.framework.base.async.AsyncTaskCenter;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.logger.Logger;
import com.welvavan.share.event.ShareEvent;
import com.welvavan.share.translate.manager.FakeWifiManager;
import com.welvavan.share.translate.manager.ShareConfig;
import com.welvavan.share.util.ActionCallback;
import com.welvavan.share.util.ThrottleUtil;

public class CancelHotspotManager {

    private static final String TAG = "CancelHotManager";

    /**
     * Message code for the pending timeout; each wait arms one with this code, and the AP handlers
     * and clearAll remove it by the same code.
     */
    private static final int cancelTimeoutWhat = 1103;
    Handler handler;

    /**
     * Set while a disable of the access point is in flight; the AP-disabled event is acted on only
     * while this is true, so broadcasts outside a wait are ignored.
     */
    private boolean waitingApOff;
    private boolean waitingApOffFailed;

    /**
     * Wi-Fi counterparts of the AP flags: the enabled and disabled broadcasts are handled only
     * while startCancel has set these.
     */
    private boolean waitingWifiOn;
    private boolean waitingWifiOnFailed;

    /**
     * Kept across re-entrant startCancel(null) calls, which pass no listener and so leave this one
     * in place until clearAll.
     */
    private ActionCallback listener = null;

    /**
     * Read by the event handlers after each completed step: when true the sequence stops with
     * onFailure instead of advancing.
     */
    private boolean cancelRequested = false;

    /**
     * 用于监听wifi热点的反馈
     */
    private CallbackHandler callback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = ShareEvent.WIFI_AP_STATE)
        public void onRecvWifiApState(String action) {
            Logger.traceFormat(TAG, "recv wifi ap state action %s", action);

            // Both AP branches also require ThrottleUtil to grant the disable-AP permit; if it is
            // refused the event is dropped and the flags stay set, leaving the timeout to end the
            // wait.
            if (ShareConfig.WIFI_AP_DISABLED_ACTION.equals(action)) {
                        /* AP state is disabled */
                if (waitingApOff && ThrottleUtil.tryAcquireDisableWifiApShare()) {
                    Logger.trace(this, "关闭热点成功");
                    ThrottleUtil.markRecommendTime();
                    clearWaitingApOff();
                    clearWaitingApOffFailed();

                    if (handler != null) {
                        handler.removeMessages(cancelTimeoutWhat);
                    }

                    // Either continues via startCancel(null), which now finds the AP off and moves
                    // on to the Wi-Fi check, or, if cancelled, reports failure and tears down.
                    if (cancelRequested) {
                        if (null != listener) {
                            listener.onFailure();
                        }
                        clearAll();
                    } else {
                        startCancel(null);
                    }
                }
            } else if (ShareConfig.WIFI_AP_FAILED_ACTION.equals(action)) {
                        /* AP state is failed */
                if (waitingApOffFailed && ThrottleUtil.tryAcquireDisableWifiApShare()) {
                    Logger.trace(this, "关闭热点失败");
                    clearWaitingApOff();
                    clearWaitingApOffFailed();

                    if (handler != null) {
                        handler.removeMessages(cancelTimeoutWhat);
                    }

                    if (cancelRequested) {
                        if (null != listener) {
                            listener.onFailure();
                        }
                        clearAll();
                    } else {
                        startCancel(null);
                    }
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = ShareEvent.WIFI_STATE)
        public void onRecvWifiState(String action) {

            if (ShareConfig.WIFI_DISABLE_ACTION.equals(action)) {
                        /* wifi is disabled */
                if (waitingWifiOnFailed) {
                    clearWaitingWifiOn();
                    clearWaitingWifiOnFailed();

                    // A disabled event while waiting is handled like an enabled one: the flags are
                    // cleared and startCancel runs again, which sees Wi-Fi still off and tries
                    // enabling it again with a fresh timeout.
                    if (cancelRequested) {
                        if (null != listener) {
                            listener.onFailure();
                        }

                        clearAll();
                    } else {
                        startCancel(null);
                    }
                }
            } else if (ShareConfig.WIFI_ENABLE_ACTION.equals(action)) {
                        /* wifi is enabled */
                if (waitingWifiOn) {
                    clearWaitingWifiOn();
                    clearWaitingWifiOnFailed();

                    if (cancelRequested) {
                        if (null != listener) {
                            listener.onFailure();
                        }

                        clearAll();
                    } else {
                        startCancel(null);
                    }
                }
            }
        }
    };

    /**
     * Registering here means state events can reach this instance as soon as startCancel starts a
     * step.
     */
    public CancelHotspotManager() {
        initHandler();
        EventNotifyCenter.add(ShareEvent.class, callback);
    }

    private void initHandler() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Fires 15 seconds after a wait was armed if no handler removed it first, and
                    // ends the sequence with onFailure.
                    if (msg.what == cancelTimeoutWhat) {
                        if (null != listener) {
                            listener.onFailure();
                        }
                        clearAll();
                    }
                    super.handleMessage(msg);
                } catch (Exception e) {
                    Logger.error(this, e.getMessage());
                }
            }
        };
    }

    /**
     * Makes the instance single-use: with handler null, later startCancel calls arm no timeout,
     * and with the callback removed, no further state events arrive.
     */
    private void clearAll() {
        if (null != handler) {
            handler.removeMessages(cancelTimeoutWhat);
            handler = null;
        }

        listener = null;

        EventNotifyCenter.remove(callback);
    }

    /**
     * 关闭热点或取消连接对应该热点
     *
     * @param listener 回调函数
     */
    public void startCancel(final ActionCallback listener) {
        Logger.step(this, "取消热点的创建");
        if (null != listener) {
            this.listener = listener;
        }
        // The branches are checked in order, so each call takes at most one step: AP off first,
        // then Wi-Fi on, then finish.
        boolean closeApFlag = FakeWifiManager.getInstance().isWifiApDisabled();
        if (!closeApFlag) {
            Logger.trace(this, "关闭热点");
            markWaitingApOff();
            markWaitingApOffFailed();

            if (handler != null) {
                // 15 * 1000 gives a 15000 ms window for the AP to report disabled or failed.
                handler.sendEmptyMessageDelayed(cancelTimeoutWhat, 15 * 1000);
            }

            FakeWifiManager.getInstance().disableWifiAp();
        } else if (!FakeWifiManager.getInstance().isWifiEnabled()) {
            Logger.trace(this, "开启WIFI");
            markWaitingWifiOn();
            markWaitingWifiOnFailed();

            if (handler != null) {
                handler.sendEmptyMessageDelayed(cancelTimeoutWhat, 15 * 1000);
            }

            FakeWifiManager.getInstance().enableWifi();
        } else if (FakeWifiManager.getInstance().isWifiEnabled()) {
            Logger.trace(this, "enable所有可连接WIFI");
            enableAllWifi();

            // Uses the field rather than the parameter, so a listener stored by an earlier call is
            // still notified when this final step is reached through startCancel(null).
            if (null != this.listener) {
                this.listener.onSuccess();
            }
            clearAll();
        }
    }

    /**
     * 设置是否已取消
     *
     * @param isCancel 设置为true，表示已取消
     */
    public void setCancel(boolean isCancel) {
        // Takes effect only at the next handled state event; a step already in flight is not
        // interrupted.
        this.cancelRequested = isCancel;
    }

    /************************************************* AP ************************************************/

    private void markWaitingApOff() {
        waitingApOff = true;
    }

    private void clearWaitingApOff() {
        waitingApOff = false;
    }

    private void markWaitingApOffFailed() {
        waitingApOffFailed = true;
    }

    private void clearWaitingApOffFailed() {
        waitingApOffFailed = false;
    }

    /**
     * Handed to AsyncTaskCenter; startCancel reports success and clears state right after queuing
     * it, without waiting for it to finish.
     */
    private void enableAllWifi() {
        AsyncTaskCenter.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                FakeWifiManager.getInstance().disableAllNetworks();
            }

        });
    }

    /********************************************** WIFI *************************************************/

    private void markWaitingWifiOn() {
        waitingWifiOn = true;
    }

    private void clearWaitingWifiOn() {
        waitingWifiOn = false;
    }

    private void markWaitingWifiOnFailed() {
        waitingWifiOnFailed = true;
    }

    private void clearWaitingWifiOnFailed() {
        waitingWifiOnFailed = false;
    }

}
