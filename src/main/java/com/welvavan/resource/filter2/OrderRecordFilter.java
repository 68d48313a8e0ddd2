/*
 * Last step of the game download chain. It builds the download order, keeps the stored record and
 * database row in line with the order's last link URL, reports statistics, and puts the order into
 * the response. It always returns true. Update requests get an update order, and an older record
 * with a different URL is reset to the new one. Plain requests get a game order. The resume flag,
 * set by DownloadingCancelFilter, picks which statistic is reported and is cleared here.
 */
package com.welvavan.resource.filter2;

import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.record.DownloadRecordHelper;
import com.welvavan.controller.record.manager.DownloadRecordManager;
import com.welvavan.controller.stream.order.Link;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.db.DownloadDbHelper;
import com.welvavan.logger.Logger;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ResDbInfo;
import com.welvavan.resource.DownloadTaskParams;
import com.welvavan.resource.OrderFactory;
import com.welvavan.resource.OrderHolder;
import com.welvavan.resource.filter.Filter;
import com.welvavan.resource.statistics.DownloadStatistics;
import com.welvavan.statistics.StatisticsManager;

import java.util.List;

public class OrderRecordFilter implements Filter<DownloadTaskParams, OrderHolder, DownloadListener2> {

    /**
     * Log tag for this filter's messages, whose text does not match the class name.
     */
    private static final String TAG = "OrderDownloadFilter";

    @Override
    public boolean accept(DownloadTaskParams request, OrderHolder response,
            DownloadListener2 listener) {
        GameInfo info = request.getGameInfo();
        ResDbInfo resInfo = request.getResDbInfo();
        Order order;
        if (resInfo != null) {
            order = OrderFactory.createGameUpdateOrder(info, resInfo);
            List<Link> links = order.getLinks();
            DownloadRecord record = null;
            // Same first-match lookup as DiskSpaceFilter: the first link URL that already has a
            // record wins.
            for (Link link : links) {
                record = DownloadRecordManager.getInstance().getRecord(link.getUrl());
                if (record != null) {
                    break;
                }
            }
            // A changed URL is written into the found record, so the record follows the order's
            // current last link rather than the older URL.
            if (record != null && !record.url.equals(order.getLastLink().getUrl())) {
                Logger.i(TAG, "order url changed, reset url cache");
                Logger.i(TAG, "old url " + record.url + ", news url " + order.getLastLink().getUrl());
                DownloadRecordHelper.resetUrl(record, order.getLastLink().getUrl());
            }
        } else {
            order = OrderFactory.createGameOrder(info);
        }
        // downloadingUrl is set to the last link URL for both update and fresh orders before the
        // row is upserted.
        ResDbInfo dbInfo = ResDbInfo.getDbInfo(info);
        dbInfo.downloadingUrl = order.getLastLink().getUrl();
        DownloadDbHelper.getInstance().upsertRecord(dbInfo);
        // History-version games report a history download only when not resuming. Other games
        // report a continue click when resume is set, and a download start otherwise, passing the
        // smart-download stat flag.
        if (info.isHistoryVersionFlag()) {
            if (!info.resume) {
                reportHistoryLaunch(info);
            }
        } else {
            if (info.resume) {
                DownloadStatistics.recordContinueClick(info, order);
            } else {
                DownloadStatistics.recordDownloadStart(info, order, request.isStatSmartDownload());
            }
        }
        // Clears resume so the next request for this game counts as a fresh start unless
        // DownloadingCancelFilter sets it again.
        info.resume = false;
        Logger.d(TAG, "game info " + info + ", res db " + dbInfo + ", order " + order);
        response.setOrder(order);
        return true;
    }

    /**
     * Reports a history download with the history app id, the game's versionCode and the constant
     * 1.
     */
    private void reportHistoryLaunch(GameInfo gameInfo) {
        StatisticsManager.getInstance().reportHistoryDownload(GameInfo.getAppIdWhenIsHistory(gameInfo),
                gameInfo.versionCode, 1);
    }
}
