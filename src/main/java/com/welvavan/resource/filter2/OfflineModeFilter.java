/*
 * While juvenile mode is on, only category 2 games may be downloaded. Any other category calls
 * onOfflineNotAllowed and stops the chain.
 */
package com.welvavan.resource.filter2;

import android.support.annotation.NonNull;

import com.welvavan.module.GameInfo;
import com.welvavan.resource.DownloadTaskParams;
import com.welvavan.resource.OrderHolder;
import com.welvavan.resource.filter.Filter;
import com.welvavan.utils.AppPreferences;

public class OfflineModeFilter implements Filter<DownloadTaskParams, OrderHolder, DownloadListener2> {

  @Override
  public boolean accept(@NonNull DownloadTaskParams request, @NonNull OrderHolder response, @NonNull DownloadListener2 listener) {
    AppPreferences appPrefs = AppPreferences.getInstance();
    GameInfo gameInfo = request.getGameInfo();
    // category 2 is also the value that AppDownSwitchFilter exempts from its login requirement.
    if (appPrefs.isJuvenileModel() && gameInfo.category != 2) {
      listener.onOfflineNotAllowed();
      return false;
    }
    return true;
  }

}
