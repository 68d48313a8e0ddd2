/*
 * Requires login before a download while the app-download switch is on. A blocked request is
 * reported through onAppDownDisabled.
 */
package com.welvavan.resource.filter2;

import com.welvavan.data.UserManager;
import com.welvavan.data.game.identity.AppAuthenticationSwitchInfo;
import com.welvavan.login.IdentityStore;
import com.welvavan.resource.DownloadTaskParams;
import com.welvavan.resource.OrderHolder;
import com.welvavan.resource.filter.Filter;

public class AppDownSwitchFilter implements Filter<DownloadTaskParams, OrderHolder, DownloadListener2> {

  @Override
  public boolean accept(DownloadTaskParams request, OrderHolder response, DownloadListener2 listener) {
    boolean allow = true;

    IdentityStore identityStore = IdentityStore.getInstance();
    AppAuthenticationSwitchInfo appSwitchInfo = identityStore.getAuthenticationSwitchInfo();
    // All four conditions must hold to block: switch info is present with appDownSwitch 1,
    // isOnlineOrAdvert is not 1, category is not 2, and the user is logged out. For example, a
    // category 2 game passes even when the user is logged out.
    if (appSwitchInfo != null && (appSwitchInfo.appDownSwitch == 1)) {
      if (request.getGameInfo().isOnlineOrAdvert != 1) {
        if (request.getGameInfo().category != 2) {
          if (!UserManager.getInstance().isLoggedIn()) {
            listener.onAppDownDisabled(request.getGameInfo());
            allow = false;
          }
        }
      }
    }

    return allow;
  }

}
