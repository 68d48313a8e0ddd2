/*
 * Holds the per-order state shared by the channels of one pipeline: the order, the id generator,
 * the transfer factory, a composite listener and the cancellation state. The constructor registers
 * three default listeners, and the notify listener receives the event names "multiplex-channel"
 * and "top-level-print" as its filter list. Cancellation is one-shot. cancel records the flag and
 * the delete choice under the instance lock, copies the callbacks, then notifies the copy outside
 * the lock. A callback added after cancellation is notified at once. close empties both the
 * callbacks and the listeners but keeps the cancel state.
 */
package com.welvavan.controller.stream.channel;

import android.support.annotation.Nullable;

import com.welvavan.controller.stream.cipher.AbstractTransfer;
import com.welvavan.controller.stream.cipher.TransferFactoryApi;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.controller.stream.order.OrderStateManager;
import com.welvavan.framework.base.utils.Preconditions;

import java.util.ArrayList;
import java.util.List;

public class OrderChannelContext implements ChannelContext {
    /**
     * 15,000,000 bytes, about 14.3 MiB (15,000,000 / 1,048,576).
     */
    public static final int MAX_SIZE_BYTES = 15000000; // 15M
    private static final int SHORT_TIMEOUT_MS = 1000;
    private static final int LONG_TIMEOUT_MS = 3000;

    protected final Order order;
    protected final UniqueIdGenerator ids;
    protected final TransferFactoryApi readerFactory;
    protected final ContextListeners listeners;
    protected final List<ContextCallbacks> mCallbacks;

    /**
     * Both flags are read and written under the instance lock; cancelled starts false and this
     * class sets it only to true, once, in detachCallbacks.
     */
    protected boolean cancelled;
    protected boolean deleteOnCancel;

    public OrderChannelContext(Order order, UniqueIdGenerator ids, TransferFactoryApi readerFactory) {
        this.order = Preconditions.checkNotNull(order);
        this.ids = Preconditions.checkNotNull(ids);
        this.readerFactory = Preconditions.checkNotNull(readerFactory);
        this.listeners = new ContextListeners(order);
        this.listeners.addListener(new ChannelEventLoggingListener(order));
        this.listeners.addListener(new ChannelEventNotifyListener(order, buildFilterEvents()));
        this.listeners.addListener(new ListenerForwardChannel(order, OrderStateManager.getInstance()));

        this.cancelled = false;
        this.mCallbacks = new ArrayList<>();
    }

    private List<String> buildFilterEvents() {
        List<String> filterEvents = new ArrayList<>();
        filterEvents.add("multiplex-channel");
        filterEvents.add("top-level-print");
        return filterEvents;
    }

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public long getInitialDelayMs() {
        // Channels start with no delay; the progress and space-check intervals below reuse the
        // short (1000 ms) and long (3000 ms) timeouts.
        return 0;
    }

    @Override
    public long getShortTimeoutMs() {
        return SHORT_TIMEOUT_MS;
    }

    @Override
    public long getLongTimeoutMs() {
        return LONG_TIMEOUT_MS;
    }

    @Override
    public BaseChannelListener getListener() {
        return listeners;
    }

    @Override
    public void addListener(BaseChannelListener listener) {
        this.listeners.addListener(listener);
    }

    @Override
    public void clearListeners() {
        this.listeners.clear();
    }

    /** Same as getListener. */
    public BaseChannelListener getNotifier() {
        return listeners;
    }

    /** Same as getListener. */
    public BaseChannelListener getChannelListener() {
        return listeners;
    }

    /** Same as addListener. */
    public void addChannel(BaseChannelListener listener) {
        addListener(listener);
    }

    /** Same as addListener: the callback hears the order's end (success, failure, cancel). */
    public void addCallback(BaseChannelListener listener) {
        addListener(listener);
    }

    /**
     * Drops the default listeners the constructor added, for a context that brings its own.
     */
    public void initialize() {
        clearListeners();
    }

    /**
     * Bytes between two progress reports; 0 means one hundredth of the total.
     */
    public long getProgressPace() {
        return 0;
    }

    /** Shortest time between two progress reports, in ms. */
    public long getProgressInterval() {
        return getShortTimeoutMs();
    }

    /** Time between two free space checks while downloading, in ms. */
    public long getSpaceCheckInterval() {
        return getLongTimeoutMs();
    }

    /** True when the cancel asked to delete the record and its file. */
    public boolean shouldDeleteRecord() {
        return isDeleteRequested();
    }

    @Override
    public UniqueIdGenerator getIds() {
        return ids;
    }

    @Override
    public AbstractTransfer createTransfer(long rangeStartInclusive) {
        // Every transfer reads from the order's last link starting at the given byte offset; for
        // example, 1024 resumes after the first 1024 bytes.
        return readerFactory.createTransfer(order.getLastLink(), rangeStartInclusive);
    }

    @Override
    public void addCallbacks(ContextCallbacks callbacks) {
        // The add and the cancelled check share one lock with detachCallbacks, so a callback is
        // either in the copy that cancel notifies or sees cancelled here, never neither.
        boolean requestsAbort = false;
        synchronized (this) {
            mCallbacks.add(callbacks);
            if (cancelled) {
                requestsAbort = true;
            }
        }

        // The notification runs outside the lock, so a callback that calls back into this context
        // does not block on it.
        if (requestsAbort) {
            callbacks.onCancellationRequested(deleteOnCancel);
        }
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }

    public synchronized boolean isDeleteRequested() {
        return deleteOnCancel;
    }

    public void cancel(boolean delete) {
        // Detaching and notifying are split so that callbacks run without the lock held; a second
        // cancel gets null, notifies nobody, and its delete argument is dropped.
        final List<ContextCallbacks> detachedCallbacks = detachCallbacks(delete);
        notifyCallbacks(detachedCallbacks, delete);
    }

    private synchronized List<ContextCallbacks> detachCallbacks(boolean delete) {
        if (cancelled) {
            return null;
        }
        cancelled = true;
        deleteOnCancel = delete;
        // A copy is returned so that callbacks added during notification do not change the list
        // being iterated.
        return new ArrayList<>(mCallbacks);
    }

    public static void notifyCallbacks(@Nullable List<ContextCallbacks> callbacks, boolean delete) {
        // null is detachCallbacks' signal that the context was already cancelled, so nothing is
        // notified.
        if (callbacks != null) {
            for (ContextCallbacks callback : callbacks) {
                callback.onCancellationRequested(delete);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        OrderChannelContext that = (OrderChannelContext) o;

        // Two contexts are equal when their orders are equal, whatever their listeners or cancel
        // state; hashCode uses the same order so equal contexts hash alike.
        return order != null ? order.equals(that.order) : that.order == null;
    }

    @Override
    public int hashCode() {
        return order != null ? order.hashCode() : 0;
    }

    @Override
    public void close() {
        // Callbacks are cleared under the lock, and listeners afterwards; the cancelled flag
        // survives, so isCancelled still answers after close.
        synchronized (this) {
            mCallbacks.clear();
        }
        listeners.clear();
    }
}
