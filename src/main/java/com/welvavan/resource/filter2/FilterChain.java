/*
 * Assembles the game download filters in a fixed order through chained addFilter calls. The early
 * entries can end a request before any check: cancelling a running download, launching an
 * installed game, or reusing a finished file. OrderRecordFilter comes last and builds the order.
 */
package com.welvavan.resource.filter2;

import com.welvavan.resource.DownloadTaskParams;
import com.welvavan.resource.OrderHolder;
import com.welvavan.resource.filter.BaseFilterChain;

public class FilterChain extends BaseFilterChain<DownloadTaskParams, OrderHolder, DownloadListener2> {

    public FilterChain() {
        // Order matters. DownloadingCancelFilter comes first, so a running download is cancelled
        // before any other check. DiskSpaceFilter runs before the network deferral.
        // OrderRecordFilter writes the database row and sets the order on the response, so it
        // belongs after every gate.
        addFilter(new DownloadingCancelFilter())
                .addFilter(new RunGameFilter())
                .addFilter(new ExistingResourceFilter())
                .addFilter(new OfflineModeFilter())
                .addFilter(new AppDownSwitchFilter())
                .addFilter(new AppDownSwitchFilter2())
                .addFilter(new ShareUrlFilter())
                .addFilter(new BusinessTypeFilter())
                .addFilter(new CloudUrlFilter())
                .addFilter(new ResourceValidFilter())
                .addFilter(new DiskSpaceFilter())
                .addFilter(new VirusHintFilter())
                .addFilter(new IncompatibleSdkFilter())
                .addFilter(new BrowserLocalUrlFilter())
                .addFilter(new RelatedUpgradeFilter())
                .addFilter(new UnzipStorageFilter())
                .addFilter(new InstallPermissionFilter())
                .addFilter(new ObbDirPermissionFilter())
                .addFilter(new DataDirPermissionFilter())
                .addFilter(new ObbFileWritableFilter())
                .addFilter(new NetworkCdnFilter())
                .addFilter(new OrderRecordFilter());
    }
}
