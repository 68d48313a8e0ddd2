package com.welvavan.controller.stream.channel;

import com.welvavan.controller.stream.download.DownloadResult;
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

    /**
     * Start of the file preparation; listeners may override either this or onProgress().
     */
    public void onPrepareStart() {
    }

    @Override
    public void onProgress() {
        onPrepareStart();
    }

    /**
     * The download result; listeners may override either this or onResult(DownloadResult).
     */
    public void onDownloadResult(DownloadResult result) {
    }

    @Override
    public void onResult(DownloadResult result) {
        onDownloadResult(result);
    }

    /**
     * Progress of a channel event; listeners may override either this or onProgressUpdate.
     */
    public void onEventProgress(String uniqueId, long progress, long total) {
    }

    @Override
    public void onProgressUpdate(String uniqueId, long progress, long total) {
        onEventProgress(uniqueId, progress, total);
    }

    /**
     * The order's chain has ended with its result; listeners may override either this or
     * onClose(String).
     */
    public void onFinished(String msg) {
    }

    @Override
    public void onClose(String msg) {
        onFinished(msg);
    }
}
