/*
 * Data source fed by a channel: the constructor starts production with a private monitor that
 * forwards results, failures and progress into AbstractDataSource state. Closing or deleting an
 * unfinished source cancels the channel context, with false for close and true for delete.
 */
package com.welvavan.controller.stream.source;

import android.support.annotation.Nullable;

import com.welvavan.controller.stream.channel.Channel;
import com.welvavan.controller.stream.channel.OrderChannelContext;
import com.welvavan.controller.stream.monitor.BaseMonitor;
import com.welvavan.controller.stream.monitor.ResultMonitor;
import com.welvavan.framework.base.datasource.AbstractDataSource;
import com.welvavan.framework.base.utils.Preconditions;

abstract public class StreamDataSource<T> extends AbstractDataSource<T> {
    private final OrderChannelContext channelContext;

    protected StreamDataSource(final Channel<T, OrderChannelContext> channel, OrderChannelContext channelContext) {
        this.channelContext = channelContext;

        // Each source creates its own monitor, so BaseMonitor's finished guard applies per
        // download.
        channel.produce(createMonitor(), channelContext);
    }

    private ResultMonitor<T> createMonitor() {
        return new BaseMonitor<T>() {
            @Override
            protected void handleResult(@Nullable T newResult, boolean isLast) {
                StreamDataSource.this.onNewResult(newResult, isLast);
            }

            @Override
            protected void handleFailure(Throwable throwable) {
                onFailed(throwable);
            }

            @Override
            protected void handleCancel() {
                // A cancel from the channel is expected only after close or delete; otherwise
                // checkState fails and BaseMonitor logs the exception.
                checkClosed();
            }

            @Override
            protected void handleProgress(long progress, long max) {
                StreamDataSource.this.setProgress(progress, max);
            }
        };
    }

    protected void onNewResult(@Nullable T result, boolean last) {
        if (super.setResult(result, last)) {
            if (last) {
            }
        }
    }

    private void onFailed(Throwable throwable) {
        if (super.setFailure(throwable)) {
        }
    }

    private synchronized void checkClosed() {
        Preconditions.checkState(isClosed());
    }

    @Override
    public boolean close() {
        // When super.close reports false, nothing is cancelled and false is returned; an already
        // finished source is closed without cancelling the context.
        if (super.close()) {
            if (!super.isFinished()) {
                channelContext.cancel(false);
            }
            return true;
        }
        return false;
    }

    public boolean delete() {
        // Same as close, but cancels the context with true.
        if (super.close()) {
            if (!super.isFinished()) {
                channelContext.cancel(true);
            }
            return true;
        }
        return false;
    }
}
