/*
 * Rejects a version download request when NetworkUtils reports no connection for the application
 * context held by AppConfig.
 */
package com.welvavan.resource.filter3;

import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.utils.NetworkUtils;
import com.welvavan.resource.PendingOrderHolder;
import com.welvavan.resource.VersionResource;
import com.welvavan.resource.filter.Filter;

public class NetworkAvailableFilter implements Filter<VersionResource, PendingOrderHolder, VersionDownloadListener> {


    @Override
    public boolean accept(VersionResource request, PendingOrderHolder response, VersionDownloadListener chain) {
        if (!NetworkUtils.isNetworkConnected(AppConfig.getInstance().getAppContext())) {
            // The parameter named chain is the listener; it hears onNetworkUnavailable before
            // false is returned, so the caller learns why the request stopped.
            chain.onNetworkUnavailable(request.getVersionInfo());
            return false;

        }
        return true;
    }
}
