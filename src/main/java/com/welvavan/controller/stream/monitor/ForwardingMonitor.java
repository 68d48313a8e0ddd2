package com.welvavan.controller.stream.monitor;

/**
 * 转发ResultMonitor
 * @param <I> 转发输入类型
 * @param <O> 转发输出类型
 */
public abstract class ForwardingMonitor<I, O> extends BaseMonitor<I> {
    private final ResultMonitor<O> monitor;

    public ForwardingMonitor(ResultMonitor<O> monitor) {
        this.monitor = monitor;
    }

    public ResultMonitor<O> getMonitor() {
        return monitor;
    }

    /**
     * Failure, cancel and progress pass straight through. Subclasses convert only results, in
     * handleResult.
     */
    @Override
    protected void handleFailure(Throwable t) {
        monitor.onFailure(t);
    }

    @Override
    protected void handleCancel() {
        monitor.onCancel();
    }

    @Override
    protected void handleProgress(long current, long max) {
        monitor.onProgress(current, max);
    }
}
