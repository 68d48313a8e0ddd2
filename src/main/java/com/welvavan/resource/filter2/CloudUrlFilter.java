/*
 * Uses the cloud download list, together with whether a database record exists, to decide whether
 * the download may continue.
 */
package com.welvavan.resource.filter2;

import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ResDbInfo;
import com.welvavan.resource.DownloadTaskParams;
import com.welvavan.resource.OrderHolder;
import com.welvavan.resource.filter.Filter;

public class CloudUrlFilter implements Filter<DownloadTaskParams, OrderHolder, DownloadListener2> {

  @Override
  public boolean accept(DownloadTaskParams request, OrderHolder response, DownloadListener2 listener) {
    GameInfo gameInfo = request.getGameInfo();
    ResDbInfo dbInfo = request.getResDbInfo();
    // A missing or empty cloud list means there is nothing to check here.
    if (StringUtils.isEmptyList(gameInfo.clouddownlist)) {
      return true;
    }
    // With one entry, an empty URL is reported as invalid, and without a database record the URL
    // goes to onSingleUrl and the chain stops. With several entries a record is required,
    // otherwise onCloudListEmpty is reported.
    if (gameInfo.clouddownlist.size() == 1) {
      String url = gameInfo.clouddownlist.get(0).url;
      if (StringUtils.isEmpty(url)) {
        listener.onInvalidLocalUrl(gameInfo);
        return false;
      }
      if (dbInfo == null) {
        listener.onSingleUrl(gameInfo, url);
        return false;
      }
    } else if (dbInfo == null) {
      listener.onCloudListEmpty(gameInfo);
      return false;
    }
    return true;
  }

}
