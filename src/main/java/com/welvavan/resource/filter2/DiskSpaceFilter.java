/*
 * Checks that the download disk has room for a game before the request goes on, asking for 1.3
 * times the bytes still to fetch. With a ResDbInfo, it finds an existing download record through
 * the resource links and measures free space in that record's directory. It credits bytes already
 * downloaded unless the record's error counts as a delete error. Without a ResDbInfo, it requires
 * 1.3 times the full pageSize on the default download path. When space is short it reports the
 * required and available sizes to the listener and returns false.
 */
package com.welvavan.resource.filter2;

import com.welvavan.controller.AppController;
import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.record.manager.DownloadRecordManager;
import com.welvavan.controller.stream.order.Link;
import com.welvavan.framework.base.exception.DownloadErrorChecker;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ResDbInfo;
import com.welvavan.resource.DownloadTaskParams;
import com.welvavan.resource.OrderFactory;
import com.welvavan.resource.OrderHolder;
import com.welvavan.resource.filter.Filter;

import java.io.File;
import java.util.List;

public class DiskSpaceFilter implements Filter<DownloadTaskParams, OrderHolder, DownloadListener2> {

    @Override
    public boolean accept(DownloadTaskParams request, OrderHolder response, DownloadListener2 listener) {
        // 检查文件大小，磁盘是否可用
        boolean isContinue;
        ResDbInfo dbInfo = request.getResDbInfo();
        GameInfo info = request.getGameInfo();
        // Creates the download directory first, so the free-space query below has an existing path
        // to measure.
        File downPathFile = new File(AppController.getInstance().getDownloadPath());
        if (!downPathFile.exists()) {
            downPathFile.mkdirs();
        }
        if (dbInfo != null) {
            DownloadRecord record = null;
            List<Link> links = OrderFactory.collectResLinks(dbInfo, false);
            // Takes the first link whose URL has a record; if none has one, record stays null and
            // the default download path is measured.
            for (Link link : links) {
                record = DownloadRecordManager.getInstance().getRecord(link.getUrl());
                if (record != null) {
                    break;
                }
            }
            String downloadDisk;
            if (record == null) {
                downloadDisk = AppController.getInstance().getDownloadPath();

            } else {
                downloadDisk = new File(record.dir).getAbsolutePath();
            }
            long diskSize = FileUtils.getAvailableSpace(downloadDisk);

            float scale = 1.3f;
            long remain = info.pageSize;
            // A null record or a delete-error record is treated as having nothing downloaded.
            // Example: a pageSize of 100 MB with 40 MB of progress needs (100-40)*1.3 = 78 MB, but
            // needs 130 MB when the error is a delete error.
            boolean isDelete = record == null || DownloadErrorChecker.isDeleteError(record.error);
            if (!isDelete) {
                remain -= record.progress;
            }
            // The cast to long drops any fractional byte from the scaled size.
            long require = (long) (remain * scale);
            isContinue = diskSize >= require;

            if (!isContinue) {
                listener.onSpaceInsufficient(info, require, diskSize);
            }
        } else {
            String downloadDisk = AppController.getInstance().getDownloadPath();
            long diskSize = FileUtils.getAvailableSpace(downloadDisk);
            float scale = 1.3f;
            long require = (long) (info.pageSize * scale);
            isContinue = diskSize >= require;
            if (!isContinue) {
                listener.onSpaceInsufficient(info, require, diskSize);
            }
        }
        return isContinue;
    }
}
