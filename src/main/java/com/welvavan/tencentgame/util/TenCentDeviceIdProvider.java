package com.welvavan.tencentgame.util;

import com.welvavan.pref.ConfigPrefs;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;

import java.util.UUID;

public class TenCentDeviceIdProvider {

	/**
	 * Returns the same id on every call once one is stored. Clearing PREF_TENCENT_UID makes the
	 * next call create and save a new random one.
	 */
	public static String getDeviceId(){
	    return fetchOrCreateDeviceId();
    }

	// Returns the stored id, creating and saving a random one when none is stored yet.
	private static String fetchOrCreateDeviceId(){
	    String deviceId = ConfigPrefs.getInstance().getString("PREF_TENCENT_UID", "");
	    if(!StringUtils.isNotEmpty(deviceId)){
            deviceId = UUID.randomUUID().toString();
            ConfigPrefs.getInstance().putString("PREF_TENCENT_UID", deviceId);
            Logger.v("UtilsAndroid", "fetchDeviceId ramdom " + deviceId);
        }
        return deviceId;
    }
}
