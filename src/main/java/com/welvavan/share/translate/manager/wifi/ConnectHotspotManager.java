/*
 * Joins an open Wi-Fi hotspot by SSID and reports through an ActionCallback only after the device
 * is seen on that exact SSID. connect validates the name and removes saved configurations for the
 * previous target. connectNetwork then removes those for the new one, and a worker thread adds a
 * fresh open configuration, with a static address on API levels 14 to 20, and enables it. A
 * network-connected event, delivered to the callback registered in the constructor, is rechecked
 * 1.5 seconds later against the current SSID: a match reports success, a mismatch starts another
 * attempt. A 15-second handler timeout or a cancel request ends with onFailure, and clear() tears
 * down the handler, the listener and the event registration.
 */
package com.welvavan.share.translate.manager.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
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
import com.welvavan.share.util.WifiStaticIpUtil;

import java.net.InetAddress;
import java.util.List;

public class ConnectHotspotManager {

    private static final String TAG = "ConnectHotManager";

    /**
     * Message code of the connection timeout armed by each attempt and removed on success or by
     * clear.
     */
    private static final int connectTimeoutWhat = 1302;
    Handler handler;

    /**
     * Set by the worker thread when an attempt starts; connected events are ignored unless it is
     * set, and it is cleared once a connected event passes the throttle without a cancel.
     */
    private boolean connecting;

    private ActionCallback listener;
    /**
     * Target network name without quotes; the quoted form is built wherever configurations are
     * created or matched.
     */
    private String SSID = null;

    /**
     * Checked only when a connected event arrives; setting it does not stop an attempt already
     * running.
     */
    private boolean cancelRequested = false;

    private WifiManager wifiManager;

