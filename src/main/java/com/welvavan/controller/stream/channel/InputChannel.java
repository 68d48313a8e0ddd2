package com.welvavan.controller.stream.channel;

import com.welvavan.controller.stream.monitor.ForwardingMonitor;
import com.welvavan.controller.stream.monitor.ResultMonitor;

/**
 * Outer step of a chain: it takes its input from the context, fails the order when there is none,
 * and passes each result of the wrapped steps through passThrough.
 */
public abstract class InputChannel<T, P extends ChannelContext> extends ForwardingChannel<T, T, P>
        implements OutputChannel<T, P> {

    public InputChannel(Channel<T, P> inputChannel) {
        super(inputChannel);
    }

    protected abstract Object createInput(OrderChannelContext context);

    protected abstract Object passThrough(Object output);

    @Override
    public void produce(final ResultMonitor<T> monitor, final P context) {
        if (createInput((OrderChannelContext) context) == null) {
            monitor.onFailure(new IllegalArgumentException("no input in " + context));
            return;
        }
        forwardingChannel.produce(new ForwardingMonitor<T, T>(monitor) {
            @Override
            protected void handleResult(T result, boolean isLast) {
                monitor.onResult((T) passThrough(result), isLast);
            }
        }, context);
    }
}
