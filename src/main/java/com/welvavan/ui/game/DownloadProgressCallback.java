/*
 * Event handlers for download events that refresh download info for ResourceAcitivity. Success,
 * error and cancel each start a new download-info query through DatabaseManager. The progress
 * handler is empty, so no query is started on each progress update; the stored activity reference
 * is not read by any handler.
 */
package com.welvavan.ui.game;

import com.welvavan.db.DatabaseManager;
import com.welvavan.framework.base.utils.DownloadProgressInfo;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;

class DownloadProgressCallback extends CallbackHandler{
    
    final ResourceAcitivity activity;
    
    DownloadProgressCallback(ResourceAcitivity activity){
        this.activity=activity;
    }

    @EventNotifyCenter.MessageHandler(message = 256)
    public void onDownloadSucc(String url, String fileName) {
        DatabaseManager.getInstance().queryDownloadInfo(null);
    }

    @EventNotifyCenter.MessageHandler(message = 257)
    public void onDownloadError(String url, String fileName, Object ctx) {
        DatabaseManager.getInstance().queryDownloadInfo(null);
    }

    @EventNotifyCenter.MessageHandler(message = 258)
    public void onProgress(String url, String fileName, DownloadProgressInfo dpi) {
    }
    
    @EventNotifyCenter.MessageHandler(message = 259)
    public void onDownloadCancel(String url, String fileName) {
        DatabaseManager.getInstance().queryDownloadInfo(null);
    }
}