    /**
     * 监听发送过来的反馈
     */
    private CallbackHandler callback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = ShareEvent.NETWORK_STATE)
        public void onRecvWifiApState(String action) {
            Logger.traceFormat(TAG, "recv network state action %s", action);

            if (ShareConfig.NETWORK_STATE_CONNECTED_ACTION.equals(action)) {
                        /* network state is connected */
                if (connecting) {
                    Logger.debug("", "connect wifi state connected cancel = " + cancelRequested);
                    // When ThrottleUtil refuses the connect-success permit, the event is dropped
                    // with connecting still set, so a later connected event can still complete the
                    // attempt.
                    if (!ThrottleUtil.tryAcquireConnectWifiSuccess()) {
                        Logger.debug("", "connect wifi succ return!!!!!!!!!!");
                        return;
                    }
                    // Under cancel the listener gets onFailure, and clear() runs only when a
                    // listener exists.
                    if (cancelRequested) {
                        if (null != listener) {
                            listener.onFailure();
                            clear();
                        }
                    } else {
                        clearConnecting();
                        if (null != listener) {
                            // Waits 1500 ms before reading the current SSID; on a mismatch
                            // connectIfWifiOn starts another attempt, which arms a further
                            // timeout, rather than failing right away.
                            handler.postDelayed(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        String ssid = FakeWifiManager.getInstance()
                                                                .getSSID();
                                                        Logger.debug("",
                                                                "connect wifi ssid = " + SSID + ", id = " + ssid);
                                                        // The current SSID must equal the stored target
                                                        // exactly; a null SSID counts as a mismatch and
                                                        // leads to a retry.
                                                        if ((null != ssid)
                                                                && ssid.equals(SSID)) {
                                                            if (null != listener) {
                                                                Logger.step(this, "连接热点成功");
                                                                listener.onSuccess();
                                                                clear();
                                                            }
                                                            if (handler != null) {
                                                                handler.removeMessages(connectTimeoutWhat);
                                                            }
                                                        } else {
                                                            connectIfWifiOn();
                                                        }
                                                    }
                                                },
                                    1500);
                        }
                    }
                }
            }
        }

    };

    /**
     * The WifiManager comes from the application context; the callback is registered here so
     * connected events reach this instance once connect has started an attempt.
     */
    public ConnectHotspotManager() {
        wifiManager = (WifiManager) RapidShareApplication.getInstance().getContext()
                .getSystemService(Context.WIFI_SERVICE);

        initHandler();
        EventNotifyCenter.add(ShareEvent.class, callback);
    }

    private void initHandler() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Runs 15 seconds after an attempt armed it, unless success or clear removed
                    // it first.
                    if (msg.what == connectTimeoutWhat) {
                        if (null != listener) {
                            listener.onFailure();
                        }
                        clear();
                    }
                    super.handleMessage(msg);
                } catch (Exception e) {
                    Logger.error(this, e.getMessage());
                }
            }
        };
    }

    /**
     * Public so callers can tear down directly; afterwards handler is null, so later attempts arm
     * no timeout and the instance no longer receives network events.
     */
    public void clear() {
        listener = null;
        SSID = null;
        if (handler != null) {
            handler.removeMessages(connectTimeoutWhat);
            handler = null;
        }

        EventNotifyCenter.remove(callback);
    }

    /**
     * 基于提供的SSID连接对应的热点，并确保连接上后才执行回调
     *
     * @param SSID 需要连接的热点SSID
     * @param listener 回调函数
     */
    public void connect(String SSID, ActionCallback listener) {
        Logger.step(this, "开始连接热点：" + SSID);
        // A null or blank SSID fails immediately and also tears the instance down, so the same
        // object cannot complete a later connect.
        if ((null == SSID) || "".equals(SSID.trim())) {
            Logger.step(this, "WIFI ssid is null or ");
            if (null != listener) {
                listener.onFailure();
            }
            clear();
            return;
        }

        if (null != listener) {
            this.listener = listener;
        }
        // When switching from an earlier target, that target's saved configurations are removed
        // before the new name is stored.
        if (this.SSID != null && this.SSID.trim().length() > 0) {
            removeExistingConfigs(this.SSID);
        }

        this.SSID = SSID;

        connectIfWifiOn();
    }
    
    private void connectIfWifiOn() {
        // Connection starts only when ThrottleUtil grants the begin-connect permit; otherwise the
        // call does nothing and no timeout is armed.
        if (ThrottleUtil.tryAcquireBeginConnectHot()) {
            connectNetwork();
        }
    }
    /******************************************** connecting ********************************************/

    private void markConnecting() {
        connecting = true;
    }

    private void clearConnecting() {
        connecting = false;
    }

    /**
     * 根据ssid连接对应的热点
     */
    private synchronized void connectNetwork() {
        // Runs on the calling thread before the worker starts, so the configuration added below
        // does not sit beside older saved entries with the same quoted SSID.
        removeExistingConfigs(SSID);

        Logger.trace(this, "into enableNetwork(WifiConfiguration wifiConfig)");
        new Thread(new Runnable() {

            @Override
            public void run() {
                markConnecting();

                if (handler != null) {
                    handler.sendEmptyMessageDelayed(connectTimeoutWhat, 15 * 1000);
                }

                int wcgID;
                // API levels 14 through 20 get a static-address configuration; every other level,
                // including those below 14, gets the plain open configuration, and enableNetwork2
                // skips a negative id from either.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    wcgID = addStaticNetwork(SSID);
                    enableNetwork2(wcgID);
                } else {
                    wcgID = addDynamicNetwork(SSID);
                    enableNetwork2(wcgID);
                }
            }
        }).start();
    }

    private boolean enableNetwork2(int wcgID) {

        Logger.trace(this, "into enableNetwork(WifiConfiguration wifiConfig)");
        if (wcgID < 0) {
            return false;
        }
        // Passing true asks WifiManager to disable the other configured networks so that this one
        // is chosen.
        boolean flag = wifiManager.enableNetwork(wcgID, true);
        Logger.trace(this, "out enableNetwork(WifiConfiguration wifiConfig)");
        return flag;
    }

    /**
     * 删除现有的热点配置
     */
    private void removeExistingConfigs(String SSID) {
        Logger.trace(this, "into deleteMoreCon(String SSID) SSID= " + SSID);

        String destStr = "\"" + SSID + "\"";
        Logger.trace(this, "connectConfig  SSID= " + destStr);

        final List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
        if (existingConfigs != null) {
            for (WifiConfiguration existingConfig : existingConfigs) {
                // Configured SSIDs are quoted for plain names, so the same quoting is used here;
                // case matters, as network names are case-sensitive.
                if (existingConfig.SSID.equals(destStr)) {
                    Logger.trace(this, "existingConfig contain SSID = " + existingConfig.SSID);
                    wifiManager.disableNetwork(existingConfig.networkId);
                    wifiManager.removeNetwork(existingConfig.networkId);
                }
            }
            // Saving happens once after the loop and only when the configured list was available;
            // a null list skips both removal and save.
            wifiManager.saveConfiguration();
            Logger.trace(this, "out deleteMoreCon(String SSID) SSID= " + SSID);
        }

    }

    /**
     * 创建无密码的配置项
     */
    private WifiConfiguration createOpenConfig(String SSID) {
        Logger.detail(this, "into nopass  SSID = " + SSID + " Type = ");
        final WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        // Quoted the same way removeExistingConfigs matches, so a later cleanup finds this entry.
        config.SSID = "\"" + SSID + "\"";
        config.priority = 0;
        Logger.detail(this, "into wifi热点连接配置   config.SSID = " + config.SSID);
        config.wepKeys[0] = "\"\"";
        // Key management NONE with an empty quoted WEP key describes a network with no password.
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        config.wepTxKeyIndex = 0;
        config.status = WifiConfiguration.Status.ENABLED;
        Logger.detail(this, "out nopass  SSID = " + SSID + " Type = ");
        return config;
    }

    /**
     * 动态IP
     */
    private int addDynamicNetwork(String SSID) {
        int wcgID = -1;
        WifiConfiguration config = null;

        try {
            Logger.step(this, "动态IP申请");
            config = createOpenConfig(SSID);

            // addNetwork returns the new network id, which enableNetwork2 then uses.
            wcgID = wifiManager.addNetwork(config);
            Logger.trace(this, "into enableNetwork(WifiConfiguration wifiConfig) wcID = " + wcgID);

            // A negative id from addNetwork is turned into -1, the same value returned after an
            // exception.
            if (wcgID < 0) {
                Logger.trace(this, "into enableNetwork(WifiConfiguration wifiConfig) addNetWork fail!");
                return -1;
            }

        } catch (Exception e) {
            Logger.error(this, e.getMessage());
            wcgID = -1;
        }

        return wcgID;
    }

    /**
     * 静态IP
     */
    private int addStaticNetwork(String SSID) {
        int wcgID = -1;
        WifiConfiguration config = null;

        try {
            Logger.step(this, "静态IP申请");
            config = createOpenConfig(SSID);

            wcgID = wifiManager.addNetwork(config);
            Logger.trace(this, "into enableNetwork(WifiConfiguration wifiConfig) wcID = " + wcgID);

            if (wcgID < 0) {
                Logger.trace(this, "into enableNetwork(WifiConfiguration wifiConfig) addNetWork fail!");
                return -1;
            }

            // The entry is re-read from the saved list by id so the static settings go onto the
            // configuration WifiManager holds; if no id matches, the locally built config is kept.
            List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration wifiConfiguration : configuredNetworks) {
                if (wifiConfiguration.networkId == wcgID) {
                    config = wifiConfiguration;
                    break;
                }
            }

            // Any exception from these WifiStaticIpUtil calls or address lookups lands in the
            // catch, which returns -1 even though the network was already added, so enableNetwork2
            // skips it.
            WifiStaticIpUtil.setIpAssignment("STATIC", config);//设置静态ip

            //生成随机ip
            int s = (int) (Math.random() * 128) + 127;

            String ip = "192.168.43." + s;
            Logger.trace(this, "ip:" + ip);
            WifiStaticIpUtil.setIpAddress(InetAddress.getByName(ip), 24, config);
            WifiStaticIpUtil.setGateway(InetAddress.getByName("192.168.43.1"), config);
            WifiStaticIpUtil.setDns(InetAddress.getByName("127.0.0.1"), InetAddress.getByName("127.0.0.1"), config);

            // Writes the static settings back to the saved entry; its return value is not checked.
            wifiManager.updateNetwork(config);

        } catch (Exception e) {
            Logger.error(this, e.getMessage());
            wcgID = -1;
        }

        return wcgID;
    }

    /**
     * 设置是否已取消
     *
     * @param isCancel 设置为true，表示已取消
     */
    public void setCancel(boolean isCancel) {
        // Consulted only by the connected-event handler; the timeout path fails whatever this flag
        // holds.
        this.cancelRequested = isCancel;
    }

}
