/*
 * Delays the input channel until a ThreadHandoffQueue runs it. produce builds a
 * StatefulChannelRunnable whose onSuccess starts the input channel with the caller's monitor,
 * submits it to the queue, then registers a cancel callback on the context. If cancellation comes
 * while the runnable is still pending in the queue, it is removed and its onCancel is called. Once
 * the queue has handed the runnable to its executor, removal returns false and this channel does
 * nothing more.
 */
package com.welvavan.controller.stream.channel;

import com.welvavan.controller.stream.monitor.ResultMonitor;

/**
 * Hands the forwarded request over to a {@link ThreadHandoffQueue}. If the context is cancelled while the request
 * is still waiting in the queue, it is removed from the queue and cancelled.
 */
public class ThreadHandoffChannel<I, P extends ChannelContext> extends ForwardingChannel<I, I, P> implements NameProvider {

    private final ThreadHandoffQueue queue;

    public ThreadHandoffChannel(Channel<I, P> inputChannel, ThreadHandoffQueue inputThreadHandoffChannelQueue) {
        super(inputChannel);
        this.queue = inputThreadHandoffChannelQueue;
    }

    @Override
    public void produce(final ResultMonitor<I> monitor, final P context) {
        final StatefulChannelRunnable statefulChannelRunnable = new StatefulChannelRunnable<I>(monitor) {
            @Override
            protected void process(I result) {
                // noop
            }

            @Override
            protected void onSuccess(I result) {
                // The input channel is started from here, so it runs on the thread that executed
                // the queued runnable.
                context.getListener().onEventExtra(getChannelName(context), "finish waiting and start");
                forwardingChannel.produce(monitor, context);
            }

            @Override
            protected I getResult() throws Exception {
                // The null result carries no data; it only marks that the wait in the queue is
                // over.
                return null;
            }
        };

        context.getListener().onEventExtra(getChannelName(context), "add to queue and wait");
        queue.submit(statefulChannelRunnable);
        // The callback is registered after submit, so a task the queue has already passed to its
        // executor cannot be removed and gets no onCancel from here.
        context.addCallbacks(new ContextCallbacks() {
            @Override
            public void onCancellationRequested(boolean delete) {
                boolean remove = queue.remove(statefulChannelRunnable);
                if (remove) {
                    statefulChannelRunnable.onCancel();
                }
            }
        });
    }

    public String getChannelName(P context) {
        return context.getIds().generateUniqueId("threadoff" + "-channel");
    }

    @Override
    public String getUniqueId(Object context) {
        return getChannelName((P) context);
    }
}
