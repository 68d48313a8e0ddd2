/*
 * Moves every callback of the input channel onto the given executor. produce hands the input
 * channel a BaseMonitor whose result, failure, cancel and progress handlers each wrap the matching
 * call on the caller's monitor in a Runnable submitted to the ExecutorsProvider. The downstream
 * monitor therefore runs on whatever thread the executor picks, and the order in which those calls
 * run depends on that executor.
 */
package com.welvavan.controller.stream.channel;

import com.welvavan.controller.stream.monitor.BaseMonitor;
import com.welvavan.controller.stream.monitor.ResultMonitor;
import com.welvavan.framework.base.executors.ExecutorsProvider;
import com.welvavan.framework.base.utils.Preconditions;

/**
 * Executes a {@link Runnable} through the supplied {@link ExecutorsProvider} during every event.
 */
public class ExecutorMonitorChannel<RESULT, P extends ChannelContext> extends ForwardingChannel<RESULT, RESULT, P> {

    private final ExecutorsProvider executor;

    public ExecutorMonitorChannel(final Channel<RESULT, P> forwardingChannel, final ExecutorsProvider executor) {
        super(forwardingChannel);
        // A null executor fails here at construction rather than at the first event.
        this.executor = Preconditions.checkNotNull(executor);
    }

    @Override
    public void produce(final ResultMonitor<RESULT> monitor, final P context) {
        forwardingChannel.produce(new BaseMonitor<RESULT>() {
            @Override
            public void handleResult(final RESULT newResult, final boolean isLast) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        monitor.onResult(newResult, isLast);
                    }
                });
            }

            @Override
            public void handleFailure(final Throwable t) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        monitor.onFailure(t);
                    }
                });
            }

            @Override
            public void handleCancel() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        monitor.onCancel();
                    }
                });
            }

            @Override
            public void handleProgress(final long progress, final long total) {
                // Each progress report becomes its own task, so a producer reporting often submits
                // as many tasks as reports.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        monitor.onProgress(progress, total);
                    }
                });
            }
        }, context);
    }
}
