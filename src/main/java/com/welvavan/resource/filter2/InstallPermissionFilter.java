/*
 * Stops the download with onInstallPermissionMissing when install permission is not in place on
 * versions where isAboveApi25 holds.
 */
package com.welvavan.resource.filter2;

import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.module.GameInfo;
import com.welvavan.pref.ConfigPrefs;
import com.welvavan.resource.DownloadTaskParams;
import com.welvavan.resource.OrderHolder;
import com.welvavan.resource.filter.Filter;

public class InstallPermissionFilter implements Filter<DownloadTaskParams, OrderHolder, DownloadListener2> {

  @Override
  public boolean accept(DownloadTaskParams request, OrderHolder response, DownloadListener2 listener) {
    boolean allow = false;
    final GameInfo gameInfo = request.getGameInfo();

    final boolean isTargetVersion = AndroidVersion.isAboveApi25();
    final boolean isRequested = ConfigPrefs.getInstance().getBoolean("INSTALLER_PERMISSION_OVER_ANDROID_R", false);
    final boolean isGranted = AndroidApkPackage.canInstallPackages(AppConfig.getInstance().getAppContext());
    // Where isAboveApi25 is false, both terms are true and the filter passes. Otherwise the
    // install permission must be granted and the INSTALLER_PERMISSION_OVER_ANDROID_R preference
    // must be true. For example, permission granted with the preference false still blocks.
    if ((isGranted || !isTargetVersion) && (isRequested || !isTargetVersion)) {
      allow = true;
    } else {
      listener.onInstallPermissionMissing(gameInfo);
    }
    return allow;
  }

}
