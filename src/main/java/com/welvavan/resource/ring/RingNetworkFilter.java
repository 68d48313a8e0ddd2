/*
 * Returns false when the device has no network connection, reporting the ring through
 * notifyNetworkError on the listener. With a connection the request passes on to the next filter.
 */
package com.welvavan.resource.ring;

import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.utils.NetworkUtils;
import com.welvavan.resource.OrderHolder2;
import com.welvavan.resource.RingResource;
import com.welvavan.resource.filter.Filter;

public class RingNetworkFilter implements Filter<RingResource, OrderHolder2, RingListener> {

    @Override
    public boolean accept(RingResource request, OrderHolder2 response, RingListener listener) {
        boolean isContinue = true;
        if (!NetworkUtils.isNetworkConnected(AppConfig.getInstance().getAppContext())) {
            isContinue = false;
            listener.notifyNetworkError(request.getRingInfo());
        }
        return isContinue;
    }
}
