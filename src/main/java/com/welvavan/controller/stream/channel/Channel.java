package com.welvavan.controller.stream.channel;

import com.welvavan.controller.stream.monitor.ResultMonitor;

/**
 * One step of a download chain. A step usually wraps the step before it, takes that step's
 * results and turns them into its own.
 *
 * @param <T> the result type
 * @param <P> the context type
 */
public interface Channel<T, P extends ChannelContext> {

    /**
     * Runs the step for the context. Results, progress, a failure or a cancel are reported to the
     * monitor, possibly on another thread and after this call has returned.
     */
    void produce(ResultMonitor<T> monitor, P context);
}
