/*
 * Launches the game instead of downloading when its package is installed and the installed version
 * is not outdated against the game's versionCode. For a history-version request it launches only
 * if the installed versionCode equals the requested one. Example: installed 12 against a history
 * request for 10 does not launch, so the download continues.
 */
package com.welvavan.resource.filter2;

import android.content.Context;

import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.module.GameInfo;
import com.welvavan.resource.DownloadTaskParams;
import com.welvavan.resource.OrderHolder;
import com.welvavan.resource.filter.Filter;

public class RunGameFilter implements Filter<DownloadTaskParams, OrderHolder, DownloadListener2> {
    private static final String TAG = "RunGameFilter";

    @Override
    public boolean accept(DownloadTaskParams request, OrderHolder response,
            DownloadListener2 listener) {
        boolean isContinue = true;
        GameInfo info = request.getGameInfo();
        Context context = AppConfig.getInstance().getAppContext();
        if (AndroidApkPackage.isInstalled(context, info.packname)
                && !AndroidApkPackage.isVersionOutdated(context, info.packname, info.versionCode)) {
            int installedVer = AndroidApkPackage.getInstalledVersionCode(context, info.packname);
            // Non-history requests launch on any installed version that is not outdated.
            if (!info.isHistoryVersionFlag() || installedVer == info.versionCode) {
                AndroidApkPackage.launchApp(context, info.packname);
                isContinue = false;
            }
        }
        return isContinue;
    }
}
