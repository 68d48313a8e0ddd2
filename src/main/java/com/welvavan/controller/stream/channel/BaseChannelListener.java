package com.welvavan.controller.stream.channel;

import com.welvavan.controller.stream.order.Order;
import com.welvavan.framework.base.utils.Preconditions;

public abstract class BaseChannelListener implements NetworkEventListener, ChannelCallback, PrepareEventListener,
        DownloadListener2, ChannelMonitor {
    private final Order order;

    /**
     * Package-private, so only listeners in this package can extend it. A null order fails at
     * construction.
     */
    BaseChannelListener(Order order) {
        this.order = Preconditions.checkNotNull(order);
    }

    public Order getOrder() {
        return order;
    }
}
