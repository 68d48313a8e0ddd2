package com.welvavan.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welvavan.FilePaths;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.utils.PathUtil;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.pref.ConfigPrefs;

import java.io.File;

/**
 * Where downloads go and the small settings around them. The download path is the one chosen in
 * the storage settings, or "downloads" in the app's external data folder; emulator games go to
 * folders under the storage root.
 */
public class AppController {

    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    private static final String KEY_DOWNLOAD_PATH = "download_current_path";
    private static final String KEY_SDCARD_PATH_PREFIX = "download_sdcard_path_";

    private static AppController instance;

    public static synchronized AppController getInstance() {
        if (instance == null) {
            instance = new AppController();
        }
        return instance;
    }

    /**
     * Makes sure the download folder exists.
     */
    public static void init() {
        new File(getInstance().getDownloadPath()).mkdirs();
    }

    public String getDownloadPath() {
        return getCurrentPath();
    }

    public String getDownloadDir() {
        return getDownloadPath();
    }

    private String getDefaultDownloadPath() {
        return new File(AppConfig.getInstance().getRootDir(), "downloads").getAbsolutePath();
    }

    /**
     * The download path chosen by the user, or the default one.
     */
    public String getCurrentPath() {
        String path = ConfigPrefs.getInstance().getString(KEY_DOWNLOAD_PATH, null);
        return StringUtils.isEmpty(path) ? getDefaultDownloadPath() : path;
    }

    public void setCurrentPath(String path) {
        ConfigPrefs.getInstance().putString(KEY_DOWNLOAD_PATH, path);
    }

    /**
     * Remembers the download folder last chosen on one storage volume.
     */
    public void saveSdcardPath(File sdcard, String path) {
        ConfigPrefs.getInstance().putString(KEY_SDCARD_PATH_PREFIX + sdcard.getAbsolutePath(), path);
    }

    public String getSavedPath(File sdcard) {
        return ConfigPrefs.getInstance().getString(KEY_SDCARD_PATH_PREFIX + sdcard.getAbsolutePath(), null);
    }

    public String getStorageRootPath() {
        return PathUtil.getStorageRoot(AppConfig.getInstance().getAppContext());
    }

    /**
     * Emulator games are kept in per-console folders (GBA, NES...) under the storage root.
     */
    public String getEmulatorRootPath() {
        return getStorageRootPath();
    }

    public String getTempDir() {
        return FilePaths.getTempSaveDir();
    }

    public String getString(String key) {
        return ConfigPrefs.getInstance().getString(key, "");
    }

    public void putString(String key, String value) {
        ConfigPrefs.getInstance().putString(key, value);
    }

    /**
     * NETWORK_NONE, NETWORK_WIFI or NETWORK_MOBILE.
     */
    public int getNetworkState() {
        Context context = AppConfig.getInstance().getAppContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }
}
