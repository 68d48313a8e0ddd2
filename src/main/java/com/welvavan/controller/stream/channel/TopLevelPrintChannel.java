/*
 * Brackets the whole pipeline with listener events. Before the input channel runs, it fires a
 * start event and an event that carries the order. After that, each result, failure or cancel from
 * the input channel first produces a close, failure or cancel event on the context listener and
 * then goes on to the caller's monitor.
 */
package com.welvavan.controller.stream.channel;

import com.welvavan.controller.stream.monitor.ForwardingMonitor;
import com.welvavan.controller.stream.monitor.ResultMonitor;

public class TopLevelPrintChannel<T, P extends ChannelContext> extends ForwardingChannel<T, T, P> implements NameProvider {

    public TopLevelPrintChannel(final Channel<T, P> forwardingChannel) {
        super(forwardingChannel);
    }

    @Override
    public void produce(final ResultMonitor<T> monitor, final P context) {
        context.getListener().onStart("outer channel" + " start");
        // The order object itself is passed as the event payload, tagged with this channel's
        // unique name.
        context.getListener().onEventExtra(getChannelName(context), context.getOrder());
        forwardingChannel.produce(new ForwardingMonitor<T, T>(monitor) {
            @Override
            protected void handleResult(T newResult, boolean isLast) {
                // onClose fires for every result, including non-final ones, because isLast is not
                // checked.
                context.getListener().onClose("outer channel" + " end");

                monitor.onResult(newResult, isLast);
            }

            @Override
            protected void handleFailure(Throwable t) {
                // The listener hears each outcome before the monitor does, so its event is
                // recorded even if the monitor throws.
                context.getListener().onFailure(t);

                monitor.onFailure(t);
            }

            @Override
            protected void handleCancel() {
                context.getListener().onCancel();

                monitor.onCancel();
            }
        }, context);
    }

    public String getChannelName(P context) {
        return context.getIds().generateUniqueId("top-level-print");
    }

    @Override
    public String getUniqueId(Object context) {
        return getChannelName((P) context);
    }
}
