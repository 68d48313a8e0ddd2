/*
 * Wraps the system Wi-Fi service for the hotspot and client Wi-Fi steps, reaching hidden hotspot
 * methods by reflection. When the singleton is built, the hotspot state codes and the state-change
 * action name are read by name from WifiManager's static fields, and the defaults below are kept
 * when a lookup fails. Because the constructor overwrites these public static fields, they hold
 * the device's values only after getInstance has run. Queries compare the current state with those
 * codes, and the Wi-Fi setter calls the system only when a change is needed.
 */
package com.welvavan.share.translate.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.welvavan.logger.Logger;
import com.welvavan.share.RapidShareApplication;
import com.welvavan.share.util.ConstantLookup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class FakeWifiManager {
    private static final String TAG = "FakeWifiManager";
    private WifiManager wifiManager;
    /**
     * Returned by getWifiApState when the reflective call fails, so it matches none of the hotspot
     * state codes.
     */
    public static int STATE_UNKNOWN = -1;

    /**
     * Default action name, replaced by the platform's own value when the lookup returns one.
     */
    public String wifiApStateChangedAction="android.net.wifi.WIFI_AP_STATE_CHANGED";
    public static int WIFI_AP_STATE_DISABLING_VALUE = 10; //正在关闭Wi-Fi热点(WIFI_AP_STATE_DISABLING=10)
    public static int WIFI_AP_STATE_DISABLED_VALUE = 11; //关闭Wi-Fi热点(WIFI_AP_STATE_DISABLED=11)
    public static int WIFI_AP_STATE_ENABLING_VALUE = 12; //正在开启Wi-Fi热点(WIFI_AP_STATE_ENABLING=12)
    public static int WIFI_AP_STATE_ENABLED_VALUE = 13; //开启Wi-Fi热点(WIFI_AP_STATE_ENABLED=13)
    public static int WIFI_AP_STATE_FAILED_VALUE = 14; //Wi-Fi热点开启失败(WIFI_AP_STATE_FAILED=14)
    
    private Context context = RapidShareApplication.getInstance().getContext();

    private static class InstanceHolder {
        public static FakeWifiManager instance = new FakeWifiManager();
    }

    public static FakeWifiManager getInstance() {
        return InstanceHolder.instance;
    }

    private FakeWifiManager() {
        if (context == null) {
            throw new IllegalStateException("app not initialized!!!!!");
        }

        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        loadApStateConstants();
    }

    /**
     * Each lookup reads the named static field of WifiManager as a string; a null result keeps the
     * current value.
     */
    public void loadApStateConstants() {
        ConstantLookup filed = new ConstantLookup();
        filed.setType("android.net.wifi.WifiManager");
        filed.setName("WIFI_AP_STATE_CHANGED_ACTION");
        String temp = filed.getStaticValue();
        if(temp != null) {
            wifiApStateChangedAction=temp;
        }
        WIFI_AP_STATE_DISABLING_VALUE = getApStateValue("WIFI_AP_STATE_DISABLING", WIFI_AP_STATE_DISABLING_VALUE);
        WIFI_AP_STATE_DISABLED_VALUE = getApStateValue("WIFI_AP_STATE_DISABLED", WIFI_AP_STATE_DISABLED_VALUE);
        WIFI_AP_STATE_ENABLING_VALUE = getApStateValue("WIFI_AP_STATE_ENABLING", WIFI_AP_STATE_ENABLING_VALUE);
        WIFI_AP_STATE_ENABLED_VALUE = getApStateValue("WIFI_AP_STATE_ENABLED", WIFI_AP_STATE_ENABLED_VALUE);
        WIFI_AP_STATE_FAILED_VALUE = getApStateValue("WIFI_AP_STATE_FAILED", WIFI_AP_STATE_FAILED_VALUE);
    }

    /**
     * A lookup returning "13" yields 13, while a null result or text that is not a decimal integer
     * keeps defaultvalue; the parse error is logged.
     */
    private int getApStateValue(String key, int defaultvalue) {
        int value = defaultvalue;
        ConstantLookup filed = new ConstantLookup();
        filed.setType("android.net.wifi.WifiManager");
        filed.setName(key);
        String temp = filed.getStaticValue();
        if(temp != null) {
            try {
                value = Integer.parseInt(temp);
            } catch(Exception e) {
                Logger.warn(TAG, "getApValue error %s, key %s, defaultvalue %d", e, key, defaultvalue);
            }
        }
        return value;
    }

    public int getWifiApState() {
        int wifiApState = STATE_UNKNOWN;
        try {
            // Fetches a fresh service handle instead of using the wifiManager field; both come
            // from the same context.
            WifiManager mWifimanager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            Method getWifiApState = mWifimanager.getClass().getMethod("getWifiApState");
            getWifiApState.setAccessible(true);
            wifiApState = (Integer) getWifiApState.invoke(mWifimanager);
        } catch(Exception e) {
            Logger.error(TAG, "getWifiApState ERROR %s", e);
        }
        return wifiApState;
    }

    /**
     * Both checks are false while the state is unknown or changing, so isWifiApEnabled being false
     * does not mean the hotspot is off.
     */
    public boolean isWifiApEnabled() {
        return getWifiApState() == WIFI_AP_STATE_ENABLED_VALUE;
    }

    public boolean isWifiApDisabled() {
        return getWifiApState() == WIFI_AP_STATE_DISABLED_VALUE;
    }

    public int getWifiState() {
        return wifiManager.getWifiState();
    }

    public boolean isWifiEnabled() {
        return getWifiState() == WifiManager.WIFI_STATE_ENABLED;
    }

    public boolean isWifiDisabled() {
        return getWifiState() == WifiManager.WIFI_STATE_DISABLED;
    }

    /**
     * Turns the hotspot off using its current configuration. Returns true with no call when it is
     * already disabled. Returns false if the configuration lookup throws.
     */
    public boolean disableWifiAp() {
        boolean res = true;
        // The current configuration is fetched so the same settings are passed back when turning
        // the hotspot off.
        if (!isWifiApDisabled()) {
            try {
                Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
                method.setAccessible(true);
                WifiConfiguration config = (WifiConfiguration) method.invoke(wifiManager);
                res = setWifiApEnabled(config, false);
            } catch (Exception e) {
                Logger.error(TAG, "disableAPWifi error %s", e);
                res = false;
            }
        }
        return res;
    }

    /**
     * Returns false when the hidden method is missing, inaccessible or throws; otherwise returns
     * the platform's own result.
     */
    public boolean setWifiApEnabled(WifiConfiguration wifiConfig, boolean enabled) {
        boolean bRet = false;
        try {
            Method method = wifiManager.getClass().getMethod("setWifiApEnabled",
                    WifiConfiguration.class, boolean.class);
            method.setAccessible(true);
            bRet = (Boolean) method.invoke(wifiManager, wifiConfig, enabled);
        } catch (NoSuchMethodException e) {
            Logger.error(TAG, "setWifiApEnabled ERROR1 %s", e);
        } catch (InvocationTargetException e) {
            Logger.error(TAG, "setWifiApEnabled ERROR2 %s", e);
        } catch (IllegalAccessException e) {
            Logger.error(TAG, "setWifiApEnabled ERROR3 %s", e);
        }
        return bRet;
    }

    public void enableWifi() {
        setWifiEnabled(true);
    }

    /**
     * The system call is skipped only when Wi-Fi is already exactly in the target state, so during
     * WIFI_STATE_ENABLING an enable request is sent again.
     */
    public void setWifiEnabled(boolean enable) {
        if (enable && !isWifiEnabled()) {
            wifiManager.setWifiEnabled(enable);
        } else if (!enable && !isWifiDisabled()) {
            wifiManager.setWifiEnabled(enable);
        }
    }

    /**
     * 得到连接的IP
     */
    public String getWifiIp() {
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        String ip = formatIpAddress(dhcpInfo.ipAddress);
        Logger.i(TAG, "getWifiIp:----" + ip);
        return ip;
    }

    /**
     * The int holds the address low byte first: 0x04030201 gives the parts 1, 2, 3 and 4 in that
     * order.
     */
    private String formatIpAddress(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }

    /**
     * Null when Wi-Fi is not connected or no connection info is available.
     */
    public String getSSID() {
        String ssid = null;
        if (isWifiConnected()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            Logger.d(TAG, "connect wifi get ssid wifi info = " + wifiInfo);
            if (wifiInfo != null) {
                ssid = wifiInfo.getSSID();
                // A name wrapped in double quotes is unwrapped, so "\"abc\"" becomes abc; a bare
                // pair of quotes, only two characters long, is kept as it is.
                if (ssid != null && ssid.length() > 2 && ssid.charAt(0) == '"'
                        && ssid.charAt(ssid.length() - 1) == '\"') {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
            }
        }
        return ssid;
    }

    public boolean isWifiConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi network's info is checked; other connected network types do not count.
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State state = wifi.getState();
        return state == NetworkInfo.State.CONNECTED;
    }

    /**
     * Calls enableNetwork with disableOthers false for every saved network, then saves the
     * configuration; nothing happens when the list is null.
     */
    public void disableAllNetworks() {
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
        if (existingConfigs != null) {
            for (WifiConfiguration existingConfig : existingConfigs) {
                wifiManager.enableNetwork(existingConfig.networkId, false);
            }
            wifiManager.saveConfiguration();
        }
    }
}
