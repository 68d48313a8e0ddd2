/*
 * Builds the version download filter chain in a fixed order: order check, ready-file check,
 * network, storage space, and last the filter that saves the database entry and puts the order on
 * the holder.
 */
package com.welvavan.resource.filter3;

import com.welvavan.resource.PendingOrderHolder;
import com.welvavan.resource.VersionResource;
import com.welvavan.resource.filter.BaseFilterChain;

public class VersionDownloadPipeline extends BaseFilterChain<VersionResource, PendingOrderHolder, VersionDownloadListener> {
    public VersionDownloadPipeline() {
        addFilter(new OrderAvailabilityFilter())
                .addFilter(new ResourceStateFilter())
                .addFilter(new NetworkAvailableFilter())
                .addFilter(new StorageSpaceFilter())
                .addFilter(new VersionStatisticsFilter());
    }
}
