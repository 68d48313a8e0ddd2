/*
 * Event handlers that keep ResourceAcitivity's download list and badge current. Only the message-2
 * handler changes state: on success it replaces the activity's downloadInfoList with the delivered
 * records and recounts the badge. The handlers for messages 1, 3, 4 and 5 only start a new
 * download-info query through DatabaseManager. Each handler is picked by the message number in its
 * annotation, so the two methods named onRecvDownloadInfo do not clash.
 */
package com.welvavan.ui.game;

import com.welvavan.logger.Logger;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.db.DatabaseManager;
import com.welvavan.module.DownloadInfo;

import java.util.List;

class DownloadInfoCallback extends CallbackHandler{
    
    final ResourceAcitivity activity;
    
    DownloadInfoCallback(ResourceAcitivity activity){
        this.activity=activity;
    }

    @EventNotifyCenter.MessageHandler(message = 2)
    public void onRecvDownloadInfo(boolean succ, List<DownloadInfo> data, Object ctx) {
        Logger.debug(activity, "onRecvDownloadInfo data = " + data, new Object[0]);
        if (succ) {
            // Clear followed by addAll replaces the whole list; a failed delivery leaves the
            // previous list and badge untouched.
            activity.downloadInfoList.clear();
            activity.downloadInfoList.addAll(data);
            activity.updateDownloadBadge();
        }
    }
    
    @EventNotifyCenter.MessageHandler(message = 3)
    public void onRecvDownloadInfo(boolean succ, long appId, Object ctx) {
        // Unlike the other handlers, this one passes the event's ctx on to the query instead of
        // null.
        DatabaseManager.getInstance().queryDownloadInfo(ctx);
    }
    
    @EventNotifyCenter.MessageHandler(message = 1)
    public void onRecvSaveInfo(boolean succ, DownloadInfo data, Object ctx) {
        DatabaseManager.getInstance().queryDownloadInfo(null);
    }
    
    @EventNotifyCenter.MessageHandler(message = 4)
    public void onRecvUpdateDownloadStatus(boolean succ, long appid, int state, Object ctx) {
        DatabaseManager.getInstance().queryDownloadInfo(null);
    }
    
    @EventNotifyCenter.MessageHandler(message = 5)
    public void onRecvUpdatePath(boolean succ,long appid,String filePath,Object ctx){
        Logger.info(activity, "onRecvUpdatePath succ = " + succ + ", appid = " + appid + ", filepath = " + filePath);
        DatabaseManager.getInstance().queryDownloadInfo(null);
    }
}
