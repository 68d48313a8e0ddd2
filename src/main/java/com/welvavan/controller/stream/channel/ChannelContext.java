package com.welvavan.controller.stream.channel;

import com.welvavan.controller.stream.cipher.AbstractTransfer;
import com.welvavan.controller.stream.order.Order;

import java.io.Closeable;

/**
 * What the steps of a chain share while they run one order: the order, its listeners, the id
 * generator, the transfer factory and the cancel callbacks.
 */
public interface ChannelContext extends Closeable {

    Order getOrder();

    long getInitialDelayMs();

    long getShortTimeoutMs();

    long getLongTimeoutMs();

    /**
     * The listener every event of the order goes to.
     */
    BaseChannelListener getListener();

    void addListener(BaseChannelListener listener);

    void clearListeners();

    UniqueIdGenerator getIds();

    /**
     * A transfer reading the order's current link from the given offset.
     */
    AbstractTransfer createTransfer(long rangeStartInclusive);

    /**
     * Callbacks told when the order is cancelled; added after the cancel, they are told at once.
     */
    void addCallbacks(ContextCallbacks callbacks);

    @Override
    void close();

    default BaseChannelListener getEventListener() {
        return getListener();
    }

    default UniqueIdGenerator getIdGenerator() {
        return getIds();
    }
}
