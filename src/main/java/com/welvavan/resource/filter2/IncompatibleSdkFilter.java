/*
 * Blocks a download when the device's SDK level appears in the game's list of incompatible Android
 * versions, reporting it through onIncompatibleSdk.
 */
package com.welvavan.resource.filter2;

import android.os.Build;

import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ResDbInfo;
import com.welvavan.resource.DownloadTaskParams;
import com.welvavan.resource.GameResourceUtils;
import com.welvavan.resource.OrderHolder;
import com.welvavan.resource.filter.Filter;

public class IncompatibleSdkFilter implements Filter<DownloadTaskParams, OrderHolder, DownloadListener2> {

  @Override
  public boolean accept(DownloadTaskParams request, OrderHolder response, DownloadListener2 listener) {
    GameInfo gameInfo = request.getGameInfo();
    ResDbInfo dbInfo = request.getResDbInfo();

    // The check runs only for package games with no database record, and only when the request
    // asks for compatibility checking.
    boolean shouldCheck = dbInfo == null && GameResourceUtils.isPackageGame(gameInfo)
            && request.isCheckCompatible();
    boolean hasIncompatibleAndroid = !StringUtils.isEmpty(gameInfo.incompatibleAndroid);
    if (shouldCheck && hasIncompatibleAndroid) {
      // incompatibleAndroid is split on commas, and each part is matched as an exact string. For
      // example, "29,30" on SDK 30 blocks, but "29, 30" does not, because " 30" keeps its space.
      String[] unSupportedSdk = gameInfo.incompatibleAndroid.split(",");
      String curSdkVer = String.valueOf(Build.VERSION.SDK_INT);
      for (int i = 0; i < unSupportedSdk.length; i++) {
        if (curSdkVer.equals(unSupportedSdk[i])) {
          listener.onIncompatibleSdk(gameInfo);
          return false;
        }
      }
    }
    return true;
  }

}
