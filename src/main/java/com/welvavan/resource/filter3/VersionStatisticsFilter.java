/*
 * Last filter of the version chain: it builds the install or update order, saves a database entry
 * made from the version, logs the inputs, stores the order on the PendingOrderHolder and always
 * returns true.
 */
package com.welvavan.resource.filter3;

import com.welvavan.controller.stream.order.Order;
import com.welvavan.logger.Logger;
import com.welvavan.resource.OrderFactory;
import com.welvavan.resource.PendingOrderHolder;
import com.welvavan.resource.VersionResource;
import com.welvavan.resource.filter.Filter;
import com.welvavan.version.VersionDbInfo;
import com.welvavan.version.VersionDbManager;
import com.welvavan.version.VersionInfo;

public class VersionStatisticsFilter implements Filter<VersionResource, PendingOrderHolder, VersionDownloadListener> {
    private static final String TAG = "VersionDownloadFilter";
    @Override
    public boolean accept(VersionResource request, PendingOrderHolder response, VersionDownloadListener listener) {
        VersionInfo version = request.getVersionInfo();
        VersionDbInfo versionDbInfo = request.getVersionDbInfo();
        Order order;
        // Same choice as OrderAvailabilityFilter: no stored entry gives a new install order,
        // otherwise an update order built from the stored entry.
        if (versionDbInfo == null) {
            order = OrderFactory.createVersionOrder(version);
        } else {
            order = OrderFactory.createVersionUpdateOrder(version, versionDbInfo);
        }
        // 记录版本下载信息
        VersionDbInfo versionDbInfoRecord = VersionDbInfo.getDbInfo(version, false, 0);
        VersionDbManager.getInstance().saveDbInfo(versionDbInfoRecord);
        Logger.d(TAG, "version info " + version + ", res db " + versionDbInfo + ", order " + order);
        // The order is stored even when the factory returned null.
        response.setOrder(order);
        return true;
    }
}
