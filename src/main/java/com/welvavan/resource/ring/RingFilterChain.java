/*
 * Builds the ring download filters: a connectivity check first, then RingDownloadFilter, which
 * creates and stores the order.
 */
package com.welvavan.resource.ring;

import com.welvavan.resource.OrderHolder2;
import com.welvavan.resource.RingResource;
import com.welvavan.resource.filter.BaseFilterChain;

public class RingFilterChain extends BaseFilterChain<RingResource, OrderHolder2, RingListener> {

    public RingFilterChain() {
        addFilter(new RingNetworkFilter())
                .addFilter(new RingDownloadFilter());
    }
}
