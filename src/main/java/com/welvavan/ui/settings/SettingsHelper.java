package com.welvavan.ui.settings;

import com.welvavan.utils.AppPreferences;

/**
 * Reads of the settings screen's switches that list rows need.
 */
public final class SettingsHelper {

    private SettingsHelper() {
    }

    /**
     * True when games download through the app's own downloader, so rows show download state;
     * false when the "download in browser" switch is on.
     */
    public static boolean isDownloadEnabled() {
        return !AppPreferences.getInstance().isBrowserDownload();
    }
}
