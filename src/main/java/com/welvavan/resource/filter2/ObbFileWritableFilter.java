/*
 * On versions where isAtLeastApi33 holds, stops downloads of data-bearing HPK, ZIP or XAPK_OR_APKS
 * packages when the obb path from PathUtil is not writable.
 */
package com.welvavan.resource.filter2;

import com.welvavan.controller.stream.order.FileType;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.PathUtil;
import com.welvavan.module.GameInfo;
import com.welvavan.resource.DownloadTaskParams;
import com.welvavan.resource.OrderFactory;
import com.welvavan.resource.OrderHolder;
import com.welvavan.resource.filter.Filter;

import java.io.File;

public class ObbFileWritableFilter implements Filter<DownloadTaskParams, OrderHolder, DownloadListener2> {

  @Override
  public boolean accept(DownloadTaskParams request, OrderHolder response, DownloadListener2 listener) {
    boolean allow = true;
    GameInfo gameInfo = request.getGameInfo();
    FileType fileType = OrderFactory.toFileType(OrderFactory.getDownFileType(gameInfo));
    // This version range begins where the range used by the obb and data directory filters ends.
    boolean isTargetFileType = AndroidVersion.isAtLeastApi33()
            && (fileType == FileType.HPK || fileType == FileType.ZIP || fileType == FileType.XAPK_OR_APKS);
    boolean isTargetPkgType = GameInfo.isHasDataType(gameInfo.packageType);
    File obbFile = new File(PathUtil.getObbPath());
    if (isTargetFileType && isTargetPkgType) {
      // Only writability is required; readability of the obb path is not checked.
      if (!obbFile.canWrite()) {
        listener.onObbFileNotWritable(request.getGameInfo());
        allow = false;
      }
    }
    return allow;
  }

}
