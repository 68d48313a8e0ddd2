/*
 * Builds the download order for the requested version and passes it to StreamManager's cancel,
 * letting the request through unless that call returns true.
 */
package com.welvavan.resource.filter3;

import com.welvavan.controller.stream.manager.StreamManager;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.resource.OrderFactory;
import com.welvavan.resource.PendingOrderHolder;
import com.welvavan.resource.VersionResource;
import com.welvavan.resource.filter.Filter;
import com.welvavan.version.VersionDbInfo;
import com.welvavan.version.VersionInfo;

public class OrderAvailabilityFilter implements Filter<VersionResource, PendingOrderHolder, VersionDownloadListener> {

    @Override
    public boolean accept(VersionResource request, PendingOrderHolder response, VersionDownloadListener chain) {
        VersionInfo version = request.getVersionInfo();
        VersionDbInfo versionDbInfo = request.getVersionDbInfo();
        Order gameOrder;
        // With no stored database entry a fresh install order is built; with one, the update order
        // is built from both the new version info and the stored entry.
        if (versionDbInfo == null) {
            gameOrder = OrderFactory.createVersionOrder(version);
        } else {
            gameOrder = OrderFactory.createVersionUpdateOrder(version, versionDbInfo);
        }
        // False only when an order was built and cancel, given false as its second argument,
        // returns true; a null order always passes, and neither path calls the listener.
        return gameOrder == null || !StreamManager.getInstance().cancel(gameOrder, false);
    }
}
