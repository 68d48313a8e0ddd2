/*
 * Before a download, checks access to Android/obb. This applies only to packages with obb content
 * on versions where isAtLeastApi30 holds and isAtLeastApi33 does not, and only for HPK, ZIP or
 * XAPK_OR_APKS files. When neither a plain file check nor a document-tree grant gives read and
 * write access, the chain stops with onObbDirNoAccess.
 */
package com.welvavan.resource.filter2;

import android.content.Context;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;

import com.welvavan.controller.stream.order.FileType;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.PathUtil;
import com.welvavan.module.GameInfo;
import com.welvavan.resource.DownloadTaskParams;
import com.welvavan.resource.OrderFactory;
import com.welvavan.resource.OrderHolder;
import com.welvavan.resource.filter.Filter;

import java.io.File;

public class ObbDirPermissionFilter implements Filter<DownloadTaskParams, OrderHolder, DownloadListener2> {

  @Override
  public boolean accept(DownloadTaskParams request, OrderHolder response, DownloadListener2 listener) {
    boolean allow = true;
    GameInfo gameInfo = request.getGameInfo();
    FileType fileType = OrderFactory.toFileType(OrderFactory.getDownFileType(gameInfo));
    boolean isTargetFileType = !AndroidVersion.isAtLeastApi33() && AndroidVersion.isAtLeastApi30()
            && (fileType == FileType.HPK || fileType == FileType.ZIP || fileType == FileType.XAPK_OR_APKS);
    // packageType 1 or 3 qualifies here, while the data-directory check uses 2 or 3, so type 3
    // goes through both checks.
    boolean isTargetPkgType = (gameInfo.packageType == 1 || gameInfo.packageType == 3);
    if (isTargetFileType && isTargetPkgType) {
      final Context context = AppConfig.getInstance().getAppContext();
      // The plain File check on the storage root's Android/obb runs first. The document-tree grant
      // is consulted only if that check fails, and the download stops only when both fail.
      File obbDirFile = new File(PathUtil.getStorageRoot(context), "Android" + File.separator + "obb");
      if (!obbDirFile.canRead() || !obbDirFile.canWrite()) {
        Uri obbUri = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fobb");
        DocumentFile obbDirDocument = DocumentFile.fromTreeUri(context, obbUri);
        if (!(obbDirDocument.canWrite() && obbDirDocument.canRead())) {
          listener.onObbDirNoAccess(request.getGameInfo());
          allow = false;
        }
      }
    }
    return allow;
  }

}
