/*
 * Stops the download when NetworkUtils reports no usable network for the app context. The listener
 * is told through onNetworkUnavailable, which receives the request's game.
 */
package com.welvavan.resource.filter2;

import android.content.Context;

import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.utils.NetworkUtils;
import com.welvavan.resource.DownloadTaskParams;
import com.welvavan.resource.OrderHolder;
import com.welvavan.resource.filter.Filter;

public class NetworkFilter implements Filter<DownloadTaskParams, OrderHolder, DownloadListener2> {

  @Override
  public boolean accept(DownloadTaskParams request, OrderHolder response, DownloadListener2 listener) {
    boolean allow = true;
    final Context context = AppConfig.getInstance().getAppContext();
    if (!NetworkUtils.isNetworkAvailable(context)) {
      listener.onNetworkUnavailable(request.getGameInfo());
      allow = false;
    }
    return allow;
  }

}
