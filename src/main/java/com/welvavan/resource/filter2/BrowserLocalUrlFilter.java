/*
 * In browser mode, app-package and movie requests are answered from the game's local URL and never
 * go further down the chain. Every other request passes through unchanged.
 */
package com.welvavan.resource.filter2;

import com.welvavan.logger.Logger;
import com.welvavan.module.GameInfo;
import com.welvavan.resource.DownloadTaskParams;
import com.welvavan.resource.GameResourceUtils;
import com.welvavan.resource.OrderHolder;
import com.welvavan.resource.filter.Filter;
import com.welvavan.utils.AppPreferences;
import com.welvavan.utils.UtilsEnumBiz;

public class BrowserLocalUrlFilter implements Filter<DownloadTaskParams, OrderHolder, DownloadListener2> {

  @Override
  public boolean accept(DownloadTaskParams request, OrderHolder response, DownloadListener2 listener) {
    // A request that already has a database record skips this check entirely.
    if (request.getResDbInfo() != null) {
      return true;
    }
    GameInfo gameInfo = request.getGameInfo();
    boolean isBrowser = AppPreferences.getInstance().isBrowser();
    if (isBrowser && (UtilsEnumBiz.isGameApk(gameInfo.businessType) || UtilsEnumBiz.isMovie(gameInfo.businessType))) {
      if (GameResourceUtils.hasNoLocalUrl(gameInfo)) {
        Logger.d("ImTouchVoiceButton", "Open resource from browser failed, local url is null, gameName is %s", new Object[]{gameInfo.getAppTitle()});
        listener.onInvalidLocalUrl(gameInfo);
      } else {
        listener.onLocalUrlReady(gameInfo, gameInfo.localurl.url);
      }
      // Both branches stop the chain. The listener receives either the local URL or an invalid-URL
      // notice.
      return false;
    }
    return true;
  }

}
