/*
 * Forgets a hotspot by SSID and then re-enables every remaining saved network.
 * deleteMatchingConfigs must run first so that restoreConnections, which re-reads the saved list,
 * does not re-enable the removed entries. Each step saves the configuration after its loop, and a
 * null list from WifiManager skips that step's changes and save.
 */
package com.welvavan.share.translate.manager.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.welvavan.logger.Logger;
import com.welvavan.share.RapidShareApplication;

import java.util.List;

public class HotspotConfigCleaner {

    /**
     * Obtained from the application context when the object is created.
     */
    private WifiManager wifiManager = (WifiManager) RapidShareApplication.getInstance().getContext().getSystemService(Context.WIFI_SERVICE);;

    /**
     * 取消对某个热点的连接
     *
     * @param SSID 目标热点的SSID
     */
    public void cancelHotspotConnection(String SSID) {
        Logger.step(this, "开始取消对某个热点的连接");
        // A null SSID is not rejected: string concatenation turns it into the quoted text "null",
        // which is then matched like any other name.
        deleteMatchingConfigs(SSID);
        restoreConnections();
    }

    /**
     * 删除连接配置信息
     *
     * @param SSID 要删除其连接记录的热点
     */
    private void deleteMatchingConfigs(String SSID) {
        Logger.step(this, "删除对应的连接记录");
        Logger.trace(this, "into deleteMoreCon(String SSID) SSID= " + SSID);
        // Saved configurations keep a plain SSID wrapped in double quotes, so the name is quoted
        // before matching. Matching is case-sensitive, as network names are.
        String destStr = "\"" + SSID + "\"";
        Logger.trace(this, "connectConfig  SSID= " + destStr);
        final List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
        if (existingConfigs != null) {
            for (WifiConfiguration existingConfig : existingConfigs) {
                if (existingConfig.SSID.equals(destStr)) {
                    Logger.trace(this, "existingConfig contain SSID = " + existingConfig.SSID);
                    wifiManager.disableNetwork(existingConfig.networkId);
                    wifiManager.removeNetwork(existingConfig.networkId);
                }
            }
            wifiManager.saveConfiguration();
            Logger.trace(this, "out deleteMoreCon(String SSID) SSID= " + SSID);
        }

    }

    /**
     * 重新启用所有已保存的网络
     */
    private void restoreConnections() {
        Logger.step(this, "恢复原来的连接状态");
        final List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
        if (existingConfigs != null) {
            for (WifiConfiguration existingConfig : existingConfigs) {
                // Passing false leaves the other networks enabled, unlike the true used when
                // joining a hotspot, so any saved network remains eligible for connection.
                wifiManager.enableNetwork(existingConfig.networkId, false);
            }
            wifiManager.saveConfiguration();
        }
    }

}
