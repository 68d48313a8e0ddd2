/*
 * Stops the download when the game's package name maps to more than one related upgrade, handing
 * the whole list to the listener.
 */
package com.welvavan.resource.filter2;

import com.welvavan.module.GameInfo;
import com.welvavan.module.UpgradeDbInfo;
import com.welvavan.resource.DownloadTaskParams;
import com.welvavan.resource.OrderHolder;
import com.welvavan.resource.filter.Filter;

import java.util.List;
import java.util.Map;

public class RelatedUpgradeFilter implements Filter<DownloadTaskParams, OrderHolder, DownloadListener2> {

  @Override
  public boolean accept(DownloadTaskParams request, OrderHolder response, DownloadListener2 listener) {
    // The check runs only when the request asks for multi-upgrade checking.
    if (!request.isCheckMultiUpgrade()) {
      return true;
    }
    GameInfo gameInfo = request.getGameInfo();
    Map<String, List<UpgradeDbInfo>> result = request.getRelativeMap();
    if (result != null && result.containsKey(gameInfo.packname)) {
      List<UpgradeDbInfo> list = result.get(gameInfo.packname);
      // A single related upgrade passes, while two or more stop the chain. A missing or null entry
      // also passes.
      if (list != null && list.size() > 1) {
        listener.onRelatedUpgrades(gameInfo, list);
        return false;
      }
    }
    return true;
  }

}
