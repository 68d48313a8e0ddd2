/*
 * Before a download, checks that the Android/data document tree can be read and written. This
 * applies only to data-bearing packages on versions where isAtLeastApi30 holds and isAtLeastApi33
 * does not. Lacking that access, the chain stops with onDataDirNoAccess.
 */
package com.welvavan.resource.filter2;

import android.content.Context;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;

import com.welvavan.controller.stream.order.FileType;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.module.GameInfo;
import com.welvavan.resource.DownloadTaskParams;
import com.welvavan.resource.OrderFactory;
import com.welvavan.resource.OrderHolder;
import com.welvavan.resource.filter.Filter;

public class DataDirPermissionFilter implements Filter<DownloadTaskParams, OrderHolder, DownloadListener2> {

  @Override
  public boolean accept(DownloadTaskParams request, OrderHolder response, DownloadListener2 listener) {
    // A request can bypass this check entirely by setting isIgnoreAndroidDataAuth.
    if (request.isIgnoreAndroidDataAuth()) {
      return true;
    }
    boolean allow = true;
    GameInfo gameInfo = request.getGameInfo();
    FileType fileType = OrderFactory.toFileType(OrderFactory.getDownFileType(gameInfo));
    // Only HPK, ZIP and XAPK_OR_APKS files qualify, and only on that version range.
    boolean isTargetFileType = !AndroidVersion.isAtLeastApi33() && AndroidVersion.isAtLeastApi30()
            && (fileType == FileType.HPK || fileType == FileType.ZIP || fileType == FileType.XAPK_OR_APKS);
    // packageType 2 or 3 is checked, so a packageType 1 game always passes here.
    boolean isTargetPkgType = (gameInfo.packageType == 3 || gameInfo.packageType == 2);
    if (isTargetFileType && isTargetPkgType) {
      final Context context = AppConfig.getInstance().getAppContext();
      // Access is judged through the external-storage documents tree URI for primary Android/data
      // rather than a plain File. The check fails unless both read and write are granted.
      Uri dataUri = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
      DocumentFile dataDirFile = DocumentFile.fromTreeUri(context, dataUri);
      if (!(dataDirFile.canWrite() && dataDirFile.canRead())) {
        listener.onDataDirNoAccess(request.getGameInfo());
        allow = false;
      }
    }
    return allow;
  }

}
