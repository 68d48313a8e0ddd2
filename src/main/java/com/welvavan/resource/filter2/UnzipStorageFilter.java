/*
 * Stops downloads that must be unpacked when app storage is unavailable, reporting them through
 * onStorageUnavailable.
 */
package com.welvavan.resource.filter2;

import com.welvavan.controller.stream.order.FileType;
import com.welvavan.framework.AppConfig;
import com.welvavan.module.GameInfo;
import com.welvavan.resource.DownloadTaskParams;
import com.welvavan.resource.OrderFactory;
import com.welvavan.resource.OrderHolder;
import com.welvavan.resource.filter.Filter;
import com.welvavan.utils.AppStorageUtils;

public class UnzipStorageFilter implements Filter<DownloadTaskParams, OrderHolder, DownloadListener2> {

  @Override
  public boolean accept(DownloadTaskParams request, OrderHolder response, DownloadListener2 listener) {
    boolean allow = false;
    final GameInfo gameInfo = request.getGameInfo();

    FileType fileType = OrderFactory.toFileType(OrderFactory.getDownFileType(gameInfo));
    // XAPK_OR_APKS counts only when the package type has data, while HPK and ZIP count whatever
    // the package type.
    boolean isXAPK = (fileType == FileType.XAPK_OR_APKS)
            && GameInfo.isHasDataType(gameInfo.packageType);
    // Storage is checked only for those types. For example, a file that is neither HPK, ZIP nor a
    // data-bearing XAPK_OR_APKS passes even while storage is unavailable.
    if (AppStorageUtils.isStorageAvailable(AppConfig.getInstance().getAppContext())
            || !(fileType == FileType.HPK || fileType == FileType.ZIP   || isXAPK) ) {
      allow = true;
    } else {
      listener.onStorageUnavailable(gameInfo);
    }
    return allow;
  }

}
