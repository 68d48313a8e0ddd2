/*
 * Builds the same order a download would use and asks the stream manager to cancel it without
 * further effect (false). That is an update order when a ResDbInfo is present, otherwise a full
 * game order. If a matching download was cancelled, the game is marked resume and the filter
 * returns false. A request for a download already running therefore cancels it rather than going
 * further.
 */
package com.welvavan.resource.filter2;

import com.welvavan.controller.stream.manager.StreamManager;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ResDbInfo;
import com.welvavan.resource.DownloadTaskParams;
import com.welvavan.resource.OrderFactory;
import com.welvavan.resource.OrderHolder;
import com.welvavan.resource.filter.Filter;

public class DownloadingCancelFilter implements Filter<DownloadTaskParams, OrderHolder, DownloadListener2> {

    @Override
    public boolean accept(DownloadTaskParams request, OrderHolder response,
            DownloadListener2 listener) {
        boolean isContinue = true;
        GameInfo gameInfo = request.getGameInfo();
        ResDbInfo resDbInfo = request.getResDbInfo();
        Order order = null;
        if (resDbInfo == null) {
            order = OrderFactory.createGameOrder(gameInfo);
        } else {
            order = OrderFactory.createGameUpdateOrder(gameInfo, resDbInfo);
        }
        boolean cancel =  StreamManager.getInstance().cancel(order, false);
        if (cancel) {
            // OrderRecordFilter reads resume to report a continue click instead of a download
            // start, then clears it.
            gameInfo.resume = true;
        }
        if (order != null && cancel) {
            isContinue = false;
        }
        return isContinue;
    }
}
