/*
 * Rejects a download when the download directory lacks room for the bytes still to fetch plus a
 * 30% margin, telling the listener through onInsufficientSpace.
 */
package com.welvavan.resource.filter3;

import com.welvavan.controller.AppController;
import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.record.manager.DownloadRecordManager;
import com.welvavan.framework.base.exception.DownloadErrorChecker;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.resource.PendingOrderHolder;
import com.welvavan.resource.VersionResource;
import com.welvavan.resource.filter.Filter;
import com.welvavan.version.VersionInfo;

import java.io.File;

public class StorageSpaceFilter implements Filter<VersionResource, PendingOrderHolder, VersionDownloadListener> {
    @Override
    public boolean accept(VersionResource request, PendingOrderHolder response, VersionDownloadListener listener) {
        VersionInfo version = request.getVersionInfo();
        // Download records are looked up by newRpkUrl when it is set, otherwise by url.
        String url = StringUtils.isEmpty(version.newRpkUrl) ? version.url : version.newRpkUrl;

        // 判断存储空间不足
        File fileDir = new File(AppController.getInstance().getDownloadPath());
        // Created first so the free-space query is made on a path that exists.
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        long freeSpaceBytes = FileUtils.getAvailableSpace(fileDir.getAbsolutePath());
        float redundancySpace = 1.3F;
        long needSpaceBytes = version.apksize;
        DownloadRecord record = DownloadRecordManager.getInstance().getRecord(url);
        // A missing or errored record leaves the full apksize needed; otherwise the recorded
        // progress is subtracted. Example: apksize 100 MB and progress 40 MB leave 60 MB, times
        // 1.3 is 78 MB, so 70 MB free fails.
        if (record == null || DownloadErrorChecker.isError(record.error)) {
            needSpaceBytes -= 0L;
        } else {
            needSpaceBytes -= record.progress;
        }
        if ((long) (needSpaceBytes * redundancySpace) > freeSpaceBytes) {
            listener.onInsufficientSpace(version);
            return false;
        }
        return true;
    }
}
