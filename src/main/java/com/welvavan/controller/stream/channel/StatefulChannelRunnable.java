/*
 * Adapts StatefulRunnable's lifecycle hooks to a ResultMonitor. Success is delivered as a result
 * with last set to true, failure and cancel pass straight through, and subclasses supply process.
 */
package com.welvavan.controller.stream.channel;

import com.welvavan.controller.stream.monitor.ResultMonitor;
import com.welvavan.framework.base.executors.StatefulRunnable;

public abstract class StatefulChannelRunnable<T> extends StatefulRunnable<T> {

    private final ResultMonitor<T> monitor;

    public StatefulChannelRunnable(ResultMonitor<T> monitor) {
        this.monitor = monitor;
    }

    @Override
    protected void onSuccess(T result) {
        monitor.onResult(result, true);
    }

    @Override
    protected void onFailure(Exception e) {
        monitor.onFailure(e);
    }

    @Override
    protected void onCancel() {
        monitor.onCancel();
    }

    @Override
    protected abstract void process(T result);
}
