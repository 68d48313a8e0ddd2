/*
 * Last step of the ring chain. It builds a ring update order when the request carries a
 * RingDbInfo, otherwise a new ring order. It then upserts a RingDbInfo derived from the ring info
 * into the record cache and stores the order in the response. It always returns true.
 */
package com.welvavan.resource.ring;

import com.welvavan.controller.stream.order.Order;
import com.welvavan.db.RingRecordCache;
import com.welvavan.logger.Logger;
import com.welvavan.module.area.ring.RingDbInfo;
import com.welvavan.module.area.ring.RingInfo;
import com.welvavan.resource.OrderFactory;
import com.welvavan.resource.OrderHolder2;
import com.welvavan.resource.RingResource;
import com.welvavan.resource.filter.Filter;

public class RingDownloadFilter implements Filter<RingResource, OrderHolder2, RingListener> {

    private static final String TAG = "RingDownloadFilter";

    @Override
    public boolean accept(RingResource request,
            OrderHolder2 response,
            RingListener listener) {
        RingInfo info = request.getRingInfo();
        RingDbInfo dbInfo = request.getRingDbInfo();
        Order order;
        if (dbInfo == null) {
            order = OrderFactory.createRingOrder(info);
        } else {
            order = OrderFactory.createRingUpdateOrder(info, dbInfo);
        }
        // The row written comes from the current ring info; the request's dbInfo only chooses
        // which order type is built.
        RingDbInfo curDbInfo = RingDbInfo.getDbInfo(info);
        RingRecordCache.getInstance().upsertRecord(curDbInfo);
        Logger.d(TAG, "ring info " + info + ", ring db " + curDbInfo + ", order " + order);
        response.setOrder(order);
        return true;
    }
}
